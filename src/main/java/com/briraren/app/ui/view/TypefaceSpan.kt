/*
 * A span that swaps the paint's typeface for both drawing and measuring, so measured widths match
 * drawn text.
 */
package com.briraren.app.ui.view

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(drawState: TextPaint) {
        applyTypefaceStyle(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypefaceStyle(paint)
    }

    private fun applyTypefaceStyle(paint: Paint) {
        val oldTypeface = paint.typeface
        val oldStyle = oldTypeface?.style ?: 0
        // These are the style bits the old typeface had but the new one lacks. For example, old
        // BOLD_ITALIC with new NORMAL gives both, simulated by fake bold and skew.
        val fake = oldStyle and typeface.style.inv()

        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }

        if ((fake and Typeface.ITALIC) != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }
}
