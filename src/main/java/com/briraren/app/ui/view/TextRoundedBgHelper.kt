package com.briraren.app.ui.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Annotation
import android.text.Layout
import android.text.Spanned

/**
 * Draws the backgrounds of RoundedBgTextView behind every "rounded" annotation of its text: one
 * drawable when the annotated text stays on one line, otherwise a start, middle and end drawable.
 */
class TextRoundedBgHelper(
    val horizontalPadding: Int,
    verticalPadding: Int,
    leadingDrawable: Drawable,
    topDrawable: Drawable,
    trailingDrawable: Drawable,
    bottomDrawable: Drawable
) {
    private val singleLineRenderer: TextRoundedBgRenderer =
        SingleLineRenderer(horizontalPadding, verticalPadding, leadingDrawable)

    private val multiLineRenderer: TextRoundedBgRenderer =
        MultiLineRenderer(horizontalPadding, verticalPadding, topDrawable, trailingDrawable, bottomDrawable)

    fun draw(canvas: Canvas, text: Spanned, layout: Layout) {
        text.getSpans(0, text.length, Annotation::class.java)
            .filter { it.value == "rounded" }
            .forEach { span ->
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
                val startLine = layout.getLineForOffset(spanStart)
                val endLine = layout.getLineForOffset(spanEnd)
                // The padding goes outwards from the text in the line's own direction.
                val startOffset = (layout.getPrimaryHorizontal(spanStart) -
                        layout.getParagraphDirection(startLine) * horizontalPadding).toInt()
                val endOffset = (layout.getPrimaryHorizontal(spanEnd) +
                        layout.getParagraphDirection(endLine) * horizontalPadding).toInt()
                val renderer = if (startLine == endLine) singleLineRenderer else multiLineRenderer
                renderer.draw(canvas, layout, startLine, endLine, startOffset, endOffset)
            }
    }
}
