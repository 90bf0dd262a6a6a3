/*
 * Shows one badge image chosen from AdInfoView attributes: with isShowAd, flat_icon_ad at 30×18 dp
 * when isSmall, otherwise 40×18 dp; without it, flat_ic_ad at 18×18 dp.
 */
package com.torrono.sdk.core.domain.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.torrono.sdk.R
import com.torrono.sdk.util.CoroutineLauncher.dpToPx

internal class FlatAdChoiceView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        applyAttributes(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // The attributes are read once at construction and recycled right after. Both default to
        // false, so a view without them shows the 18×18 dp icon.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AdInfoView)
        val isShowAd = attributes.getBoolean(R.styleable.AdInfoView_isShowAd, false)
        val isSmall = attributes.getBoolean(R.styleable.AdInfoView_isSmall, false)
        attributes.recycle()
        if (isShowAd) {
            val params = if (isSmall) {
                LayoutParams(
                    dpToPx(30),
                    dpToPx(18)
                )
            } else {
                LayoutParams(
                    dpToPx(40),
                    dpToPx(18)
                )
            }
            addView(ImageView(context).apply {
                layoutParams = params
                this.setImageDrawable(
                    ContextCompat.getDrawable(context, R.mipmap.flat_icon_ad)
                )
            })
        } else {
            //ic_ad_choice
            addView(ImageView(context).apply {
                layoutParams = LayoutParams(
                    dpToPx(18),
                    dpToPx(18)
                )
                this.setImageDrawable(
                    ContextCompat.getDrawable(context, R.mipmap.flat_ic_ad)
                )
            })
        }
    }
}
