/*
 * Turns a dialog button click into either a message template callback or a profile logout, chosen
 * by an action code fixed at construction.
 */
package dialogs

import android.content.DialogInterface

import com.briraren.app.ui.presentation.screens.profile.ProfilePresenter
import com.leanplum.ActionContext
import com.leanplum.messagetemplates.actions.AlertMessage
import com.leanplum.messagetemplates.actions.ConfirmMessage

class DialogClickListener : DialogInterface.OnClickListener {

    val target: Any
    val action: Int

    constructor(target: ProfilePresenter) {
        action = 3
        this.target = target
    }

    /**
     * Action should be 0 to 2; any other value reaches the ProfilePresenter cast and throws.
     */
    constructor(target: ActionContext,
                action: Int) {
        this.action = action
        this.target = target
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                AlertMessage.a(target as ActionContext, dialog, which)
            }

            1 -> {
                ConfirmMessage.b(target as ActionContext, dialog, which)
            }

            2 -> {
                ConfirmMessage.a(target as ActionContext, dialog, which)
            }

            else -> {
                // Code 3 and anything above 2 end here: dismiss, log the logout reason, then log
                // out through the data provider.
                with(target as ProfilePresenter) {
                    dialog.dismiss()
                    analyticsManager.value.logout2("user_initiated")
                    dataProvider.logout()
                }
            }
        }
    }


}
