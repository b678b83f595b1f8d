/*
 * Renders a text view as a rounded chip. Its background is a GradientDrawable built from a
 * gradient, or from a solid color when either gradient color is 0, with an optional stroke. An
 * optional end icon is appended to the text as an image span tinted with the text color. The
 * caller's text is kept in baseText and the composed text in displayedText; setText compares
 * against displayedText so the chip's own updates are not mistaken for new caller text. A ripple
 * foreground is added only while a click listener is set.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.briraren.app.R.styleable
import com.briraren.app.core.util.AndroidUtil
import com.virtuo.preparators.R
import java.util.StringTokenizer

class FakeChip @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(ctx, attrs, defStyleAttr) {

    /**
     * Changing these public properties directly does not redraw; updateBackground must be called
     * afterwards.
     */
    var cornerRadius = AndroidUtil.dpToPx(15).toFloat()
    /**
     * A value of 0 for either gradient color means no gradient, so a fully transparent color
     * cannot serve as a gradient stop.
     */
    var gradientStartColor = 0
    var gradientEndColor = 0
    var gradientOrientation = Orientation.LEFT_RIGHT
    private var backgroundColor = ContextCompat.getColor(context, R.color.catalinaWhite)
    var strokeWidth = 0
    var strokeColor = 0

    /**
     * Assigning this directly takes effect only at the next setText; setEndIconDrawable rebuilds
     * the text at once.
     */
    var endIconDrawable: Drawable? = null

    /** The value that's passed by [AppCompatTextView.setText]  */
    private var baseText: CharSequence = ""
    /** The value that's actually displayed in the TextView (may include end icon spans)  */
    private var displayedText: CharSequence = ""

    /**
     * Resolved from the theme only on first use, which is when a click listener is first set.
     */
    private val foregroundWithRippleLazy = lazy {
        val value = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            value,
            true
        )

        val drawable = ContextCompat.getDrawable(context, value.resourceId)
        return@lazy drawable
    }

    private val foregroundWithRipple by foregroundWithRippleLazy

    init {
        val hrzPadding = AndroidUtil.dpToPx(10)
        val vertPadding = AndroidUtil.dpToPx(1)
        setPaddingRelative(hrzPadding, vertPadding, hrzPadding, vertPadding)

        // Each attribute falls back to the current field value when it is absent; recycle runs in
        // finally even if reading throws.
        context.obtainStyledAttributes(attrs, styleable.FakeChip, defStyleAttr, 0).apply {
            try {
                cornerRadius = getDimension(2, cornerRadius)
                gradientStartColor = getColor(8, gradientStartColor)
                gradientEndColor = getColor(6, gradientEndColor)
                backgroundColor = getColor(1, backgroundColor)
                strokeWidth = getDimensionPixelSize(5, strokeWidth)
                strokeColor = getColor(4, strokeColor)
                // The stored int is matched against Orientation ordinals; a value with no match
                // keeps the current orientation.
                gradientOrientation = getInt(
                    7,
                    gradientOrientation.ordinal
                ).let { orientationId ->
                    Orientation.values().firstOrNull { orientationId == it.ordinal }
                } ?: gradientOrientation
                endIconDrawable = getDrawable(3)
            } finally {
                recycle()
            }
        }

        // Field initializers run after the superclass constructor, which may already have set text
        // from attributes through the setText override; that text is read back here so it survives
        // the reset of baseText.
        baseText = super.getText()
        compoundDrawablePadding = AndroidUtil.dpToPx(5)
        updateBackground()
        updateDisplayText()
    }

    fun updateBackground() {
        // E.g. a start color set with an end of 0 gives two stops both equal to backgroundColor,
        // which is a flat fill.
        var colors = intArrayOf(gradientStartColor, gradientEndColor)

        if (gradientStartColor == 0 || gradientEndColor == 0) {
            colors = intArrayOf(backgroundColor, backgroundColor)
        }

        val radii = cornerRadius

        val bg = GradientDrawable(gradientOrientation, colors).apply {
            cornerRadius = radii
            // The stroke is drawn only when both its color and its width are non-zero.
            if (strokeColor != 0 && strokeWidth != 0) {
                setStroke(strokeWidth, strokeColor)
            }
            shape = GradientDrawable.RECTANGLE
        }

        // A new drawable replaces the background on each call.
        background = bg
    }

    private fun updateDisplayText() {
        val drawable = endIconDrawable

        // No icon - just set baseText as text
        if (drawable == null) {
            // Set only when different, so unchanged text does not go through the setText override
            // again.
            if (super.getText() != baseText) super.setText(baseText)
            displayedText = baseText
            return
        }

        // Icon is tinted with the current text color
        val textColor = getCurrentTextColor()

        // Tokens alternate between an icon span and plain text
        val separator = " + +"
        val delim = "+"

        val samples = SpannableStringBuilder()
        val tok = StringTokenizer(separator, delim)
        var token = separator.contains("+")
        // Mutated so the tint does not change other drawables sharing the same state; bounds are
        // needed for ImageSpan to draw. The tint is fixed at this call, so a later text color
        // change needs another update.
        val endIconDrawable = drawable.let { drw ->
            drw.mutate()
            drw.setTint(textColor)
            drw.setBounds(0, 0, drw.intrinsicWidth, drw.intrinsicHeight)
            drw
        }
        // " + +" splits on "+" into two single spaces: the first becomes the icon span and the
        // second stays plain, so "Keys" shows as "Keys", then the icon, then a space.
        while (tok.hasMoreElements()) {
            val s = tok.nextToken()
            if (token) {
                val span = SpannableString(s)
                span.setSpan(
                    ImageSpan(endIconDrawable, ImageSpan.ALIGN_BASELINE),
                    0 /* start */,
                    s.length /* end */,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                samples.append(span)
            } else {
                samples.append(s)
            }
            token = token xor true
        }

        val displayText = SpannableStringBuilder(baseText).append(samples)
        // displayedText is stored before super.setText so the override recognises its own text and
        // leaves baseText alone.
        displayedText = displayText
        super.setText(displayText)
    }

    fun setGradient(
        gradientStartColor: Int,
        gradientEndColor: Int,
        gradientOrientation: Orientation = this.gradientOrientation
    ) {
        this.gradientStartColor = gradientStartColor
        this.gradientEndColor = gradientEndColor
        this.gradientOrientation = gradientOrientation

        updateBackground()
    }

    fun setChipBackground(color: Int) {
        // Zeroing both gradient colors makes updateBackground use the solid color.
        gradientStartColor = 0
        gradientEndColor = 0
        backgroundColor = color

        updateBackground()
    }

    fun setEndIconDrawable(@DrawableRes drawableResId: Int) {
        endIconDrawable = ContextCompat.getDrawable(context, drawableResId)
        updateDisplayText()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // super.setOnClickListener also makes the view clickable; the ripple is removed again when
        // the listener is cleared.
        foreground = if (l == null) {
            null
        }
        else {
            foregroundWithRipple
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Text that differs from the composed text is new caller text: it becomes baseText, with
        // null stored as empty, and the icon is appended again.
        if (displayedText != text) {
            baseText = text ?: ""
            updateDisplayText()
        }
    }
}
