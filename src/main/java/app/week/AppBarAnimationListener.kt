/*
 * On each animation frame, moves the app bar behavior to the animated offset, passes that same
 * offset to the week view's parallax, and requests a layout on the app bar.
 */
package app.week

import android.animation.ValueAnimator
import com.google.android.material.appbar.AppBarLayout
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy

class AppBarAnimationListener(
    private val behavior: AppBarLayout.Behavior,
    private val viewProxy: WeekViewProxy
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        behavior.setTopAndBottomOffset(animation.animatedValue as Int)
        viewProxy.updateParallax(animation.animatedValue as Int)
        viewProxy.viewBinding.appBarLayout.requestLayout()
    }

}
