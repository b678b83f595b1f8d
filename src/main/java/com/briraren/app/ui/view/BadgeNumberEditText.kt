package com.briraren.app.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briraren.app.R.styleable
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.ViewBadgeNumberEditTextBinding
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R

/**
 * The edit text holds the typed digits, while a second view shows them followed by one bullet per
 * digit still missing up to maxLength.
 */
class BadgeNumberEditText @JvmOverloads constructor(ctx: Context, set: AttributeSet? = null) :
    ConstraintLayout(ctx, set, 0, 0) {

    // Callback for any change in the number
    var onBadgeNumberChanged: ((input: String) -> Unit)? = null

    // Binding object, convenient to access the "children" view of this view.
    val viewBinding =
        ViewBadgeNumberEditTextBinding.inflate(LayoutInflater.from(context), this)

    // The maximum length of the badge
    var maxLength = 5

    init {
        // Retrieve the default "maxLength" attribute
        context.obtainStyledAttributes(set, styleable.BadgeNumberEditText, 0, 0)
            .apply {
                try {
                    // Index 0 of the styleable is maxLength, and 5 is kept when the attribute is
                    // absent. The array is recycled in finally even if reading fails.
                    maxLength = getInt(0, maxLength)
                } finally {
                    recycle()
                }
            }

        // Set text change listener for edit text. Each time the text changes, the masked text is refreshed and
        // the listener is notified with the new number.
        viewBinding.badgeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                VLog.log("badgeEditText has a new value: $s")
                // Input with any non-digit is replaced by "" as a whole, not filtered, so "12a"
                // shows the empty mask and reports "" to the listener.
                refreshMaskedText(s?.toString()?.takeIf { TextUtils.isDigitsOnly(it) }.orEmpty())
                onBadgeNumberChanged?.invoke(s?.toString()?.takeIf { TextUtils.isDigitsOnly(it) }.orEmpty())
            }
        })

        // Set focus on EditText when clicking its background
        viewBinding.badgeEditTextBackground.setOnClickListener { viewBinding.badgeEditText.requestFocus() }

        // Set initial value by calling "refreshMaskedText" with no input
        refreshMaskedText("")
    }

    /**
     * Method used to retrieve the current badge number set in the edit texts.
     */
    val currentBadgeNumber: String
        get() = viewBinding.badgeEditText.text?.toString().orEmpty()

    /**
     * Method used to set the maximum length of the edit texts' text, and refresh the masked text displayed.
     */
    fun setBadgeMaxLength(maxLength: Int) {
        // Assigning maxLength alone does not update the displayed text, so the mask is rebuilt
        // here.
        this.maxLength = maxLength
        // Refresh the mask to reflect the new length
        refreshMaskedText(
            viewBinding.badgeEditText.text?.toString()?.takeIf { TextUtils.isDigitsOnly(it) }
                .orEmpty()
        )
    }

    /**
     * Method used to set the "OnEditorActionListener" to the badge edit text part.
     * For instance, this can be done by calling it like:
     * setOnEditorActionListener({_, actionId, _ ->
     *     if (actionId == EditorInfo.IME_ACTION_DONE) {
     *         // do some stuff
     *         true // or false, as expected
     *     } else {
     *         false // or true, as expected
     *     }
     * })
     */
    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        viewBinding.badgeEditText.setOnEditorActionListener(listener)
    }

    /**
     * Compute and refresh the masked text, which is used in ([second input]).text field (displayed text).
     */
    private fun refreshMaskedText(editableText: String) {
        // retrieve the number of digits unfilled (= the number of bullet to show, where 1 bullet == 1 number)
        val digitNb = maxLength - editableText.length
        // Create the new masked text
        val maskedText = if (editableText.isBlank()) "" else "*$editableText*"
        // Create a StringBuilder to be able to modify it
        val builder = StringBuilder()
        // With maxLength 5, "123" gives "*123*" plus 2 bullets, and "" gives 5 bullets with no
        // asterisks.
        builder.append(maskedText)
        // Append one bullet for each unfilled digit
        repeat(digitNb) {
            builder.append('\u2022')
        }

        // Text and style are set before applyTo, which writes the result into the displayed view.
        // A new instance is built on every refresh.
        val emphasizeText = VirtuoEmphasizeText.from(context)
        emphasizeText.setText(builder.toString())
        emphasizeText.tStyle = R.style.TextAppearance_Catalina_BadgeEditText_Number
        emphasizeText.applyTo(viewBinding.displayedBadgeEditText)
    }

    companion object {
        // Default value
        internal const val DEFAULT_INDEX = 0
    }
}
