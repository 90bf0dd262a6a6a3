/*
 * An image view that adds no fields, behaviour or overrides to AppCompatImageView; it only exposes
 * the usual view constructors with default arguments.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class FlatSingleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
