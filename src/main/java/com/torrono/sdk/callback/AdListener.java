/*
 * Full-screen ad events. Load and render failures both carry an Int error code and a message.
 */
package com.torrono.sdk.callback;

/**
 * What an app hears of a full-screen ad: its load, then its showing, click and close.
 */
public interface AdListener {
    void onAdLoadSuc();

    void onAdLoadFail(int errorCode, String errorMessage);

    void onAdExposure();

    void onAdClick();

    void onAdClose();

    void onRenderFail(int errorCode, String errorMessage);
}
