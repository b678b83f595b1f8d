/*
 * Hosts the checklist dialog. It builds a presenter from a new data provider, a view proxy bound
 * to the inflated layout, the activity-shared view model and the jobId navigation argument.
 */
package com.briraren.app.ui.presentation.screens.checklist

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentChecklistBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChecklistFragment: BaseDialogFragment() {
	override val layoutId: Int = R.layout.fragment_checklist

	/**
	 * Scoped to the activity, so the job id it holds outlives this dialog.
	 */
	val viewModel by sharedViewModel<ChecklistViewModel>()
	val navArgs: ChecklistFragmentArgs by navArgs()

	override fun createPresenter(view: View): BasePresenter<*, *> {
		return ChecklistPresenter(ChecklistDataProvider(), ChecklistViewProxy(FragmentChecklistBinding.bind(view)), viewModel, navArgs.jobId)
	}
}
