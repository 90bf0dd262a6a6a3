/*
 * Checks FlatBaseAdView's close button through an anonymous subclass that counts onAdClick calls,
 * and a finish callback passed to showChoiceView that counts closes. The same close image is
 * tapped under three closeType values: unset does nothing, finish_click calls the finish callback
 * only, and image_click calls onAdClick only.
 */
package com.torrono.sdk.core.domain.ad.base

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The close button of an ad frame: hidden unless asked for, and a tap acts on closeType only.
 */
@RunWith(RobolectricTestRunner::class)
class FlatBaseAdViewTest {

    @Test
    fun closeButtonActsOnCloseType() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var imageClicks = 0
        var finished = 0
        val view = object : FlatBaseAdView(activity) {
            override fun onAdClick(isEndAction: Boolean, fragmentManager: FragmentManager) {
                imageClicks++
            }
        }
        activity.setContentView(view)
        view.showChoiceView(null, emptyMap(), { finished++ }, false, activity.supportFragmentManager)
        // The close view is GONE after showChoiceView with false, yet its image still answers
        // performClick.
        assertEquals(View.GONE, view.closeView!!.visibility)

        val close = view.closeImageView!!
        close.performClick()
        // With closeType unset, a tap reaches neither counter.
        assertEquals(0, finished + imageClicks)

        view.closeType = "finish_click"
        close.performClick()
        assertEquals(1, finished)

        view.closeType = "image_click"
        close.performClick()
        assertEquals(1, imageClicks)
        assertEquals(1, finished)
    }
}
