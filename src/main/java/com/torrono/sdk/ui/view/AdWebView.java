/*
 * Only the XML-inflation constructor exists, so it can only be built from layouts.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of an HTML banner (banner layouts name it).
 */
public class AdWebView extends WebView {
    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
