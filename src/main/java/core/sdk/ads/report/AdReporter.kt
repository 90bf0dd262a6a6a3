package core.sdk.ads.report

import android.content.Context
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.util.CoroutineLauncher

/**
 * The ad views' events, sent through the SDK's event tracking.
 */
object AdReporter {
    private fun params(adContent: AdContent?, type: String): Map<String, String> =
        if (adContent == null) mapOf() else CoroutineLauncher.buildEventParams(type, FlatAdModel.formAdContent(adContent))

    @JvmStatic
    fun reportImageLoad(adContent: AdContent, size: String, elapsed: String, context: Context, gif: String, type: String) {
        EventTrack.trackAdDrawImage(EventTrack.SUCCESS, EventTrack.IMAGE, elapsed.toLong(), size, adContent.firstImageUrl,
            if (gif == "true") "gif" else "", params(adContent, type))
    }

    @JvmStatic
    fun reportImpression(adContent: AdContent, context: Context, type: String, videoFlag: String) {
        EventTrack.trackImp("1", if (videoFlag == "1") EventTrack.VIDEO else EventTrack.IMAGE, params(adContent, type))
    }

    @JvmStatic
    fun reportClick(adContent: AdContent?, context: Context, index: String, productId: String?, clickType: String, type: String) {
        EventTrack.trackClick("1", EventTrack.IMAGE, type, index.toIntOrNull(), productId, clickType, null, params(adContent, type))
    }
}
