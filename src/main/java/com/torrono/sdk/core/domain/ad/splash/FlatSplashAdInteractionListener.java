/*
 * Splash name for the shared show, click and dismiss callbacks; it adds none.
 */
package com.torrono.sdk.core.domain.ad.splash;

import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener;

public interface FlatSplashAdInteractionListener extends FlatAdInteractionListener {
}
