/*
 * Normalizes stored ad content by converting it to a FlatAdModel and back, returning the rebuilt
 * content.
 */
package com.torrono.sdk.converter

import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent

/**
 * Rebuilds an ad through FlatAdModel, which fills the fields derived from its VAST and html.
 */
object AdContentConverter {
    fun convert(content: AdContent): AdContent = FlatAdModel.toAdContent(FlatAdModel.formAdContent(content))
}
