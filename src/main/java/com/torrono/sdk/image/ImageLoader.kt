/*
 * Shows ad images from files, urls or the ImageCache bitmap map. loadUrl and its wrappers load and
 * loadFromPath end in loadFile, which decodes the whole file on the calling thread; only the
 * JvmStatic load decodes nothing itself and reads bitmaps fetched by AdLoader instead.
 */
package com.torrono.sdk.image

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType
import androidx.core.content.ContextCompat
import com.torrono.sdk.util.CoroutineLauncher
import core.sdk.ads.loader.AdLoader
import core.sdk.ads.report.ImageCache

/**
 * Shows the ads' images: a local file at once, a url through the ad resource cache
 * (AdResourceEntry downloads it once into the SDK's resource folder). Callbacks run on the main
 * thread.
 */
object ImageLoader {

    /**
     * True when the file decoded and is shown.
     */
    fun loadFile(filePath: String?, imageView: ImageView?): Boolean {
        // A null or empty path, or a file that fails to decode, returns false and leaves the view
        // as it was.
        val bitmap = if (filePath.isNullOrEmpty()) null else BitmapFactory.decodeFile(filePath)
        if (bitmap != null) imageView?.setImageBitmap(bitmap)
        return bitmap != null
    }

    /**
     * callback(success, url, drawable shown); default is shown when the image cannot be had.
     */
    fun loadUrl(
        context: Context,
        url: String?,
        multiTypeImageView: ImageView?,
        default: Int = 0,
        placeholder: Int = 0,
        callback: ((Boolean, String?, Drawable?) -> Unit)? = null
    ) {
        // The placeholder shows until done runs; default then replaces it only when the image
        // could not be shown.
        if (placeholder != 0) multiTypeImageView?.setImageResource(placeholder)
        val entry = AdResourceEntry(url, AdResourceType.IMAGE)
        // success is whether the file decoded and is shown, not just whether the download worked.
        val done = { ok: Boolean ->
            val shown = ok && loadFile(entry.file().path, multiTypeImageView)
            if (!shown && default != 0) multiTypeImageView?.setImageResource(default)
            callback?.invoke(shown, url, multiTypeImageView?.drawable)
        }
        when {
            // These two cases call done at once on the caller's thread; only a download posts it
            // to the main looper.
            url.isNullOrEmpty() -> done(false)
            entry.isDownloaded() -> done(true)
            else -> entry.download { ok -> Handler(Looper.getMainLooper()).post { done(ok) } }
        }
    }

    /**
     * loadListener(url, success, drawable shown); error is shown when the image cannot be had.
     */
    fun load(
        context: Context,
        url: String?,
        imageView: ImageView?,
        placeholder: Int,
        error: Int,
        loadListener: ((String?, Boolean, Drawable?) -> Unit)? = null
    ) {
        // Reorders loadUrl's callback arguments into loadListener's (url, success, drawable) and
        // uses error as the default image.
        loadUrl(context, url, imageView, error, placeholder) { ok, u, drawable -> loadListener?.invoke(u, ok, drawable) }
    }

    /**
     * loadLocal, in the form BannerWidgetView calls.
     */
    fun loadFromPath(
        context: Context,
        path: String?,
        imageView: ImageView?,
        placeholder: Int,
        loadListener: ((Boolean, String?, Drawable?) -> Unit)? = null
    ) = loadLocal(path, imageView, placeholder, loadListener)

    /**
     * callback(success, path, drawable shown); the placeholder stays when the file does not decode.
     */
    fun loadLocal(
        path: String?,
        multiTypeImageView: ImageView?,
        placeholder: Int,
        callback: ((Boolean, String?, Drawable?) -> Unit)? = null
    ) {
        // A decoded file replaces the placeholder; the callback gets the view's current drawable
        // either way.
        if (placeholder != 0) multiTypeImageView?.setImageResource(placeholder)
        val ok = loadFile(path, multiTypeImageView)
        callback?.invoke(ok, path, multiTypeImageView?.drawable)
    }

    /**
     * Loads url (relative to the ad server when it has no scheme) into imageView through ImageCache; the callback
     * gets the result, the url and the drawable shown (holderId's drawable, if any, when the load failed).
     */
    @JvmStatic
    fun load(context: Context, url: String, imageView: ImageView, holderId: Int, callback: (Boolean, String, Drawable) -> Unit) {
        CoroutineLauncher.launchIo(imageView) {
            // A cached bitmap is used directly; otherwise cacheBitmap runs, its failure is
            // ignored, and the map is read again, so only a bitmap it stored there counts.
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
