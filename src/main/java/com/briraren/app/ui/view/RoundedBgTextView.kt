/*
 * A TextView that paints backgrounds behind parts of its text before drawing the glyphs.
 * Construction reads styling through TextRoundedBgAttributeReader and either builds four
 * GradientDrawables from its colors or takes the reader's four drawables. These go, together with
 * the paddings, to TextRoundedBgHelper. Each onDraw first lets the helper paint under the text.
 * When a highlight color is configured, it then recolors the Annotation ranges whose value is
 * "rounded", rebuilding the text only when the content differs from the last rebuild.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.withTranslation

class RoundedBgTextView(
    context: Context,
    attributeSet: AttributeSet?
) : AppCompatTextView(context, attributeSet, android.R.attr.textViewStyle) {

    /**
     * The helper receives the drawables in leading, top, trailing, bottom order, which differs
     * from the order they are declared in init.
     */
    private val helper: TextRoundedBgHelper

    // colors the text of the "rounded" annotations when a text color is set
    private val highlightSpan: ForegroundColorSpan?

    init {
        val reader = TextRoundedBgAttributeReader(context, attributeSet)
        val leadingDrawable: Drawable
        val topDrawable: Drawable
        val trailingDrawable: Drawable
        val bottomDrawable: Drawable
        // A non-zero start color selects the generated drawables; zero falls back to the drawables
        // from the attributes.
        if (reader.gradientStartColor != 0) {
            // Both gradient stops get the start color, so the fill is solid; gradientEndColor is
            // used only as the stroke color.
            val gradientColors = IntArray(2).apply { fill(reader.gradientStartColor) }
            // Rounding per piece: leading rounds all four corners, top only the left corners,
            // bottom only the right corners, and trailing none.
            leadingDrawable = createRoundedBackground(
                gradientColors,
                leftRadius = reader.cornerRadius,
                rightRadius = reader.cornerRadius,
                strokeWidth = reader.strokeWidth,
                strokeColor = reader.gradientEndColor
            )
            topDrawable = createRoundedBackground(
                gradientColors,
                leftRadius = reader.cornerRadius,
                strokeWidth = reader.strokeWidth,
                strokeColor = reader.gradientEndColor
            )
            bottomDrawable = createRoundedBackground(
                gradientColors,
                rightRadius = reader.cornerRadius,
                strokeWidth = reader.strokeWidth,
                strokeColor = reader.gradientEndColor
            )
            trailingDrawable = createRoundedBackground(
                gradientColors,
                strokeWidth = reader.strokeWidth,
                strokeColor = reader.gradientEndColor
            )
        } else {
            leadingDrawable = reader.leadingDrawable
            topDrawable = reader.topDrawable
            bottomDrawable = reader.bottomDrawable
            trailingDrawable = reader.trailingDrawable
        }
        helper = TextRoundedBgHelper(
            reader.horizontalPadding,
            reader.verticalPadding,
            leadingDrawable,
            topDrawable,
            trailingDrawable,
            bottomDrawable
        )
        // With a text color of zero, onDraw never rewrites the text.
        highlightSpan = ForegroundColorSpan(reader.textColor).takeIf { reader.textColor != 0 }
    }

    /**
     * cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left, so
     * leftRadius rounds both left corners and rightRadius both right ones; for example, 8f and 0f
     * give a shape rounded only on the left.
     */
    fun createRoundedBackground(
        gradientColors: IntArray,
        leftRadius: Float = 0f,
        rightRadius: Float = 0f,
        strokeWidth: Int,
        strokeColor: Int
    ): GradientDrawable {
        val background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors)
        background.cornerRadii = floatArrayOf(
            leftRadius,
            leftRadius,
            rightRadius,
            rightRadius,
            rightRadius,
            rightRadius,
            leftRadius,
            leftRadius
        )
        // The stroke is added only when both its width and its color are non-zero.
        if (strokeColor != 0 && strokeWidth != 0) background.setStroke(
            strokeWidth,
            strokeColor
        )
        background.shape = GradientDrawable.RECTANGLE
        return background
    }

    /**
     * Reused for every highlight rebuild and cleared before each copy.
     */
    private val spannable = SpannableStringBuilder()

    // last text the highlight span was applied to
    var highlightedText: CharSequence? = null

    override fun onDraw(canvas: Canvas) {
        // Without a layout, or when the text is not Spanned, only the normal TextView drawing
        // happens.
        layout?.let { layout ->
            val text = text as? Spanned ?: return@let

            // The helper draws in layout coordinates, so the canvas is moved by the total padding
            // (padding plus compound drawables) to match where super.onDraw places the text.
            val offsetX = totalPaddingLeft.toFloat()
            val offsetY = totalPaddingTop.toFloat()
            canvas.withTranslation(offsetX, offsetY) {
                helper.draw(this, text, layout)
            }

            // A draw whose text equals highlightedText skips this step; otherwise the text is
            // copied, highlightSpan is set over the "rounded" Annotation ranges, and setText
            // triggers another layout and draw.
            if (highlightSpan != null && highlightedText != text) {
                spannable.clear()
                val spanned = spannable.append(text)
                text.getSpans(0, text.length, Annotation::class.java)
                    .filter { it.value == "rounded" }
                    .forEach { span ->
                        spanned.setSpan(highlightSpan, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                highlightedText = spanned
                setText(spanned)
            }
        }

        // Runs last so the glyphs are painted over the backgrounds.
        super.onDraw(canvas)
    }
}
