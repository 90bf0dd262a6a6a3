/*
 * Gives every pop a shared dismissal flag, a listener fired when its view is destroyed, and a
 * close that is guarded against late dismissal.
 */
package com.torrono.sdk.pop

import androidx.fragment.app.DialogFragment

/**
 * Base of the pops an ad view shows over its material. Added into a container of the ad view they
 * show in place; shown with show(manager, tag) they are a dialog. listener hears the pop go away;
 * the ad view drops it on release.
 */
open class PopHelper : DialogFragment() {
    var listener: (() -> Unit)? = null

    var isDismissed = false
        private set

    /**
     * Removes the pop unless the host already saved its state.
     */
    fun close() {
        if (!isDismissed && isAdded && !parentFragmentManager.isStateSaved) dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Set before the listener runs, so the listener and any later close() already see the pop
        // as gone.
        isDismissed = true
        listener?.invoke()
        super.onDestroyView()
    }
}
