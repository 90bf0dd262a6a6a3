/*
 * Builds every instance through fixedContext. On API 21 and 22, the WebView gets a context with a
 * fresh, empty Configuration instead of the caller's own.
 */
package com.garvavan.text.translate.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/** A WebView that can be inflated on Android 5.0/5.1, whose WebView fails with the app's resources there. */
class LollipopFixedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(fixedContext(context), attrs) {

    companion object {
        /**
         * Every other API level gets the given context unchanged.
         */
        private fun fixedContext(context: Context): Context =
            if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) context.createConfigurationContext(Configuration()) else context
    }
}
