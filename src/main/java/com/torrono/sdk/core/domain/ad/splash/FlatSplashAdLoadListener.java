/*
 * Splash name for the shared load callbacks; it adds none.
 */
package com.torrono.sdk.core.domain.ad.splash;

import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;

public interface FlatSplashAdLoadListener extends FlatAdLoadListener {
}
