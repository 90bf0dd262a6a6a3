/*
 * Load, preload, readiness, show and teardown steps of one ad loader.
 */
package com.torrono.sdk.callback.interfaces;

public interface AdLoader {
    void loadAd();

    void show();

    boolean isReady();

    void preload(boolean isNeedCache);

    void destroy();

    void destroyView();
}
