/*
 * Click handler for the ad-choice badge, built with the view that supplies the context and a
 * callback that reports the click.
 */
package com.torrono.sdk.choice

import android.content.Intent
import android.net.Uri
import android.view.View
import com.torrono.sdk.core.base.log.FLog

/**
 * The ad-choice badge: reports the click, then opens the privacy policy in a browser.
 */
class ChoiceClickListener(private val view: View, private val onClick: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        onClick()
        try {
            // NEW_TASK lets startActivity work from a context that is not an activity.
            view.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            // A failed start, such as no browser, is only logged, and the click report still
            // stands because onClick ran first.
            FLog.errorLog(e)
        }
    }

    companion object {
        /** The same page the old ad views' badge opens (BaseAdView.getUrl). */
        const val PRIVACY_URL = "https://www.sdk-vendor.example/en/privacy-policy"
    }
}
