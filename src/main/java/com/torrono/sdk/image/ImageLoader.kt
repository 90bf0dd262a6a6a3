package com.torrono.sdk.image

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.torrono.sdk.util.CoroutineLauncher
import core.sdk.ads.loader.AdLoader
import core.sdk.ads.report.ImageCache

object ImageLoader {
    /**
     * Loads url (relative to the ad server when it has no scheme) into imageView through ImageCache; the callback
     * gets the result, the url and the drawable shown (holderId's drawable, if any, when the load failed).
     */
    @JvmStatic
    fun load(context: Context, url: String, imageView: ImageView, holderId: Int, callback: (Boolean, String, Drawable) -> Unit) {
        CoroutineLauncher.launchIo(imageView) {
            val bitmap = ImageCache.bitmaps[url] ?: runCatching { AdLoader.cacheBitmap(url) }.let { ImageCache.bitmaps[url] }
            Handler(Looper.getMainLooper()).post {
                val drawable = bitmap?.let { BitmapDrawable(context.resources, it) }
                    ?: (if (holderId != 0) ContextCompat.getDrawable(context, holderId) else null) ?: ColorDrawable()
                imageView.setImageDrawable(drawable)
                callback(bitmap != null, url, drawable)
            }
        }
    }
}
