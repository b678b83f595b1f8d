/*
 * When run, animates the app bar behavior from its current offset to the target offset over 400 ms
 * with deceleration. Each frame goes to AppBarAnimationListener.
 */
package app.week

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import com.google.android.material.appbar.AppBarLayout
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy

class BehaviorOffsetAnimator(
    private val behavior: AppBarLayout.Behavior,
    private val offset: Int,
    private val viewProxy: WeekViewProxy
) : Runnable {
    override fun run() {
        val animator = ValueAnimator.ofInt()
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(
            AppBarAnimationListener(
                behavior,
                viewProxy
            )
        )
        // The start value is read when run() executes, not at construction, so the animation
        // begins wherever the bar is at that moment.
        animator.setIntValues(behavior.topAndBottomOffset, offset)
        animator.duration = 400;
        animator.start()
    }
}
