package com.briraren.app.ui.view

import com.google.android.material.appbar.AppBarLayout

/**
 * An [AppBarLayout.OnOffsetChangedListener] that calls a given callback as the
 * app bar collapses.
 */
class AppBarOffsetListener(val offsetListener: (appBar: AppBarLayout, offset: Float) -> Unit) :
    AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Calculate the current offset
        val offset = -verticalOffset.toFloat() / appBarLayout.totalScrollRange.toFloat()
        // Offset runs from 0 when expanded to 1 when fully collapsed, e.g. verticalOffset -50 with
        // range 200 gives 0.25.
        offsetListener(appBarLayout, offset)
    }
}
