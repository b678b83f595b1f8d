/*
 * Drives the lost-item camera screen: it syncs the shared view model with the current job, reacts
 * to camera results, and after a save either returns to the caller or moves on to the note screen.
 * A non-null lostItem argument means an existing item is being edited, and null means a new one is
 * being created. That choice decides both the back-press cleanup and where a saved picture leads.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import kotlinx.coroutines.CoroutineScope
import org.joda.time.DateTime
import java.io.File

class LostItemTakePicturePresenter(
    idataProvider: LostItemTakePictureDef.IDataProvider, iview: LostItemTakePictureDef.IView,
    fragment: Fragment, override val viewModel: LostItemViewModel, val jobId: String, val lostItem: FoundItem?
) : BasePicturePresenter<LostItemTakePictureDef.IDataProvider, LostItemTakePictureDef.IView>(
        idataProvider, iview, fragment
    ), LostItemTakePictureDef.IPresenter {

    /**
     * Tied to the view model's scope, so launched work outlives the fragment's view and is
     * cancelled when the view model is cleared.
     */
    override var coroutineScope: CoroutineScope = viewModel.viewModelScope

    init {
        // Switching to another job drops the item left from the previous one, so the data provider
        // does not reuse its picture name.
        if (viewModel.jobId != jobId) {
            viewModel.lostItem = null
            viewModel.jobId = jobId
        }
    }

    override fun onPictureResult(message: String, showSettings: Boolean) {
        // With showSettings, the action opens the app's settings page. Otherwise it restarts the
        // camera so the user can retry.
        view.showMessage(message, if (showSettings) {
            { activity?.startActivity(AndroidUtil.getAppSettingsIntent()) }
        } else {
            { startCamera() }
        })
    }

    override fun handlesBackPress(): Boolean {
        // Discards an unsaved new item on back, but keeps an item that is being edited. Returning
        // false leaves the press unconsumed.
        if (lostItem == null) viewModel.lostItem = null
        return false
    }

    override fun onPictureSaved(picture: File) {
        VLog.error("Picture has been saved to $picture")
        // An existing item is kept, and the data provider reuses its file name, so a retake saves
        // under the same name instead of creating a new item.
        if (viewModel.lostItem == null) viewModel.lostItem = FoundItem(
            DateTime(), null, null, picture.absolutePath
        )
        if (lostItem != null) {
            activity?.onBackPressed()
        } else {
            // Passes null for lostItem. The newly created item stays in the shared view model.
            navigate(LostItemTakePictureFragmentDirections.ActionLostItemTakePictureToLostItemNote(jobId, null))
        }
    }
}
