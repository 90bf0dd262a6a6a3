package com.torrono.sdk.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.configure.ErrorConstants
import com.torrono.sdk.v4.AdRequest
import com.torrono.sdk.resource.AdResourceBundle
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType

abstract class BusinessAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAdView(context, attrs, defStyleAttr) {

    /**
     * Entries accumulate across loadResources calls; only clearResources empties the bundle.
     */
    val resource = AdResourceBundle()

    /** True if the first image of the ad has a non-empty URL. */
    private val hasMainImage: Boolean
        get() = !mAdContent?.image.isNullOrEmpty() && !mAdContent?.image?.get(0)?.url.isNullOrEmpty()

    /** Returns the path of the first icon resource, or empty if there is none. */
    private val iconPath: String
        get() = resource.resources.firstOrNull { it.resourceType() == AdResourceType.ICON }?.file()?.path.orEmpty()

    /** Returns the path of the first image resource, or empty if there is none. */
    private val imagePath: String
        get() = resource.resources.firstOrNull { it.resourceType() == AdResourceType.IMAGE }?.file()?.path.orEmpty()

    /** Returns the URL of the main image, else of the first entity's image, else of the icon. */
    private val reportUrl: String
        get() = if (!mAdContent.image.isNullOrEmpty() && !mAdContent.image?.get(0)?.url.isNullOrEmpty()) {
            mAdContent.image?.get(0)?.url ?: ""
        } else if (!mAdContent.entities.isNullOrEmpty() && !mAdContent.entities?.get(0)?.image.isNullOrEmpty()) {
            mAdContent.entities?.get(0)?.image ?: ""
        } else if (mAdContent.entities.isNotEmpty()) {
            ""
        } else {
            // The icon URL is used only when there are no entities at all; an entity without an
            // image yields an empty string instead.
            mAdContent.icon?.url ?: ""
        }

    /** Fills the resource bundle with remote URLs for image and icon. */
    fun loadResources() {
        val content = mAdContent ?: return
        // When set, the end-page image replaces the main image, so each call adds at most one
        // IMAGE entry.
        var skip = false
        // For long-image or tiling templates outside banner and native ads, add the end-page image instead of the main image.
        content.endPageImageModel?.url?.let { imageUrl ->
            if (imageUrl.isNotEmpty() && (content.tmpl == "long_img" || content.tmpl == "tiling_preview")) {
                // Banner and native ads keep the main image even for these templates.
                if (!(logAdType == "banner" || logAdType == "native")) {
                    resource.add(AdResourceEntry(imageUrl, AdResourceType.IMAGE))
                    skip = true
                }
            }
        }
        if (!skip) {
            // Try the main image (index 0).
            if (!content.image.isNullOrEmpty() && mainImage != null) {
                // The check is on the main image view, not on the URL, so a null or empty URL can
                // still be added.
                val mainUrl = content.image?.get(0)?.url
                resource.add(AdResourceEntry(mainUrl, AdResourceType.IMAGE))
            }
        }
        // Add the icon entry.
        resource.add(AdResourceEntry(content.icon?.url, AdResourceType.ICON))
    }

    /** Clears stored resources. */
    fun clearResources() {
        // Errors while clearing are logged, not thrown, so callers never see an exception from
        // this.
        try {
            resource.resources.clear()
        } catch (t: Throwable) {
            FLog.errorLog(t)
        }
    }

    /**
     * Loads a resource image (icon or main image) into its view using the image loader.
     * @param url remote URL to load from.
     * @param isIcon true if loading the icon image, false for the main image.
     */
    fun loadImage(holderId: Int, url: String, isIcon: Boolean) {
        when {
            isIcon -> doLoadIcon(holderId, url)
            else -> doLoadMainImage(holderId, url)
        }
    }

    private fun doLoadIcon(holderId: Int, iconUrl: String) {
        // With no icon view nothing is loaded and no callback runs, so neither load tracking nor a
        // render failure is reported.
        iconImage?.let { iconView ->
            // This monotonic start time is unaffected by wall-clock changes and is handed to the
            // callback to measure load duration.
            val start = SystemClock.elapsedRealtime()
            ImageLoader.load(
                context = context,
                url = iconUrl,
                imageView = iconView,
                holderId = holderId,
                callback = ImageLoadCallback(start, this, iconUrl, holderId, true)
            )
        }
    }

    private fun doLoadMainImage(holderId: Int, mainUrl: String) {
        mainImage?.let { mainView ->
            val start = SystemClock.elapsedRealtime()
            ImageLoader.load(
                context = context,
                url = mainUrl,
                imageView = mainView,
                holderId = holderId,
                callback = ImageLoadCallback(start, this, mainUrl, holderId, false)
            )
        }
    }

    /** Callback invoked when image load completes (success or failure). */
    class ImageLoadCallback(
        private val startTime: Long,
        private val view: BusinessAdView,
        private val url: String,
        private val holderId: Int,
        private val isIcon: Boolean
    ) : (Boolean, String, Drawable) -> Unit {

        override fun invoke(success: Boolean, path: String, drawable: Drawable) {
            // A destroyed view gets no drawable, no tracking and no render-failure call.
            if (view.isDestroyed) {
                FLog.error("isDestroy and keep run")
                return
            }
            if (success) {
                // Successfully loaded the image (either icon or main image).
                if (view.hasMainImage) {
                    // With a main image present, only the main image's result drives display,
                    // tracking and failure; icon results are dropped.
                    if (!isIcon) {
                        // Main image loaded (non-icon).
                        if (isRenderable(view)) {
                            // Tracking runs before the drawable is shown, and only for renderable
                            // ads.
                            view.trackLoaded(view.reportUrl, startTime)
                        }
                        view.showDrawable(drawable)
                    }
                    // Icon results are ignored while a main image exists.
                } else {
                    // Without a main image the icon stands in, so its result is handled the way
                    // the main image's would be.
                    if (isIcon) {
                        // Only icon present, no main image.
                        view.showDrawable(drawable)
                        if (isRenderable(view)) {
                            // Use icon URL for tracking if no main image.
                            view.trackLoaded(view.mAdContent?.icon?.url, startTime)
                        }
                    }
                }
            } else {
                // Failed to load image.
                if (view.hasMainImage) {
                    if (!isIcon) {
                        // Main image load failed.
                        if (isRenderable(view)) {
                            view.trackLoadFailed(path, view.reportUrl, startTime)
                        }
                        // The render failure is reported even when tracking was skipped for a
                        // non-renderable ad.
                        view.onRenderFail(ErrorConstants.CODE_RENDER_FAIL, "Load Ad res Failed ")
                    }
                    // If icon failed but main image exists, ignore icon failure.
                } else {
                    if (isIcon) {
                        // Icon load failed when it's the only image.
                        view.onRenderFail(ErrorConstants.CODE_RENDER_FAIL, "Load Ad res Failed ")
                        if (isRenderable(view)) {
                            view.trackLoadFailed(path, view.mAdContent?.icon?.url, startTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the resource bundle, then launches a coroutine for the given type.
     */
    fun requestAd(adType: Int) {
        // If loadResources throws, no request is launched; either failure is only logged and never
        // reaches the caller.
        try {
            loadResources()
            startCoroutineRequest(adType)
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
    }

    private fun startCoroutineRequest(adType: Int) {
        CoroutineLauncher.launch(this, AdRequest(adType, this))
    }

    /**
     * Any entity makes an ad non-renderable, so load tracking never fires for ads with entities.
     */
    companion object {
        /** True if the ad has a main image or is native, is not a native video/html ad, and has no entities. */
        @JvmStatic
        fun isRenderable(view: BusinessAdView): Boolean =
            (view.hasMainImage || view.logAdType == "native") &&
                    !((view.materialType == "video" || view.materialType == "html") && view.logAdType == "native") &&
                    view.mAdContent.entities.count() <= 0
    }
}
