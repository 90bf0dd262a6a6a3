/*
 * A LinearLayout whose orientation is chosen by init from the screen's orientation.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The strip of more apps under a full-screen ad: a column in landscape, a row in portrait.
 */
public class AdMoreAppView extends LinearLayout {
    public AdMoreAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(boolean landscape) {
        // Until init runs, LinearLayout's default horizontal orientation applies.
        setOrientation(landscape ? VERTICAL : HORIZONTAL);
    }
}
