/*
 * Holds one lazily built AdActionImpl, wired to DataModule's network and tracking-link repository,
 * and one ClickHandler over it. Both action getters return that same instance, and building the
 * handler builds the action first.
 */
package com.torrono.sdk.action

import com.torrono.sdk.core.base.router.IAdAction
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.domain.ad.common.AdActionImpl

/**
 * The ad click actions; KoinInject touches it at start so it exists before the first ad.
 */
internal object ActionProvider {
    private val action by lazy { AdActionImpl(DataModule.flatNet, DataModule.trackingLinkReUploadRepository) }
    private val handler by lazy { ClickHandler(action) }

    fun getAction(): IAdAction? = action

    fun getAdAction(): IAdAction = action

    fun getClickHandler(): ClickHandler = handler
}
