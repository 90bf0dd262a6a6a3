/*
 * Handles clicks and impressions for one flat ad model. handleClick runs the pre-click callback,
 * ignores clicks within 2 s of the last handled one, then fires the click callback and passes the
 * ad to the click handler, whose tracking lambda adds a product id to the event parameters.
 * reportImpression fires the impression callback, runs the model's impression trackers and records
 * an impression event. destroy nulls the callbacks, and only handleClick checks the destroyed
 * flag.
 */
package com.torrono.sdk.core.domain.ad.common

import android.content.Context

import androidx.annotation.Keep

import com.torrono.sdk.action.ActionProvider
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.FlatAdModel

class AdCoreAction(
    private val adType: String,
    private val adInfo: FlatAdModel,
    private val resourceType: String,
    private var onPreClick: (() -> Unit)?,
    private var onClick: (() -> Unit)?,
    private var onImpression: (() -> Unit)?
) {

    private var isDestroyed = false

    /** Time of the last handled click; clicks within 2 s of it are ignored */
    private var lastClickTime: Long = 0L

    fun handleClick(context: Context, adType: String, mtType: Int, clickType: String, clickPos: Int?) {
        if (isDestroyed) return
        // Runs before the 2 s check, so it fires even for clicks that are then ignored.
        onPreClick?.invoke()
        val now = System.currentTimeMillis()
        // Zero means no click has been handled yet, so the first click passes; for example, a last
        // click at 10000 ms and now at 11500 ms gives 1500 < 2000, so the click is ignored.
        if (lastClickTime != 0L && (now - lastClickTime) < 2000) {
            return
        }
        onClick?.invoke()
        // Updated only for handled clicks, so ignored clicks do not extend the window.
        lastClickTime = now

        ActionProvider
            .getClickHandler()
            .handleAdClick(
                adType = adType,
                adModel = adInfo,
                mtType = mtType,
                isHashMap = false,
                trackClick = {
                    val params = LinkedHashMap<String, String>()
                    params.putAll(buildTrackParams(adType))
                    params["product_id"] = getProductId(clickPos ?: -1)
                    EventTrack.trackClick(adInfo.trackIsReady, resourceType, "", mtType, params["product_id"], clickType, adInfo.compoId, params)
                },
                getContext = { context }
            )
    }

    fun reportImpression(adType: String) {
        onImpression?.invoke()
        ActionProvider
            .getAdAction()
            .runReportImpTrackers(
                adInfo.req_id ?: "",
                adInfo.unitid ?: "",
                adInfo.impTrackers,
                LinkedHashMap<String, String>().apply {
                    putAll(buildTrackParams(adType))
                    put("product_id", getProductId(-1))
                }
            )
        EventTrack.trackImp(
            isReady = adInfo.trackIsReady,
            resourceType,
            buildTrackParams(adType)
        )
    }

    /** Release resources */
    @Keep
    fun destroy() {
        isDestroyed = true
        onPreClick = null
        onClick = null
        onImpression = null
    }

    fun buildTrackParams(adType: String): Map<String, String> {
        return CoroutineLauncher.buildEventParams(adType, adInfo, -1)
    }

    fun getProductId(clickPos: Int): String {
        val entities = adInfo.entities
        return if (entities.isNullOrEmpty()) {
            adInfo.productIds ?: ""
        } else {
            // For example, with three entities, position 2 with a non-empty id returns that id,
            // while position 5 falls back to the first entity.
            if (clickPos >= 0 && entities.size > clickPos && !entities[clickPos]?.id.isNullOrEmpty()) {
                entities[clickPos]?.id.toString()
            } else {
                // Empty when the first entity or its id is null.
                entities[0]?.id.orEmpty()
            }
        }
    }
}
