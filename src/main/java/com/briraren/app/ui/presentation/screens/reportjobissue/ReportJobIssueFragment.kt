/*
 * Builds the report-job-issue dialog: createPresenter binds the inflated view and wraps the
 * binding in a view proxy. It passes that proxy, a new data provider, the activity-shared view
 * model and the jobId argument to the presenter.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentReportJobIssueBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReportJobIssueFragment : BaseDialogFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_report_job_issue

    private val viewModel : ReportJobIssueViewModel by sharedViewModel()

    /**
     * Read lazily, so a missing or null jobId throws only when createPresenter first touches it.
     */
    private val navArgs: ReportJobIssueFragmentArgs by navArgs()

    override fun createPresenter(view: View): BasePresenter<*, *> {

        val dataProvider = ReportJobIssueDataProvider()

        val binding = FragmentReportJobIssueBinding.bind(view)

        val viewProxy = ReportJobIssueViewProxy(binding)

        return ReportJobIssuePresenter(dataProvider, viewProxy, viewModel, navArgs.jobId)
    }
}
