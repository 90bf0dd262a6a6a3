/*
 * Callbacks for a video ad becoming ready, finishing or failing.
 */
package core.sdk.ads.listener;

public interface AdStateListener {
    void onVideoReady();

    void onVideoFinish();

    void onVideoError();
}
