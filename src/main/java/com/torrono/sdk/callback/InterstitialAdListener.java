package com.torrono.sdk.callback;

/** The interstitial's listener, as InterstitialAd keeps it in listenerMap by listenerId. */
public interface InterstitialAdListener extends AdListener {
}
