/*
 * Drives the checklist screen for one job. On creation it records the job id in the shared view
 * model, then either shows the job's checklist or leaves the screen. Saving copies the answers
 * onto the job's items and marks the checklist done. It then persists the job on the IO dispatcher
 * in viewModelScope.
 */
package com.briraren.app.ui.presentation.screens.checklist

import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.ui.presentation.presenter.BasePresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AnalyticsLoggerAnnotation(tag = "preparation_checklist")
class ChecklistPresenter(provider: ChecklistDef.IDataProvider, view: ChecklistDef.IView, override val viewModel: ChecklistViewModel, jobId: String) : BasePresenter<ChecklistDef.IDataProvider, ChecklistDef.IView>(provider, view), ChecklistDef.IPresenter {
	override var coroutineScope: CoroutineScope = viewModel.viewModelScope

	init {
		if (viewModel.jobId != jobId) viewModel.jobId = jobId
		val checklist = (viewModel.jobManager.findJob(viewModel.jobId) as? InterventionJobItem)?.checklist

		if (checklist != null) (view as ChecklistViewProxy).setItems(checklist)
		// This branch is also taken when the job is missing or is not an InterventionJobItem.
		if (checklist == null) activity?.onBackPressed()
	}

	override fun saveProgress(checklistProgress: Map<String, Boolean>) {
		(viewModel.jobManager.findJob(viewModel.jobId) as? InterventionJobItem)?.let {
			it.checklist.forEach { el ->
				val response = checklistProgress[el.id] ?: return@forEach
				el.answer = response
			}
			it.isChecklistDone = true
			viewModel.viewModelScope.launch(Dispatchers.IO) {
				viewModel.jobManager.updateJob(it)
			}
		}

		// Runs whether or not the job was found, without waiting for the update to finish.
		activity?.onBackPressed()
	}

	override fun close() {
		activity?.onBackPressed()
	}
}
