/*
 * Reads the RoundedBgTextView styleable once, at construction, into read-only values. The
 * RoundedBgTextView style serves as the default style resource for any attribute the XML leaves
 * out.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.res.getDrawableOrThrow
import com.briraren.app.R.styleable
import com.virtuo.preparators.R

class TextRoundedBgAttributeReader(
    context: Context,
    attributeSet: AttributeSet?
) {
    val horizontalPadding: Int
    val verticalPadding: Int
    val strokeWidth: Int
    val cornerRadius: Float
    /**
     * Colors default to 0, which RoundedBgTextView treats as unset: a zero start color makes it
     * use the four drawables below, and a zero text color turns off highlighting.
     */
    val gradientStartColor: Int
    val gradientEndColor: Int
    val textColor: Int
    val leadingDrawable: Drawable
    val topDrawable: Drawable
    val trailingDrawable: Drawable
    val bottomDrawable: Drawable

    init {
        // attributes are read by their index in the RoundedBgTextView styleable
        val attributes = context.obtainStyledAttributes(
            attributeSet,
            styleable.RoundedBgTextView,
            0,
            R.style.RoundedBgTextView
        )
        horizontalPadding = attributes.getDimensionPixelSize(9, 0)
        verticalPadding = attributes.getDimensionPixelSize(10, 0)
        strokeWidth = attributes.getDimensionPixelSize(3, 0)
        cornerRadius = attributes.getDimension(2, 0f)
        gradientStartColor = attributes.getColor(0, 0)
        gradientEndColor = attributes.getColor(1, 0)
        textColor = attributes.getColor(4, 0)
        // All four drawables are required; getDrawableOrThrow throws when an attribute is defined
        // neither in the XML nor in the default style.
        leadingDrawable = attributes.getDrawableOrThrow(5)
        topDrawable = attributes.getDrawableOrThrow(6)
        trailingDrawable = attributes.getDrawableOrThrow(7)
        bottomDrawable = attributes.getDrawableOrThrow(8)
        attributes.recycle()
    }
}
