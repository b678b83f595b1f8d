/*
 * Builds a composite text field from the view_popin_edit_text layout: an EditText inside a
 * TextInputLayout, plus a globalHint label, an error label, a phoneIndicator and an action button.
 * The constructor reads the XML attributes once and applies them to those child views. It also
 * works out paddings and a horizontal text shift from which icons are present. After construction,
 * the public properties and setters pass straight through to the child views. The one state shared
 * across calls is the error: setting it recolors the field, and clearing it restores the colors
 * captured right after binding.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputLayout
import com.briraren.app.R.styleable
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.ViewPopinEditTextBinding
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R

class PopinEditText(ctx: Context, attrs: AttributeSet?) : ConstraintLayout(ctx, attrs, 0, 0) {
    //region Private properties
    private val binding: ViewPopinEditTextBinding

    /**
     * These hold the XML attribute values and are filled in init; only imeOptions is written again
     * later, by setImeOptions.
     */
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var globalHintText = ""
    private var hintText = ""
    private var allCaps = false
    private var globalHintHidden = false
    private var imeOptions = 0
    private var startIconDrawable: Drawable? = null
    private var endIconMode = DEFAULT_MODE
    private var endIconDrawable: Drawable? = null

    /**
     * Used by the error setter to undo the error coloring when the error is cleared to null.
     */
    private val defaultTextColor: Int
    private val defaultHintColor: Int
    //endregion

    //region Constructors
    init {
        // Inflating with this as parent makes the layout's views children of this
        // ConstraintLayout; bind must come after, since it looks those views up on this.
        LayoutInflater.from(context).inflate(R.layout.view_popin_edit_text, this)

        binding = ViewPopinEditTextBinding.bind(this)
        // Read before any attribute or error can change them, so they hold the colors the layout
        // itself defines.
        defaultTextColor = binding.editText.currentTextColor
        defaultHintColor = binding.editText.currentHintTextColor

        // attributes are read by their index in the PopinEditText styleable
        context.obtainStyledAttributes(attrs, styleable.PopinEditText, 0, 0).apply {
            try {
                // When the attribute is absent, DEFAULT_MODE applies, which means no end icon.
                endIconMode = getInt(10, DEFAULT_MODE)
                // Without a drawable attribute, ic_eye_selector is used; it is handed to the
                // TextInputLayout whatever endIconMode is.
                endIconDrawable = getDrawable(9)
                    ?: ContextCompat.getDrawable(context, R.drawable.ic_eye_selector)
                inputType = getInt(4, InputType.TYPE_CLASS_TEXT)
                // -1 marks the attribute as absent, so maxLength is null and no length filter is
                // installed; an explicit -1 in XML behaves the same way.
                val maxLength = getInt(3, -1).takeIf { it != -1 }
                globalHintText = getString(11).orEmpty()
                allCaps = getBoolean(6, false)
                globalHintHidden = getBoolean(12, false)
                hintText = getString(2).orEmpty()
                // setAutofillHints only exists from API 26 (O), so older devices get no autofill
                // hint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getString(7)?.let {
                        binding.editText.setAutofillHints(it)
                    }
                }
                val text = getString(1).orEmpty()
                // The initial text goes through this class's setText, which writes it into the
                // inner EditText.
                setText(text)

                // transform hintText password to • character only if END_ICON_PASSWORD_TOGGLE is activated in xml
                if (endIconMode == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    // The regex "." matches every character except line breaks, so a hint such as
                    // "1234" becomes "••••".
                    hintText = hintText.replace(".".toRegex(), "•")
                }
                val showCountryCodeIndicator = getBoolean(
                    15,
                    false
                )
                val displayActionButton = getBoolean(14, false)
                val actionButtonIcon = getDrawable(8)
                // The icon is set only when displayActionButton is true; the button's visibility
                // is set further down.
                actionButtonIcon?.takeIf { displayActionButton }?.let {
                    binding.actionButton.setImageDrawable(it)
                }
                imeOptions = getInt(5, EditorInfo.IME_NULL)
                startIconDrawable = getDrawable(13)
                // Replaces any filters defined in the layout with a single LengthFilter; for
                // example, 10 caps input at 10 characters.
                maxLength?.let {
                    binding.editText.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(maxLength)
                    )
                }
                binding.editText.inputType = inputType
                binding.editText.imeOptions = imeOptions
                binding.editText.isAllCaps = allCaps
                // Masks the typed characters whenever the end icon is the password toggle,
                // whatever inputType says.
                if (endIconMode == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    binding.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                binding.textInputLayout.endIconMode = endIconMode
                binding.textInputLayout.endIconDrawable = endIconDrawable
                binding.textInputLayout.startIconDrawable = startIconDrawable
                // In the layout editor preview (isInEditMode), no font is loaded and typeface
                // stays null.
                val regularFont = takeIf { !isInEditMode }?.let {
                    ResourcesCompat.getFont(context, R.font.regular)
                }
                // EditTextStyleHelper is built with no context or attributes and is given explicit
                // values; its styleText output becomes the hint.
                val helper = EditTextStyleHelper(null, null).apply {
                    typeface = regularFont
                    textColor = 0
                    textSizePx = 0
                }
                binding.editText.hint = helper.styleText(hintText)
                // VirtuoEmphasizeText is skipped in edit mode, where globalHint just shows the
                // plain string.
                if (!isInEditMode) {
                    VirtuoEmphasizeText.create(binding.globalHint.context).apply {
                        applyText(globalHintText)
                        setVisibleFlag(true)
                        attachTo(binding.globalHint)
                    }
                } else {
                    binding.globalHint.text = globalHintText
                }
                binding.globalHint.visibility = if (globalHintHidden) GONE else VISIBLE
                binding.phoneIndicator.visibility = if (showCountryCodeIndicator) VISIBLE else GONE
                binding.actionButton.visibility = if (displayActionButton) VISIBLE else GONE
                // Padding constants: 30dp text shift, -45dp compound drawable padding and 67dp
                // start padding; the popin_field_small_padding resource is used when there is no
                // icon.
                val defaultDimen = context.resources.getDimensionPixelSize(R.dimen.popin_field_small_padding)
                val leftPaddingWithStartIcon = AndroidUtil.dpToPx(30)
                val compoundDrawablesPaddingWithStartIcon = -AndroidUtil.dpToPx(45)
                val startPaddingWithIcon = AndroidUtil.dpToPx(67)
                // Any mode other than END_ICON_NONE counts as an end icon, even though
                // endIconDrawable always has a value; a start icon counts only when its attribute
                // supplied a drawable.
                val hasEndIcon = endIconMode != TextInputLayout.END_ICON_NONE
                val hasStartIcon = startIconDrawable != null

                // Start padding by case. With both icons it is 0 and there is no shift. With only
                // a start icon it is 0, the text shifts 30dp right and the compound padding is
                // -45dp. With only an end icon, see the branch below. With neither icon it is the
                // resource default.
                val leftPadding = when {
                    hasStartIcon && hasEndIcon -> 0
                    hasStartIcon -> {
                        binding.editText.translationX = leftPaddingWithStartIcon.toFloat()
                        binding.editText.compoundDrawablePadding = compoundDrawablesPaddingWithStartIcon
                        0
                    }
                    hasEndIcon -> {
                        // The also block only applies the 30dp shift to the left; the branch's
                        // value is startPaddingWithIcon, so the start padding becomes 67dp, and
                        // the compound padding is -45dp.
                        leftPaddingWithStartIcon.also { binding.editText.translationX = -it.toFloat() }
                        startPaddingWithIcon.also { binding.editText.compoundDrawablePadding = compoundDrawablesPaddingWithStartIcon }
                    }
                    else -> defaultDimen
                }
                // End padding is 0 whenever there is an end icon, 67dp with only a start icon, and
                // the resource default when there is no icon.
                val rightPadding = when {
                    hasStartIcon && hasEndIcon -> 0
                    hasEndIcon -> {
                        0
                    }
                    hasStartIcon -> {
                        startPaddingWithIcon
                    }
                    else -> defaultDimen
                }
                // setPaddingRelative takes start and end, so in right-to-left layouts leftPadding
                // lands on the right; top and bottom keep the values the layout gave.
                with(binding.editText) {
                    setPaddingRelative(
                        leftPadding,
                        paddingTop,
                        rightPadding,
                        paddingBottom
                    )
                }
            } finally {
                // Recycling in finally returns the TypedArray even if a lookup above throws.
                recycle()
            }
        }
    }
    //endregion

    //region Public/Internal properties
    @Suppress("RedundantVisibilityModifier")
    public val selectionEnd: Int
        get() = binding.editText.selectionEnd

    @Suppress("RedundantVisibilityModifier")
    public val selectionStart: Int
        get() = binding.editText.selectionStart

    /**
     * The flag is the start compound drawable of phoneIndicator; setting it sizes the drawable to
     * its intrinsic bounds and clears the other three compound drawables.
     */
    public var phoneNumberCountryFlag: Drawable?
        get() = binding.phoneIndicator.compoundDrawablesRelative.getOrNull(0)
        set(value) {
            binding.phoneIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(
                value,
                null,
                null,
                null
            )
        }

    /**
     * Assigning replaces every filter, including the length filter installed from the maxLength
     * attribute.
     */
    public var filters: Array<InputFilter>?
        get() = binding.editText.filters
        set(value) {
            binding.editText.filters = value
        }

    public var text: Editable?
        get() = binding.editText.text
        set(value) {
            binding.editText.setText(value)
        }

    /**
     * Reads null whenever the error label is hidden, even if the label still holds earlier text.
     */
    public var error: CharSequence?
        get() = binding.error.text.takeIf { binding.error.isVisible }
        set(value) {
            // Any non-null value, including an empty one, shows the label and paints both the text
            // and the hint in the label's current text color; null hides the label and restores
            // the colors captured in init.
            val hasError = value != null
            binding.error.isVisible = hasError
            if (hasError) {
                binding.error.currentTextColor.also {
                    binding.editText.setTextColor(it)
                    binding.editText.setHintTextColor(it)
                }
            } else {
                binding.editText.setTextColor(defaultTextColor)
                binding.editText.setHintTextColor(defaultHintColor)
            }
            // On null, the previous label text is left in place but hidden; outside the editor
            // preview the text is applied through VirtuoEmphasizeText.
            value?.let {
                if (!isInEditMode) {
                    VirtuoEmphasizeText.create(binding.error.context).apply {
                        applyText(it.toString())
                        setVisibleFlag(true)
                        attachTo(binding.error)
                    }
                } else {
                    binding.error.text = value
                }
            }
        }
    //endregion

    //region Public/Internal methods
    public override fun isEnabled() = binding.editText.isEnabled

    /**
     * Keeps the stored field and the live EditText in step.
     */
    public fun setImeOptions(imeOptions: Int) {
        this.imeOptions = imeOptions
        binding.editText.imeOptions = imeOptions
    }

    @Suppress("Unused")
    public fun setPhoneNumberCode(text: CharSequence?) {
        binding.phoneIndicator.text = text
    }

    @Suppress("Unused")
    public fun setActionButtonVisible(value: Boolean) {
        binding.actionButton.isVisible = value
    }

    /**
     * The lambda is wrapped in a View.OnClickListener; passing null removes the current listener.
     */
    public fun setOnActionButtonClickListener(listener: ((View) -> Unit)?) {
        binding.actionButton.setOnClickListener(listener?.let { View.OnClickListener { view -> it(view) } })
    }

    public fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        binding.editText.setOnEditorActionListener(listener)
    }

    public fun setSelection(value: Int) {
        with(binding.editText) { setSelection(value) }
    }

    /**
     * Only the EditText and the action button change; the layout's own enabled flag and
     * phoneIndicator are left as they are, and isEnabled reports the EditText's state.
     */
    public override fun setEnabled(enabled: Boolean) {
        binding.editText.isEnabled = enabled
        binding.actionButton.isEnabled = enabled
    }

    @Suppress("Unused")
    public fun setOnCountryClickListener(clickListener: ((View) -> Unit)?) {
        binding.phoneIndicator.setOnClickListener(clickListener?.let { View.OnClickListener { view -> it(view) } })
    }

    public fun setText(text: CharSequence?) {
        with(binding.editText) { setText(text) }
    }

    /**
     * Each call adds one more watcher that forwards only afterTextChanged; nothing here removes
     * it, and the TextWatcher is returned.
     */
    public fun doAfterTextChanged(function: (Editable?) -> Unit) = with(binding.editText) {
        object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) = function(editable)

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        }.also { addTextChangedListener(it) }
    }

    companion object {
        /**
         * Fields without the end-icon attribute show no end icon and count as having none in the
         * padding logic.
         */
        const val DEFAULT_MODE = TextInputLayout.END_ICON_NONE
    }
    //endregion
}
