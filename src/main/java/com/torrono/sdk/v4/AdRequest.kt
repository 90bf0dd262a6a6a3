/*
 * Loads every image and icon url of a BusinessAdView's resources into that view, skipping
 * resources without a url; a null view makes the call do nothing.
 */
package com.torrono.sdk.v4

import android.os.Handler
import android.os.Looper
import com.torrono.sdk.resource.AdResourceType
import com.torrono.sdk.ui.view.BusinessAdView

/**
 * The body BusinessAdView.requestAd launches: each image and icon of the view's resource bundle is loaded into the
 * view (on the main thread), with adType as the placeholder the image loader is given.
 */
class AdRequest(private val adType: Int, private val view: BusinessAdView?) : suspend () -> Unit {
    override suspend fun invoke() {
        val view = view ?: return
        val entries = view.resource.resources.filter { !it.url.isNullOrEmpty() }
        // The filter runs on the calling coroutine and the loads on the main looper, and the
        // filter is what makes the later !! hold.
        Handler(Looper.getMainLooper()).post {
            entries.forEach { view.loadImage(adType, it.url!!, it.resourceType() == AdResourceType.ICON) }
        }
    }
}
