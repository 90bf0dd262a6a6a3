package com.torrono.sdk.pop

/**
 * Holds who hears an ad view's pop; the view drops it on release.
 */
class PopHelper {
    var listener: (() -> Unit)? = null
}
