/*
 * Immutable serializable ad text and icon fields, each defaulting to an empty string.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AdInfo(
    val title: String = "",
    val description: String = "",
    val buttonText: String = "",
    val iconUrl: String = ""
) : Serializable
