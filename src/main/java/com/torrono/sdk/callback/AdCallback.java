/*
 * Listener for an ad web view's loading. Implementers override only the events they need, and a
 * failure arrives with its message.
 */
package com.torrono.sdk.callback;

/**
 * Load events of an ad web view; each defaults to doing nothing.
 */
public interface AdCallback {
    default void onPageFinished() {
    }

    default void onPageStarted() {
    }

    default void onLoadStart() {
    }

    default void onPageFail(String msg) {
    }
}
