/*
 * Click callback that receives the tapped view, the row's item and the row's position.
 */
package app.translator.core.common.ui.adapter

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, data: Any?, position: Int)
}
