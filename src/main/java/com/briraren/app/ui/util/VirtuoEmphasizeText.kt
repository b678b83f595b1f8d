package com.briraren.app.ui.util

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.briraren.app.ui.view.TypefaceSpan
import com.virtuo.preparators.R

/**
 * Renders a text whose `*…*` segments are emphasised: the segments in the medium font and the
 * primary colour (underlined unless told not to), the rest in the regular font and the secondary
 * colour. The stars themselves are not shown.
 */
class VirtuoEmphasizeText private constructor(val context: Context) {

    var text: String = ""

    /** Text appearance laid over the whole text; 0 keeps the view's own. */
    var tStyle: Int = 0

    var primaryColor: Int = ContextCompat.getColor(context, R.color.catalinaBlackTwo)
    var secondaryColor: Int = ContextCompat.getColor(context, R.color.catalinaGreyBlue)

    var regularFont: Typeface? = ResourcesCompat.getFont(context, R.font.regular)
    var mediumFont: Typeface? = ResourcesCompat.getFont(context, R.font.medium)

    var isUnderlined: Boolean = true

    /** When false the stars are dropped and the whole text is drawn plain. */
    private var emphasized: Boolean = true

    /** When true, the view the text is put into is made visible. */
    private var visibleFlag: Boolean = false

    // Kotlin callers use both the property and this form; the JVM name keeps them apart.
    @JvmName("setTextValue")
    fun setText(value: String) {
        text = value
    }

    fun applyText(value: String) = setText(value)

    fun setTextRes(@StringRes id: Int) = setText(context.getString(id))

    fun setEmphasized(value: Boolean) {
        emphasized = value
    }

    fun setVisibleFlag(value: Boolean) {
        visibleFlag = value
    }

    fun buildSpannable(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        // Even-numbered parts lie outside the stars, odd-numbered ones inside.
        text.split('*').forEachIndexed { index, part ->
            if (part.isEmpty()) return@forEachIndexed
            val start = builder.length
            builder.append(part)
            val end = builder.length
            val strong = emphasized && index % 2 == 1
            builder.setSpan(ForegroundColorSpan(if (strong) primaryColor else secondaryColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            (if (strong) mediumFont else regularFont)?.let {
                builder.setSpan(TypefaceSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (strong && isUnderlined) {
                builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (tStyle != 0 && builder.isNotEmpty()) {
            builder.setSpan(TextAppearanceSpan(context, tStyle), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    fun applyTo(textView: TextView) {
        textView.text = buildSpannable()
        if (visibleFlag) {
            textView.visibility = View.VISIBLE
        }
    }

    fun attachTo(textView: TextView) = applyTo(textView)

    /** Drawn in place of the word IMAGE_PLACEHOLDER of an emphasized text. */
    var exclamationMark: Drawable? = null

    /** Takes this string as the text, emphasised as a whole by [setEmphasizedText]. */
    fun String.emphasize() {
        text = this
    }

    /**
     * Shows the text in this view as one "rounded" annotation (the background a RoundedBgTextView
     * draws), its IMAGE_PLACEHOLDER word drawn as [exclamationMark].
     */
    fun TextView.setEmphasizedText() {
        val spannable = SpannableStringBuilder(this@VirtuoEmphasizeText.text)
        spannable.setSpan(Annotation("style", "rounded"), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val start = spannable.indexOf(IMAGE_PLACEHOLDER)
        exclamationMark?.takeIf { start >= 0 }?.let {
            spannable.setSpan(ImageSpan(it), start, start + IMAGE_PLACEHOLDER.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spannable
    }

    companion object {
        private const val IMAGE_PLACEHOLDER = "IMAGE_PLACEHOLDER"

        fun create(context: Context) = VirtuoEmphasizeText(context)

        fun from(context: Context) = create(context)
    }
}
