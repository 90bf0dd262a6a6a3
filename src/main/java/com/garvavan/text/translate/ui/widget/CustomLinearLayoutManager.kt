package com.garvavan.text.translate.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The chat list's vertical layout manager. */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context)
