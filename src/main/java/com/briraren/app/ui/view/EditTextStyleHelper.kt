/*
 * Reads a font, a text size and a text color from styled attributes into mutable properties, then
 * wraps any text in a SpannableString carrying one span for each property that is set. The
 * constructor fills the properties once; styleText reads them on every call, so later changes to
 * them apply to later calls.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.briraren.app.R.styleable
import com.briraren.app.core.util.VLog

/**
 * Helper class to handle common style settings of edit texts.
 */
class EditTextStyleHelper(context: Context?, attrs: AttributeSet?) {

    var typeface: Typeface? = null
    /**
     * Zero means no size, so styleText adds no size span.
     */
    var textSizePx: Int = 0
    /**
     * Zero means no color, so a color whose value is exactly 0 is never applied.
     */
    var textColor: Int = 0

    init {
        context?.obtainStyledAttributes(attrs, styleable.EditTextStyleHelper, 0, 0)
            ?.let { typedArray ->
                try {
                    textSizePx = typedArray.getDimensionPixelSize(2, 0)
                    textColor = typedArray.getColor(1, 0)

                    // -1 marks a missing font attribute, which leaves typeface null.
                    val fontResId = typedArray.getResourceId(0, -1)
                    typeface = when {
                        fontResId != -1 -> ResourcesCompat.getFont(context, fontResId)
                        else -> null
                    }
                } catch (e: Exception) {
                    // Values read before the failure are kept, and the rest keep their defaults;
                    // for example, if getFont throws, size and color are already set.
                    VLog.logException(e)
                }
                // Returning the array lets recycle run even after an exception; with a null
                // context nothing is read or recycled.
                typedArray
            }?.recycle()
    }

    /**
     * Method to apply textSizePx, textColor and typeface to the text to be displayed.
     */
    fun styleText(charSequence: CharSequence?): SpannableString? =
        charSequence?.toString()
            ?.let {
                // Null input gives null. Each span covers the whole text with inclusive bounds, so
                // text added at either end takes the same style.
                SpannableString(it).apply {

                    typeface?.let { nonNullTypeface ->
                        // Set typeface using TypefaceSpan class
                        setSpan(
                            TypefaceSpan(nonNullTypeface),
                            0,
                            it.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    if (textSizePx != 0) {
                        setSpan(
                            AbsoluteSizeSpan(textSizePx),
                            0,
                            it.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }

                    if (textColor != 0) {
                        setSpan(
                            ForegroundColorSpan(textColor),
                            0,
                            it.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
            }
}
