/*
 * Gives callers an instance-based facade over FlatRouter for reporting, wrapping each report in a
 * catch-all so no Throwable reaches the caller. Each FlatRouterProxy instance also keeps its own
 * lazy IHttpProxy, built by reflection separately from FlatRouter.httpProxy.
 */
package com.torrono.sdk.core.base.router

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.api.IHttpProxy

@Keep
class FlatRouterProxy {

    private val httpProxyDelegate = lazy(
        HttpProxyLoader
    )

    fun reportAction(tag: String?, url: String?, adReqId: String?, tagId: String?) {
        try {
            // A null tag skips reporting; adReqId and tagId are passed as map values even when
            // null.
            if (tag != null && FlatRouter.reportAction != null) {
                FlatRouter.reportAction?.report(tag, url, hashMapOf(Pair("ad_req_id", adReqId), Pair("tagid", tagId)))
            }
        } catch (e: Throwable) {
            FLog.error(e)
        }
    }

    fun reportStatusAction(status: String, tag: String?, message: String?, sessionId: String?, adsId: String?) {
        try {
            // Status reporting is gated on errorCollector, not reportAction; reading it forces the
            // error collector and the HTTP provider to load.
            if (FlatRouter.errorCollector == null) {
                return
            }
            FlatRouter.reportAction?.reportStatus(status, tag, adsId, message, sessionId)
        } catch (e: Throwable) {
            FLog.error(e)
        }
    }

    val httpProxy: IHttpProxy? by httpProxyDelegate

    private object HttpProxyLoader : () -> IHttpProxy? {
        override fun invoke(): IHttpProxy? {
            var provider: IHttpProxy? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.cache.HttpProxyImpl").getConstructor()
                        .apply { isAccessible = true }.newInstance() as IHttpProxy
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

}
