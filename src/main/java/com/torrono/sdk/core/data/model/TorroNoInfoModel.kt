/*
 * Gson-mapped response with the "ads" list and an optional "splash_meta" list; open for
 * subclassing.
 */
package com.torrono.sdk.core.data.model

import com.torrono.sdk.n.SplashMeta
import com.google.gson.annotations.SerializedName

open class TorroNoInfoModel(
    @SerializedName("ads") var ads: List<FlatAdModel>,
    @SerializedName("splash_meta") var splashMate: List<SplashMeta>?
)
