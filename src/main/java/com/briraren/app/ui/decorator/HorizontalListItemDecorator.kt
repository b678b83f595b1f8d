package com.briraren.app.ui.decorator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list: [spacing] pixels between two items (none after the last one) and
 * [verticalSpacing] pixels above and below each item.
 */
class HorizontalListItemDecorator(
    private val spacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = state.itemCount - 1
        outRect.set(0, verticalSpacing, if (position != last) spacing else 0, verticalSpacing)
    }
}
