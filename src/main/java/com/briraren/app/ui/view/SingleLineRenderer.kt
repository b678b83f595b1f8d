/*
 * Paints one drawable as the background of a single layout line, taking the top and bottom from
 * that line and ignoring endLine.
 */
package com.briraren.app.ui.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

class SingleLineRenderer(
    horizontalPadding: Int,
    verticalPadding: Int,
    private val drawable: Drawable
) : TextRoundedBgRenderer(horizontalPadding, verticalPadding) {
    override fun draw(canvas: Canvas, layout: Layout, line: Int, endLine: Int, left: Int, right: Int) {
        val top = layout.getTopEdge(line)
        val bottom = layout.getBottomEdge(line)
        // minOf and maxOf keep the bounds valid when right is less than left; for example, 120 and
        // 40 give 40..120.
        drawable.setBounds(minOf(left, right), top, maxOf(left, right), bottom)
        drawable.draw(canvas)
    }
}
