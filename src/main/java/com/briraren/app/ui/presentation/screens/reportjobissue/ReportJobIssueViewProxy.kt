/*
 * Renders the issue screen from a view binding: it builds one clickable row per choice, toggles a
 * loading overlay and shows messages in a snackbar container. User input goes back only through
 * the presenter: the toolbar menu closes the screen and a row tap calls onIssueChosen.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import android.view.LayoutInflater
import android.view.View
import com.briraren.app.core.model.ReportIssueChoice
import com.briraren.app.databinding.FragmentReportJobIssueBinding
import com.briraren.app.databinding.ItemReportIssueJobBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class ReportJobIssueViewProxy(
    private val binding: FragmentReportJobIssueBinding
) : BaseViewProxy<ReportJobIssueDef.IPresenter>(binding), ReportJobIssueDef.IView {

    init {
        binding.toolbar.setOnMenuItemClickListener {
            // Any menu item closes the screen; returning true marks the click as consumed. Nothing
            // happens if no presenter is attached yet.
            presenter?.close()
            true
        }
    }

    override fun setLoading(isLoading: Boolean) {
        binding.loadingGroup.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun showChoices(choices: List<ReportIssueChoice>) {
        // Clearing first means repeated calls replace the rows instead of adding to them.
        binding.linearLayout.removeAllViews()

        val inflater = LayoutInflater.from(context)
        choices.forEach { choice ->
            val view = inflater.inflate(R.layout.item_report_issue_job, binding.linearLayout, false)
            binding.linearLayout.addView(view)
            val itemBinding = ItemReportIssueJobBinding.bind(view)

            // These when expressions must be exhaustive, so a new ReportIssueChoice constant won't
            // compile until it has both a label and an icon.
            itemBinding.issueText.setText(when (choice) {
                ReportIssueChoice.MISSING_CAR -> R.string.report_problem_missing_car_cta
                ReportIssueChoice.CAR_TOO_DAMAGED -> R.string.report_problem_car_too_damaged
                ReportIssueChoice.CANCEL_JOB -> R.string.report_problem_cancel_job_cta
                ReportIssueChoice.CALL_SUPPORT -> R.string.report_problem_call_support_cta
            })
            itemBinding.issueIcon.setImageResource(when (choice) {
                ReportIssueChoice.MISSING_CAR -> R.drawable.ic_report_missing_car
                ReportIssueChoice.CAR_TOO_DAMAGED -> R.drawable.ic_report_car_too_damaged
                ReportIssueChoice.CANCEL_JOB -> R.drawable.ic_report_cancel_job
                ReportIssueChoice.CALL_SUPPORT -> R.drawable.ic_report_call_support
            })

            // Each listener captures its own choice, so a tap reports the row that was tapped.
            itemBinding.root.setOnClickListener { presenter?.onIssueChosen(choice) }
        }
    }

    override fun showMessage(message: String) {
        binding.snackContainer.showMessage(message, true, true)
    }
}
