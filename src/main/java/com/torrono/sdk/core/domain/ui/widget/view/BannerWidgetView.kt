/*
 * Shows a dismissible banner sticker. bindInfo inflates one of three layouts by stickerType, fills
 * its text, wires the click and close handlers and starts the image load, and the load callback
 * calls scheduleShow. scheduleShow creates a main-thread Handler plus the delay and countdown
 * tasks, then shows the banner at once or posts the delay task. show reveals the content and posts
 * the countdown task. destroy detaches the view, removes pending tasks and drops all references;
 * afterwards the destroyed flag makes bindInfo, show and destroy return early.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torrono.sdk.R
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.BannerWidgetInfo
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.widget.CloseCountDownTask
import com.torrono.sdk.widget.DelayShowTask
import java.util.concurrent.atomic.AtomicBoolean

class BannerWidgetView : FrameLayout {

  var contentView: View? = null
  var closeView: View? = null
  var listener: BannerWidgetListener? = null

  /**
   * Set only by destroy and never cleared, so a destroyed instance cannot be bound again.
   */
  var destroyed = false

  var closeCountDown = 0

  var delayShow = 0

  // plain field: a Kotlin getter would clash with View.getHandler()
  @JvmField
  var handler: Handler? = null

  var closeCountDownRunnable: Runnable? = null

  var delayShowRunnable: Runnable? = null

  /**
   * In show, 0 hides the close button; any other value shows it.
   */
  var allowClose = 1

  /**
   * Once delayStarted is set, a later scheduleShow skips the delay and shows directly.
   */
  var delayStarted = AtomicBoolean(false)
  var closeCountDownStarted = AtomicBoolean(false)


  val stateIdle = 1
  val stateDelayed = 2
  val stateShown = 3
  val stateCountingDown = 4
  val stateClosed = 5
  val stateFinished = 6
  val stateError = 7


  /**
   * Stays 0 until scheduleShow sets stateIdle, so before the image callback runs it matches none
   * of the named states.
   */
  var state = 0


  constructor(context: Context) : this(context, null)

  constructor(
    context: Context,
    attrs: AttributeSet?
  ) : this(context, attrs, 0)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(
    context, attrs, defStyleAttr
  )

  fun bindInfo(info: BannerWidgetInfo, listener: BannerWidgetListener): Unit {
    if (destroyed) {
      return
    }
    try {
      this.listener = listener
      closeCountDown = info.closeCountDown
      delayShow = info.delayShow ?: 0
      allowClose = info.allowClose


      // Any other stickerType, including null, leaves contentView null, so the lookups below yield
      // null and addView throws into the catch, which only logs.
      when (info.stickerType) {
        "picture" -> {
          contentView = LayoutInflater.from(context)
            .inflate(R.layout.flat_layout_banner_sticker_img, this, false)
        }

        "coupon" -> {
          contentView = LayoutInflater.from(context)
            .inflate(R.layout.flat_layout_banner_sticker_coupon, this, false)
          val tvTitle = contentView?.findViewById<TextView>(R.id.flat_tv_title)
          val tvDesc = contentView?.findViewById<TextView>(R.id.flat_tv_desc)
          val tvBtn = contentView?.findViewById<TextView>(R.id.flat_tv_btn)
          info.title?.apply {
            if (tvTitle != null) {
              tvTitle.text = this
            }
          }

          info.desc?.apply {
            if (tvDesc != null) {
              tvDesc.text = this
            }
          }

          info.btn?.apply {
            if (tvBtn != null) {
              tvBtn.text = this
            }
          }
        }

        "general" -> {
          contentView = LayoutInflater.from(context)
            .inflate(R.layout.flat_layout_banner_sticker_img_txt, this, false)
          val tvTitle = contentView?.findViewById<TextView>(R.id.flat_tv_title)
          val tvDesc = contentView?.findViewById<TextView>(R.id.flat_tv_desc)
          val tvBtn = contentView?.findViewById<TextView>(R.id.flat_tv_btn)
          info.title?.apply {
            if (tvTitle != null) {
              tvTitle.text = this
            }
          }

          info.desc?.apply {
            if (tvDesc != null) {
              tvDesc.text = this
            }
          }

          info.btn?.apply {
            if (tvBtn != null) {
              tvBtn.text = this
            }
          }
        }
      }

      closeView = contentView?.findViewById<ImageView>(R.id.flat_iv_close)

      val ivMain = contentView?.findViewById<CustomImageView>(R.id.flat_iv_banner_image)

      contentView?.apply {
        this.paddingStart
        this.paddingEnd
      }

      // A null stickerType is treated as picture here, so a failed image then destroys the widget.
      loadImage(info, ivMain, info.stickerType ?: "picture")

      contentView?.setOnClickListener {
        this.listener?.onClick()
      }

      // onClose is reported before destroy clears the listener.
      closeView?.setOnClickListener {
        this.listener?.onClose()
        destroy()
      }

      addView(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    } catch (e: Throwable) {
      FLog.errorLog(e)
    }
  }

  /**
   * A failed load destroys a picture sticker, whose image is its only content, but still shows
   * coupon and general stickers because their text remains. The success flag is the second lambda
   * parameter for URLs and the first for local paths.
   */
  fun loadImage(info: BannerWidgetInfo, imageView: ImageView?, stickerType: String) {
    if (info.imageLocalPath.isNullOrEmpty()) {
      ImageLoader.load(
        context,
        info.imageUrl,
        imageView,
        R.drawable.flat_default_bg,
        R.drawable.flat_default_bg,
        loadListener = { _, success, _ ->
          if (success) {
            scheduleShow(this@BannerWidgetView)
          } else {
            if (stickerType == "picture") {
              destroy()
            } else {
              scheduleShow(this@BannerWidgetView)
            }
          }
        }
      )
    } else {
      ImageLoader.loadFromPath(
        context,
        info.imageLocalPath,
        imageView,
        R.drawable.flat_default_bg,
        loadListener = { success, _, _ ->
          if (success) {
            scheduleShow(this@BannerWidgetView)
          } else {
            if (stickerType == "picture") {
              destroy()
            } else {
              scheduleShow(this@BannerWidgetView)
            }
          }
        }
      )
    }
  }

  fun show() {
    if (destroyed) {
      return
    }

    listener?.onShown()

    state = stateShown

    contentView?.visibility = View.VISIBLE

    // With this reference dropped, destroy no longer removes a delay task from the handler.
    delayShowRunnable = null

    if (allowClose == 0) {
      closeView?.visibility = View.GONE
    } else {
      closeView?.visibility = View.VISIBLE
    }

    // The countdown task exists only after scheduleShow has run. When closeCountDown is 0 or less,
    // it is never posted.
    if (closeCountDown > 0) {
      closeCountDownRunnable?.let {
        state = stateCountingDown
        handler?.post(it)

        closeCountDownStarted.set(true)
      }
    }
  }


  fun destroy() {
    try {
      if (destroyed) {
        return
      }
      FLog.line("banner widget destroy")

      state = stateClosed
      destroyed = true

      // Children and then this view are removed from the hierarchy before the pending tasks are
      // cancelled.
      this.removeAllViews()
      val p = this.parent
      if (p is ViewGroup) {
        p.removeView(this)
      }
      closeCountDownRunnable?.let {
        handler?.removeCallbacks(it)
      }

      delayShowRunnable?.let {
        handler?.removeCallbacks(it)
      }
      closeCountDownRunnable = null
      delayShowRunnable = null
      handler = null
      listener = null
      contentView = null
      closeView = null
    } catch (e: Throwable) {
      FLog.errorLog(e)
    }
  }

  companion object {
    @JvmStatic
    fun scheduleShow(bannerWidgetView: BannerWidgetView) {
      bannerWidgetView.handler = Handler(Looper.getMainLooper())
      bannerWidgetView.closeCountDownRunnable = CloseCountDownTask(bannerWidgetView)
      bannerWidgetView.delayShowRunnable = DelayShowTask(bannerWidgetView)

      bannerWidgetView.state = bannerWidgetView.stateIdle

      if (bannerWidgetView.delayStarted.get() || bannerWidgetView.delayShow <= 0) {
        bannerWidgetView.show()
      } else {
        bannerWidgetView.delayShowRunnable?.let {
          bannerWidgetView.state = bannerWidgetView.stateDelayed
          bannerWidgetView.handler?.post(it)
          bannerWidgetView.delayStarted.set(true)
        }
      }
    }
  }

  /**
   * onClick is sent for taps on the content, onClose for the close button, and onShown from show.
   */
  interface BannerWidgetListener {
    fun onShown()
    fun onClose()
    fun onClick()
  }
}
