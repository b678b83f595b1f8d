/*
 * Stores each frame's Float value as this dot's offset and invalidates the loader so it redraws.
 */
package app.ui.listeners

import android.animation.ValueAnimator
import com.briraren.app.ui.view.JumpingDotLoader

class DotAnimationListener(private val loader: JumpingDotLoader, private val index: Int): ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        loader.dotOffsets[index] = animator.animatedValue as Float
        loader.invalidate()
    }
}
