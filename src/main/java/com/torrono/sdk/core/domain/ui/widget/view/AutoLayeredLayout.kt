/*
 * Fills an ad card's title, description, button text, icon and optional video from an
 * AutoLayeredInfo. It then runs one fade timeline that reveals the title group, swaps it for the
 * body group and finally hides the body. The timeline is kept in mAnimatorSet, so attaching the
 * layout to a window starts it again and detaching cancels it.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.torrono.sdk.R
import com.torrono.sdk.core.data.model.AutoLayeredInfo
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.widget.AutoLayeredAnimatorListener

class AutoLayeredLayout : FrameLayout {

  constructor(context: Context) : this(context, null)
  constructor(
    context: Context,
    attrs: AttributeSet?
  ) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs,
    defStyleAttr
  )


  var mAnimatorSet: AnimatorSet? = null

  var mAnimatorListener: Animator.AnimatorListener? = null

  /**
   * Views are looked up inside the passed view, not in this layout. Null info fields become empty
   * text, and the icon shows the default mipmap both while loading and on failure.
   */
  fun bindView(view: View, adInfo: AutoLayeredInfo?, videoView: View?) {
    view.findViewById<AppCompatTextView>(R.id.flat_tv_title).text = adInfo?.title ?: ""
    view.findViewById<AppCompatTextView>(R.id.flat_tv_desc).text = adInfo?.desc ?: ""
    view.findViewById<TextView>(R.id.flat_tv_btn).text = adInfo?.btnText ?: ""

    ImageLoader.load(
      context, adInfo?.iconUrl, view.findViewById(R.id.flat_iv_icon),
      R.mipmap.icon_app_240_def, R.mipmap.icon_app_240_def
    )
    if (videoView != null) {
      view.findViewById<FrameLayout>(R.id.flat_fl_main_image)
        .addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    val titleView = view.findViewById<ViewGroup>(R.id.flat_ll_group_title)
    val bodyView = view.findViewById<ViewGroup>(R.id.flat_ll_group_body)

    // Both groups start fully transparent, so neither is visible before its own fade-in.
    titleView.alpha = 0f
    bodyView.alpha = 0f

    val showTitle = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f).apply {
      duration = 1000
      startDelay = 1500
    }

    val hideTitle = ObjectAnimator.ofFloat(titleView, "alpha", 1f, 0f)

    val showBody = ObjectAnimator.ofFloat(bodyView, "alpha", 0f, 1f)
    // The set's 1000 ms duration overrides both children, so the title fade-out and the body
    // fade-in run side by side for one second.
    val swapTitleForBody = AnimatorSet().apply {
      startDelay = 4000
      duration = 1000
      playTogether(hideTitle, showBody)
    }

    val hideBody = ObjectAnimator.ofFloat(bodyView, "alpha", 1f, 0f).apply {
      duration = 1000
      startDelay = 4000
    }

    // In a sequential set, each start delay counts from the end of the previous step. The title
    // fades in at 1.5 to 2.5 s, swaps with the body at 6.5 to 7.5 s, and the body fades out at
    // 11.5 to 12.5 s.
    mAnimatorSet = AnimatorSet().apply {
      playSequentially(showTitle, swapTitleForBody, hideBody)
      mAnimatorListener = AutoLayeredAnimatorListener()
      addListener(mAnimatorListener)
      start()
    }
  }

  val blurImageView: ImageView
    get() = findViewById(R.id.flat_iv_blur)


  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    mAnimatorSet?.start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    mAnimatorSet?.cancel()
  }

}
