/*
 * An AppCompatImageView that adds a settable, nullable no-argument callback; both shorter
 * constructors forward to the three-argument one with a default style of 0.
 */
package com.torrono.sdk.core.domain.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AdPrivacyPolicyView : AppCompatImageView {
  constructor(
    context: Context, attrs: AttributeSet?,
    defStyle: Int
  ) : super(context, attrs, defStyle)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context) : this(context, null, 0)

  var onClickCallBack: (() -> Unit)? = null

  companion object {
    const val DEFAULT_VALUE = 0
  }

}
