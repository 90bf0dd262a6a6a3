/*
 * Hands out the current IAdAction from ActionProvider, or null when it has none.
 */
package com.torrono.sdk.core.domain.koin

import androidx.annotation.Keep
import com.torrono.sdk.action.ActionProvider
import com.torrono.sdk.core.base.router.IAdAction

@Keep
internal class DomainProvide {
    fun provideAction(): IAdAction? =
        if (ActionProvider.getAction() == null) null else ActionProvider.getAction()
}
