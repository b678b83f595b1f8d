/*
 * Tints each non-null compound drawable of the edit text tradewind while focused and grey
 * otherwise; the view argument is ignored, so the colour follows the stored edit text.
 */
package app.ui.listeners

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.briraren.app.ui.view.VirtuoEditText
import com.virtuo.preparators.R

class EditTextFocusListener(
    private val editText: VirtuoEditText,
    private val context: Context
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, isFocus: Boolean) {
        editText.compoundDrawables.filterNotNull().forEach {
            it.setTint(
                ContextCompat.getColor(
                    context,
                    if (isFocus) R.color.tradewind else R.color.grey
                )
            )
        }
    }
}
