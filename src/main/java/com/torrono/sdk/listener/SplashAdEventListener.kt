package com.torrono.sdk.listener

import com.torrono.sdk.callback.AdListener

/**
 * The events of a shown open-screen ad: the same as the public AdListener's.
 */
interface SplashAdEventListener : AdListener
