/*
 * Three optional domain overrides, each null until set.
 */
package com.torrono.sdk.config

import androidx.annotation.Keep

/**
 * Optional domains handed to FlatAdSDK.initialize; an empty or null one keeps the built-in host.
 */
@Keep
class SdkConfig {
    var adDomain: String? = null
    var resDomain: String? = null
    var backUpDomain: String? = null
}
