/*
 * Contract of the report-job-issue screen: the data provider runs cancelJob and reports back to
 * the presenter. The presenter also takes the chosen issue and closes the screen, and the view
 * shows loading and messages.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import com.briraren.app.core.model.ReportIssueChoice
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface ReportJobIssueDef {

    interface IDataProvider : Base.IDataProvider {

        fun cancelJob()
    }

    interface IView : Base.IView {

        fun setLoading(isLoading: Boolean)

        fun showMessage(message : String)
    }

    interface IPresenter : JetpackPresenter {

        fun onIssueChosen(choice: ReportIssueChoice)

        override val viewModel: ReportJobIssueViewModel

        fun close()

        fun onJobCancelled()

        fun onError(throwable : Throwable?)
    }

}
