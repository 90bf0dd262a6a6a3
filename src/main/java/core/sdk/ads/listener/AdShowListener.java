/*
 * Callbacks for a shown ad; closing has an empty default, so implementers may leave it out.
 */
package core.sdk.ads.listener;

public interface AdShowListener {
    void onAdShown();

    /**
     * True when the listener handled the click itself; false lets the SDK open the ad's link.
     */
    boolean onAdClicked();

    /** The full-screen ad was closed. */
    default void onAdClose() {
    }
}
