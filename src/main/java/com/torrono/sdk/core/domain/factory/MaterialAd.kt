/*
 * Shows an ad's material and reports it, with subclasses supplying the model, loader, context,
 * placement and views. A map shared by every instance records which request ids have already been
 * shown. Only the first showAd for a non-splash request waits for the loader's image, sets the
 * video cover from it and then reports. Every later call, and every splash call, reports at once,
 * and splash first sets the cover from the loader's existing image path. Any exception in showAd
 * is caught and logged.
 */
package com.torrono.sdk.core.domain.factory

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ui.base.BaseMultiAdView
import com.torrono.sdk.core.domain.ui.common.FlatAdVideoView
import com.torrono.sdk.controller.AdController
import com.torrono.sdk.report.AdReporter

internal abstract class MaterialAd {
    abstract fun getAdModel(): FlatAdModel?
    abstract fun getMaterialLoader(): AdController?
    abstract fun getContext(): Context
    abstract fun getPlacement(): String
    protected open var multiAdView: BaseMultiAdView? = null
    protected open fun getAdView(): View? = null
    protected open fun getVideoView(): FlatAdVideoView? = null
    companion object {
        /**
         * Keyed by req_id across all instances and never cleared here. A null req_id is itself one
         * key, shared by every model that lacks one.
         */
        private val reportedRequests = HashMap<String?, Boolean>()
    }

    fun showAd(isReport: Boolean = false) {
        runCatching {
            if (
                reportedRequests[getAdModel()?.req_id] != true &&
                getPlacement() != "splash"
            ) {
                // Marked before the load starts, so a second showAd for the same request takes the
                // else branch even if the image has not arrived yet.
                reportedRequests[getAdModel()?.req_id] = true
                getMaterialLoader()
                getMaterialLoader()?.loadImage(getContext()) { path ->
                    if (getVideoView() != null) {
                        val drawable = BitmapDrawable.createFromPath(path)
                        // The cover is set only when the file decodes as a BitmapDrawable. The
                        // report below runs either way.
                        if (drawable is BitmapDrawable) {
                            getVideoView()?.setCoverBitmap(drawable.bitmap)
                        }
                    }
                    // On this path the report waits until loadImage calls back.
                    AdReporter.report(
                        getContext(),
                        getAdView(),
                        getMaterialLoader(),
                        isReport
                    )
                }
            } else {
                // Splash never calls loadImage and reuses whatever path the loader already holds.
                // A null or empty path skips the cover but still reports.
                if (getPlacement() == "splash") {
                    getMaterialLoader()?.getImagePath()?.let {
                        if (it.isNotEmpty() && getVideoView() != null) {
                            val drawable =
                                BitmapDrawable.createFromPath(getMaterialLoader()?.getImagePath())
                            if (drawable is BitmapDrawable) {
                                getVideoView()?.setCoverBitmap(drawable.bitmap)
                            }
                        }
                    }
                }
                AdReporter.report(
                    getContext(),
                    this.getAdView(),
                    this.getMaterialLoader(),
                    isReport
                )
            }

        }.onFailure {
            FLog.errorLog(it)
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Keep
    open fun destroy() {
    }
}
