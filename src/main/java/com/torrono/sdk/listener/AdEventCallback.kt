package com.torrono.sdk.listener

/**
 * Hears the views AdViewFactory builds for a full-screen ad.
 */
interface AdEventCallback
