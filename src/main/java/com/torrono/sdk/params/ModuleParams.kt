/*
 * Converts old AdContent ads to the current model before building their event params.
 */
package com.torrono.sdk.params

import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.util.CoroutineLauncher

/**
 * The event params of an ad held in the old AdContent form.
 */
object ModuleParams {
    /**
     * JvmStatic lets Java call ModuleParams.buildParams directly; a null runAdType is sent as an
     * empty string.
     */
    @JvmStatic
    fun buildParams(runAdType: String?, content: AdContent?, viewId: Int): Map<String, String> =
        CoroutineLauncher.buildEventParams(runAdType ?: "", FlatAdModel.formAdContent(content), viewId)
}
