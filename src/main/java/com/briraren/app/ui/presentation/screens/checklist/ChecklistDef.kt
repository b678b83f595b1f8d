package com.briraren.app.ui.presentation.screens.checklist

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface ChecklistDef {

	interface IView : Base.IView
	interface IDataProvider : Base.IDataProvider
	interface IPresenter : JetpackPresenter {
		/**
		 * Save the progress of the checklist.
		 *
		 * @param checklistProgress the answers for the checklist formatted as
		 * Map<checklistItemId, answer>
		 */
		fun saveProgress(checklistProgress: Map<String, Boolean>)

		/** Close the screen. */
		fun close()
	}
}
