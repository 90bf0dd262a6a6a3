/*
 * A ShapeableImageView whose shorter constructors forward to the three-argument one with style 0;
 * BannerWidgetView looks it up for the banner's main image.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class CustomImageView : ShapeableImageView {


  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr)

}
