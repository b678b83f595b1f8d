/*
 * On click, runs the supplied action first, then removes the snack text view from the snack view
 * and cancels that snack's pending dismiss.
 */
package app.ui.listeners

import android.view.View
import com.briraren.app.databinding.BlueSnackMessageBinding
import com.briraren.app.ui.view.MessageSnackView

class SnackDismissListener(
    private val action: () -> Unit,
    private val snackView: MessageSnackView,
    private val snack: BlueSnackMessageBinding
) : View.OnClickListener {

    override fun onClick(view: View?) {
        action()
        snackView.removeView(snack.text)
        snackView.cancelDismiss(snack)
    }
}
