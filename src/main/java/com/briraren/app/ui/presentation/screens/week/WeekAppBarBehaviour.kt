/*
 * Wraps AppBarLayout.Behavior so that dragging, nested scrolling and touch interception all
 * consult the same lambda. The lambda is called afresh on every event, which lets the caller lock
 * or unlock the app bar at any time without replacing the behaviour.
 */
package com.briraren.app.ui.presentation.screens.week

import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.briraren.app.core.util.VLog

/**
 * Disables app bar scrolling when [isScrollEnabled] is false.
 */
class WeekAppBarBehaviour(
    private val isScrollEnabled: () -> Boolean,
) : AppBarLayout.Behavior() {

    init {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                val scrollEnabled = isScrollEnabled()
                VLog.log("canDrag=$scrollEnabled")
                return scrollEnabled
            }
        })
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int,
    ): Boolean {
        return isScrollEnabled()
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        ev: MotionEvent,
    ): Boolean {
        // When scrolling is disabled, returning false without calling super keeps the behaviour
        // from claiming the touch stream at all.
        return if (isScrollEnabled()) super.onInterceptTouchEvent(parent, child, ev) else false
    }
}
