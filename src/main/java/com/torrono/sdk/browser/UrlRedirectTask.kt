/*
 * A suspending function object that launches the URL through AppsLauncher with CoreModule's
 * context. It then tells the optional listener whether the launch succeeded.
 */
package com.torrono.sdk.browser

import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.domain.ad.common.AppsLauncher
import com.torrono.sdk.web.WebListener

/**
 * Hands a link the internal browser can't show (a deep link, intent:// ...) to the app that takes it.
 */
class UrlRedirectTask(private val url: String, private val listener: WebListener?) : suspend () -> Unit {
    override suspend fun invoke() {
        if (AppsLauncher.launchIntent(CoreModule.context, url).isSuccess) listener?.onLaunchSuccess() else listener?.onLaunchFailed()
    }
}
