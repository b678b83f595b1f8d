/*
 * Paints a background behind text that spans more than one line, using the layout's line edges.
 * draw paints the first line from the given start offset to the line's end edge, each line
 * strictly between firstLine and lastLine across its full width, and the last line up to the given
 * end offset. Line edges are widened by horizontalPadding. The paragraph direction of firstLine
 * decides which side is the end edge, and an offset past that edge swaps which end drawable is
 * used.
 */
package com.briraren.app.ui.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

/**
 * Draws a background behind text spanning several lines, using separate
 * drawables for the line start, the middle lines and the line end.
 */
internal class MultiLineRenderer(
    horizontalPadding: Int,
    verticalPadding: Int,
    private val leftDrawable: Drawable,
    private val midDrawable: Drawable,
    private val rightDrawable: Drawable
) : TextRoundedBgRenderer(horizontalPadding, verticalPadding) {

    override fun draw(
        c: Canvas,
        layout: Layout,
        firstLine: Int,
        lastLine: Int,
        left: Int,
        right: Int
    ) {
        val lineDir = layout.getParagraphDirection(firstLine)
        // For right-to-left text the end edge is the line's left side, so padding is subtracted
        // there; for left-to-right, a line right of 200 with padding 10 gives 210.
        val rectRight = if (lineDir == Layout.DIR_RIGHT_TO_LEFT) {
            layout.getLineLeft(firstLine) - horizontalPadding
        } else {
            layout.getLineRight(firstLine) + horizontalPadding
        }.toInt()

        val top: Int = layout.getTopEdge(firstLine)
        val bottom: Int = layout.getBottomEdge(firstLine)

        // first line
        if (left > rectRight) {
            rightDrawable.setBounds(rectRight, top, left, bottom)
            rightDrawable.draw(c)
        } else {
            leftDrawable.setBounds(left, top, rectRight, bottom)
            leftDrawable.draw(c)
        }

        // middle lines
        var line = firstLine + 1
        // Runs lastLine - firstLine - 1 times, so nothing is drawn here when the first and last
        // lines are adjacent.
        while (line < lastLine) {
            val midTop = layout.getTopEdge(line)
            val midBottom = layout.getBottomEdge(line)
            midDrawable.setBounds(layout.getLineLeft(line).toInt() - horizontalPadding, midTop, layout.getLineRight(line).toInt() + horizontalPadding, midBottom)
            midDrawable.draw(c)
            ++line
        }

        // last line
        val leftLeft = if (lineDir == Layout.DIR_RIGHT_TO_LEFT )
            layout.getLineRight(firstLine) + horizontalPadding
        else
            layout.getLineLeft(firstLine) - horizontalPadding
        val lastLineLeft = leftLeft.toInt()
        val lastLineTop = layout.getTopEdge(lastLine)
        val lastLineBottom = layout.getBottomEdge(lastLine)
        if (lastLineLeft > right) {
            leftDrawable.setBounds(right, lastLineTop, lastLineLeft, lastLineBottom)
            leftDrawable.draw(c)
        } else {
            rightDrawable.setBounds(lastLineLeft, lastLineTop, right, lastLineBottom)
            rightDrawable.draw(c)
        }
    }
}
