/*
 * Draws a horizontal row of filled dots that drop below the vertical centre in turn. Each dot has
 * its own infinite ObjectAnimator, whose value is written into dotOffsets and triggers a redraw;
 * onDraw reads those offsets to place the circles. All animators run together in one AnimatorSet
 * that starts when the view is attached and ends when it is detached.
 */
package com.briraren.app.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import com.briraren.app.R.styleable
import com.briraren.app.core.util.AndroidUtil
import com.virtuo.preparators.R
import kotlin.math.max

class JumpingDotLoader @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null
) : View(ctx, attrs, 0, 0) {

    private var dotColor: Int = ContextCompat.getColor(context, R.color.catalinaGreyBlue)

    /**
     * Vertical offset in px for each dot, indexed like the animators; the update listeners write
     * it and onDraw reads it.
     */
    private val dotOffsets = mutableListOf<Float>()
    private var dotSpacing = 0
    private var dotSize = 0f
    private var dotRadius = 0f
    private var animationDuration = 0L
    private var animationDelay = 0L
    private var dotCount = 0
    private var interpolatorType = 0

    private val animatorSet = AnimatorSet()
    private val dotPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = dotColor
    }

    /**
     * Defaults when an attribute is absent: 3 dp spacing, 9 dp size, a radius of half the size,
     * 700 ms duration, 175 ms delay and 3 dots.
     */
    init {
        val arr = context.theme.obtainStyledAttributes(attrs, styleable.JumpingDotLoader, 0, 0)
        dotSpacing = arr.getDimensionPixelSize(5, AndroidUtil.dpToPx(3))
        dotSize = arr.getDimensionPixelSize(1, AndroidUtil.dpToPx(9)).toFloat()
        dotRadius = arr.getDimension(7, dotSize / 2)
        animationDuration = arr.getInt(2, 700).toLong()
        animationDelay = arr.getInt(0, 175).toLong()
        dotCount = arr.getInt(6, 3)
        dotColor = arr.getColor(4, dotColor)
        interpolatorType = arr.getInt(3, -1)
        arr.recycle()

        // At least one dot is drawn even for a count of 0 or less. The paint color is set again
        // because the paint was built with the color from before the attributes were read.
        dotCount = max(1, dotCount)
        dotPaint.color = dotColor

        val animators = mutableListOf<Animator>()
        repeat(dotCount) { index ->
            dotOffsets.add(0f)
            // Each dot moves from 0 down to dotSize px and back. startDelay staggers only the
            // first run, e.g. 0, 175 and 350 ms for three dots, and that stagger then persists
            // through the repeats.
            val anim = ObjectAnimator.ofFloat(0f, dotSize).apply {
                duration = animationDuration
                startDelay = index * animationDelay
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                // Unknown or unset (-1) types fall back to accelerate-decelerate.
                interpolator = when (interpolatorType) {
                    0 -> AccelerateInterpolator()
                    1 -> DecelerateInterpolator()
                    2 -> AccelerateDecelerateInterpolator()
                    3 -> AnticipateInterpolator()
                    4 -> AnticipateOvershootInterpolator()
                    5 -> LinearInterpolator()
                    6 -> OvershootInterpolator()
                    else -> AccelerateDecelerateInterpolator()
                }
                addUpdateListener { animation ->
                    dotOffsets[index] = animation.animatedValue as Float
                    invalidate()
                }
            }
            animators.add(anim)
        }
        animatorSet.playTogether(animators)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ended on detach so the animators stop invalidating a view that is off screen; attaching
        // again restarts them.
        animatorSet.end()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Centre of the first dot, with integer halving of width and spacing: width 100, 3 dots,
        // radius 4.5 and spacing 3 give 50 - 2 * 5.5 = 39, then steps of 12 to 51 and 63.
        var x = (width / 2) - ((dotCount - 1) * (dotRadius + dotSpacing / 2))
        repeat(dotCount) { index ->
            val y = (height / 2f) + dotOffsets[index]
            canvas.drawCircle(x, y, dotRadius, dotPaint)
            x += (dotRadius * 2) + dotSpacing
        }
    }
}
