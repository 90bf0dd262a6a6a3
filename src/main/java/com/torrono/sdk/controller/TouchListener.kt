/*
 * Tracks each finger lift on the ad's material as a touch event.
 */
package com.torrono.sdk.controller

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView

/**
 * Reports each touch on the ad's material with the view's module params. It consumes nothing, so
 * the touched view still gets its click.
 */
class TouchListener(private val adView: FlatBaseAdView) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP counts, so one tap is one event; a null event tracks nothing.
        if (event?.action == MotionEvent.ACTION_UP) {
            EventTrack.trackTouch(adView.currentMaterialType, adView.moduleParams)
        }
        return false
    }
}
