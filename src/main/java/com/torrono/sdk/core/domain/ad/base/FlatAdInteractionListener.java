/*
 * Hears an ad shown, clicked and dismissed.
 */
package com.torrono.sdk.core.domain.ad.base;

public interface FlatAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
