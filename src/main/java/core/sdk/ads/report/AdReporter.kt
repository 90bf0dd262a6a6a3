/*
 * Adapts the ad views' report calls to EventTrack. Each call builds the common event parameters
 * from the AdContent and a type or position string, then fires one tracking event. A null
 * AdContent gives empty parameters instead of skipping the event.
 */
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
        // elapsed must be a decimal number or toLong throws, and only the exact string "true"
        // marks the image as a gif.
        EventTrack.trackAdDrawImage(EventTrack.SUCCESS, EventTrack.IMAGE, elapsed.toLong(), size, adContent.firstImageUrl,
            if (gif == "true") "gif" else "", params(adContent, type))
    }

    @JvmStatic
    fun reportImpression(adContent: AdContent, context: Context, type: String, videoFlag: String) {
        // Only a videoFlag of "1" is tracked as video; any other value counts as image.
        EventTrack.trackImp("1", if (videoFlag == "1") EventTrack.VIDEO else EventTrack.IMAGE, params(adContent, type))
    }

    @JvmStatic
    fun reportClick(adContent: AdContent?, context: Context, index: String, productId: String?, clickType: String, type: String) {
        // A non-numeric index is sent as null.
        EventTrack.trackClick("1", EventTrack.IMAGE, type, index.toIntOrNull(), productId, clickType, null, params(adContent, type))
    }

    @JvmStatic
    fun reportClose(adContent: AdContent?, context: Context, type: String) = EventTrack.trackClose(params(adContent, type))

    /**
     * Only the unit id is sent, under "unitid", and a null tagId becomes an empty string.
     */
    @JvmStatic
    fun reportMoreAppRequest(tagId: String?, adContent: AdContent?, context: Context) =
        EventTrack.trackAdPull(EventTrack.START, params = mapOf("unitid" to tagId.orEmpty()))

    /**
     * The duration is added after the common parameters, so it overrides any "duration" key they
     * carry.
     */
    @JvmStatic
    fun reportDuration(adContent: AdContent?, duration: String, context: Context, type: String) =
        EventTrack.trackVideoPlay(EventTrack.FINISH, params(adContent, type) + ("duration" to duration))

    @JvmStatic
    fun reportPlayStart(adContent: AdContent?, context: Context, position: String?) = reportPlayEvent(adContent, EventTrack.START, context, position)

    @JvmStatic
    fun reportPlayError(adContent: AdContent?, context: Context, position: String?) = reportPlayEvent(adContent, EventTrack.FAIL, context, position)

    @JvmStatic
    fun reportPlayEvent(adContent: AdContent?, event: String, context: Context, position: String?) {
        // position doubles as the type used to build the parameters, and a null position becomes
        // an empty string.
        EventTrack.trackVideoPlay(event, params(adContent, position.orEmpty()))
    }

    @JvmStatic
    fun reportSoundAction(adContent: AdContent?, context: Context, index: String, productId: String?, action: String, position: String?) {
        // The sound action is sent as a video click event, with action as the click type.
        EventTrack.trackClick("1", EventTrack.VIDEO, position.orEmpty(), index.toIntOrNull(), productId, action, null, params(adContent, position.orEmpty()))
    }
}
