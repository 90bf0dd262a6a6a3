/*
 * Holds the timed steps and animation listeners that drive a PKInfoView through its flow: wait,
 * show the options, hint while idle, fade the choice in, show the result and open the feedback
 * pop. Each one keeps a reference to the view and reads or writes its fields. Countdowns keep
 * their remaining seconds on the view and repost themselves on its mainHandler, and the pending
 * flags on the view are cleared when a countdown ends.
 */
package com.torrono.sdk.pk

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.FragmentManager
import com.torrono.sdk.core.data.model.PkOptionInfo
import com.torrono.sdk.core.domain.ui.widget.view.PKInfoView
import com.torrono.sdk.toast.ToastDialog

/**
 * Waits allowShowTime seconds, a second a run, then shows the PK content.
 */
class AllShowRunnable(private val pk: PKInfoView) : Runnable {
    override fun run() {
        // A null count is taken as zero. With allowShowTime 3 and an immediate first run, the runs
        // at 0, 1 and 2 s count down to 0, and the run at 3 s shows the content.
        val left = pk.allowShowTime ?: 0
        if (left > 0) {
            pk.allowShowTime = left - 1
            // If mainHandler is null, no run is posted, and the countdown stops with
            // allShowPending still set.
            pk.mainHandler?.postDelayed(this, 1000L)
        } else {
            // The flag goes false before completion runs, so onAllShowComplete sees no run
            // pending.
            pk.allShowPending.set(false)
            pk.onAllShowComplete()
        }
    }
}

/**
 * Keeps the shown PK showDuration seconds; when nobody chose by then it is reported unused and
 * dismissed.
 */
class DurationRunnable(private val pk: PKInfoView) : Runnable {
    override fun run() {
        val left = pk.showDuration ?: 0
        if (left > 0) {
            pk.showDuration = left - 1
            pk.mainHandler?.postDelayed(this, 1000L)
        } else {
            pk.durationPending.set(false)
            // onUnused is reported before dismiss, while the view is still shown.
            pk.listener?.onUnused()
            pk.dismiss()
        }
    }
}

/**
 * The hint while nobody chose: both fingers show and shake; the shake's end hides them again.
 */
class HideRunnable(private val pk: PKInfoView) : Runnable {
    override fun run() {
        pk.fingerLeft?.visibility = View.VISIBLE
        pk.fingerRight?.visibility = View.VISIBLE
        // Without a shake animation the fingers still show but stay still; both fingers share one
        // animation object.
        pk.shakeAnim?.let {
            pk.fingerLeft?.startAnimation(it)
            pk.fingerRight?.startAnimation(it)
        }
        // The listener hears of the idle state after the hint has started.
        pk.listener?.onIdle()
    }
}

/**
 * The option buttons are gone once they faded out.
 */
class FadeOutListener(private val pk: PKInfoView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // GONE rather than INVISIBLE, so the buttons no longer take space or taps.
        pk.leftBtn?.visibility = View.GONE
        pk.rightBtn?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}

/**
 * The left light faded in: the left option's result shows.
 */
class LeftClickAnimListener(
    private val pk: PKInfoView,
    private val info: PkOptionInfo,
    private val fragmentManager: FragmentManager
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // true marks the left side as the chosen one in showResult.
        pk.showResult(info, true, fragmentManager)
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}

/**
 * The right light faded in: the right option's result shows.
 */
class RightClickAnimListener(
    private val pk: PKInfoView,
    private val info: PkOptionInfo,
    private val fragmentManager: FragmentManager
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // false marks the right side as the chosen one.
        pk.showResult(info, false, fragmentManager)
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}

/**
 * Fades the result bars in, with the chosen side marked.
 */
class ShowResultRunnable(private val pk: PKInfoView, private val isLeft: Boolean) : Runnable {
    override fun run() {
        // The state is set before the fade, so other steps see the result state from here on.
        pk.state = pk.stateResult
        (if (isLeft) pk.leftSelect else pk.rightSelect)?.visibility = View.VISIBLE
        // Each run starts a new 500 ms fade; the chosen side's mark is already visible when it
        // begins.
        pk.pkResultLayout?.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 500 })
    }
}

/**
 * A common_pop feedback: 1.5 s after the result the feedback pop opens (onToastShow(false)).
 */
class PopUpRunnable(private val pk: PKInfoView) : Runnable {
    override fun run() {
        // The state changes before the listener runs, so the listener already sees the toast
        // state.
        pk.state = pk.stateToast
        pk.listener?.onToastShow(false)
    }
}

/**
 * The toast's button (or its countdown) goes to the ad as a tap on the result does.
 */
class ToastCallback(private val pk: PKInfoView) : ToastDialog.ToastDialogListener {
    override fun onJump() {
        pk.listener?.onResultChange(false)
    }

    override fun onClose() {
        // Once the dialog has closed the view holds none, so a null check on toastDialog shows
        // that no toast is open.
        pk.toastDialog = null
    }
}
