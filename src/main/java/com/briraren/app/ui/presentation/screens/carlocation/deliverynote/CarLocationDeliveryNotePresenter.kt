/*
 * Presents the note dialog over the shared CarLocationViewModel. On creation it copies the stored
 * parkingNote into the view. Saving writes the edited text back before leaving, while closing
 * leaves without writing. Both exits hide the keyboard, then go back through the activity, and do
 * nothing more if the activity is gone.
 */
package com.briraren.app.ui.presentation.screens.carlocation.deliverynote

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel

@AnalyticsLoggerAnnotation(tag = "add_a_comment")
class CarLocationDeliveryNotePresenter(
    dataProvider: CarLocationDeliveryNoteDef.IDataProvider,
    view: CarLocationDeliveryNoteDef.IView,
    override val viewModel: CarLocationViewModel
) : BasePresenter<CarLocationDeliveryNoteDef.IDataProvider, CarLocationDeliveryNoteDef.IView>(
    dataProvider,
    view
), CarLocationDeliveryNoteDef.IPresenter {

    /**
     * Work launched here runs in the view model's scope, so destroying the dialog alone does not
     * cancel it.
     */
    override var coroutineScope = viewModel.viewModelScope

    /**
     * Casts to the concrete proxy because setNote is not on IView; any other IView implementation
     * would throw here.
     */
    init {
        (view as CarLocationDeliveryNoteViewProxy).setNote(viewModel.parkingNote)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forwards teardown so the proxy can unregister its layout listener.
        view.onDestroyView()
    }

    override fun close() {
        AndroidUtil.hideKeyboard(activity)
        activity?.onBackPressed()
    }

    override fun saveNote(note: String?) {
        viewModel.parkingNote = note
        AndroidUtil.hideKeyboard(activity)
        activity?.onBackPressed()
    }
}
