/*
 * Closes the dialog and then passes the issue choice fixed at construction to the presenter,
 * ignoring which button was pressed.
 */
package app.reportissue.dialog

import android.content.DialogInterface
import com.briraren.app.core.model.ReportIssueChoice
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssuePresenter

class ReportIssueClickListener(
    private val presenter: ReportJobIssuePresenter,
    private val issueChoice: ReportIssueChoice
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, where: Int) {
        // A null dialog throws here, so the presenter is not called.
        dialogInterface!!.dismiss()
        presenter.handleChoice(issueChoice)
    }
}
