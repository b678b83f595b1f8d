/*
 * A FrameLayout clipped to a rounded-rectangle outline. The radius comes from the first attribute
 * of the TopRoundedFrameLayout styleable, or else from a default dimension. The outline provider
 * reads cornerRadius on every outline pass, so setRadius only needs to invalidate the outline.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.briraren.app.R
import com.virtuo.preparators.R as AppR

class TopRoundedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private var cornerRadius: Float = context.resources.getDimension(AppR.dimen.default_card_bottom_sheet_radius)

    init {
        // Passes 0 as the default style resource, so defStyleRes is used only by the FrameLayout
        // super constructor.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TopRoundedFrameLayout, defStyle, 0)
        try {
            cornerRadius = attributes.getDimension(0, cornerRadius)
        } finally {
            attributes.recycle()
        }
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (view == null) return
                // The outline reaches below the view so only the top corners show as rounded
                outline?.setRoundRect(0, 0, view.width, (view.height + cornerRadius).toInt(), cornerRadius)
            }
        }
        // Without clipping, the outline would shape only the shadow and not the drawn children.
        clipToOutline = true
    }

    fun setRadius(radius: Float) {
        cornerRadius = radius
        invalidateOutline()
    }
}
