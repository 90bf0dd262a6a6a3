/*
 * A single callback that receives the content of a loaded ad.
 */
package core.sdk.ads.listener;

import com.torrono.sdk.core.data.model.old.AdContent;

public interface AdContentReceiver {
    void onAdReceived(AdContent adContent);
}
