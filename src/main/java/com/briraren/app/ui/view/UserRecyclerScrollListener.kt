/*
 * A scroll listener that calls onRefresh on every scroll callback once the scroll state has
 * changed at least once. hasScrolled is never reset.
 */
package com.briraren.app.ui.view

import androidx.recyclerview.widget.RecyclerView

abstract class UserRecyclerScrollListener: RecyclerView.OnScrollListener() {
    private var hasScrolled: Boolean = false

    abstract fun onRefresh()

    final override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Both overrides are final, so subclasses cannot bypass this flag.
        hasScrolled = true
    }

    final override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Ignore scroll callbacks received before any change of the scroll state
        if(!hasScrolled) {
            return
        }
        onRefresh()
    }
}
