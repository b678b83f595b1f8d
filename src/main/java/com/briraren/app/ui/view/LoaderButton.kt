package com.briraren.app.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.briraren.app.R.styleable
import com.briraren.app.ui.util.VirtuoEmphasizeText
import com.virtuo.preparators.R

/**
 * A view that can be used as a button with an overridable callback
 * to fetch the text.
 */
class LoaderButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private lateinit var confirmButton: AppCompatButton
    private lateinit var buttonTextView: TextView
    private var loaderButtonCallback: LoaderButtonCallback? = null

    init {
        val array = context.obtainStyledAttributes(attrs, styleable.LoaderButton)
        // Index 0 of the LoaderButton styleable can swap in another layout. Any layout used must
        // contain confirm_button and button_textview, or construction fails.
        val layoutId = array.getResourceId(0, R.layout.view_loader_button)
        // Recycled before inflating, because only the resource id is needed from the attributes.
        array.recycle()
        LayoutInflater.from(context).inflate(layoutId, this, true)
        confirmButton = findViewById<AppCompatButton>(R.id.confirm_button)!!
        buttonTextView = findViewById<TextView>(R.id.button_textview)!!
    }

    /**
     * Returns the confirmButton used inside this view
     */
    fun getButton(): Button {
        return confirmButton
    }

    /**
     * Displays the text on this button. A text containing a '*' is
     * rendered with [VirtuoEmphasizeText].
     */
    fun setButtonText(text: String?) {
        // A null or empty text leaves the current text and typeface unchanged.
        if (!TextUtils.isEmpty(text)) {

            // The !! cannot throw here, because isEmpty already rejected null.
            if (text!!.contains("*")) {
                val emphasizeText = VirtuoEmphasizeText.create(buttonTextView.context)
                emphasizeText.applyText(text)
                emphasizeText.regularFont = ResourcesCompat.getFont(emphasizeText.context, R.font.regular)
                emphasizeText.mediumFont = ResourcesCompat.getFont(emphasizeText.context, R.font.medium)
                emphasizeText.attachTo(buttonTextView)
            } else {
                buttonTextView.text = text
                // Plain text uses the same medium font as the loading text.
                buttonTextView.typeface = ResourcesCompat.getFont(context, R.font.medium)
            }
        }
    }

    /**
     * Setters
     */
    fun setButtonTextColor(@ColorInt color: Int) {
        buttonTextView.setTextColor(color)
    }

    fun setLoaderButtonCallback(loaderButtonCallback: LoaderButtonCallback) {
        this.loaderButtonCallback = loaderButtonCallback
    }

    /**
     * Shows the loading text and disables the button, or restores the
     * text from the callback and enables the button.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            buttonTextView.setText(R.string.loading)
            buttonTextView.typeface = ResourcesCompat.getFont(context, R.font.medium)
            // Taps are ignored until setLoading(false) enables the button again.
            confirmButton.isEnabled = false
        } else {
            // getText() is called twice, so it must return the same value both times. With no
            // callback set, the loading text stays but the button is still re-enabled.
            if (loaderButtonCallback?.getText() == null) {
                loaderButtonCallback?.onEmptyText()
            } else {
                setButtonText(loaderButtonCallback?.getText())
            }
            confirmButton.isEnabled = true
        }
    }

    /**
     * Interface to handle the associated button changes and
     * manipulate composite button status changes.
     */
    interface LoaderButtonCallback {
        fun getText(): String?
        fun onEmptyText()
    }
}
