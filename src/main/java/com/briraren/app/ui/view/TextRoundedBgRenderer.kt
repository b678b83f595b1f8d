/*
 * Base for painters of rounded backgrounds behind text lines: subclasses implement draw. The two
 * Layout extensions give each line's top and bottom pixel edges, pushed outward by
 * verticalPadding.
 */
package com.briraren.app.ui.view

import android.graphics.Canvas
import android.text.Layout

abstract class TextRoundedBgRenderer(val horizontalPadding: Int, val verticalPadding: Int) {
    abstract fun draw(
        canvas: Canvas,
        layout: Layout, startLine: Int, endLine: Int,
        left: Int, right: Int
    )

    fun Layout.getBottomEdge(line: Int): Int {
        var lineBottom = getLineBottom(line)
        val isLastLine = line == lineCount - 1
        var spacingAdd = spacingAdd
        val spacingMultiplier = spacingMultiplier
        // Leave out the extra line spacing below every line but the last one
        if ((spacingAdd != 0f || spacingMultiplier != 1f) && !isLastLine) {
            if (spacingMultiplier != 1f) {
                val lineHeight = getLineTop(line + 1) - getLineTop(line)
                // Works back the part of a scaled line height that is spacing. For example, height
                // 30, multiplier 1.5 and add 0 give 30 - 30 / 1.5 = 10 pixels removed.
                spacingAdd = lineHeight - (lineHeight - spacingAdd) / spacingMultiplier
            }
            lineBottom = (lineBottom - spacingAdd).toInt()
        }
        // The last line has no extra spacing to remove, but the layout's bottom padding is taken
        // off it instead.
        if (isLastLine) {
            lineBottom -= bottomPadding
        }
        return lineBottom + verticalPadding
    }

    fun Layout.getTopEdge(line: Int): Int {
        val lineTop = getLineTop(line)
        return (
                if (line == 0) lineTop - topPadding
                else lineTop
                ) - verticalPadding
    }
}
