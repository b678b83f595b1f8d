package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import com.briraren.app.ui.presentation.presenter.BasePictureDataProvider
import java.util.UUID

class LostItemTakePictureDataProvider :
    BasePictureDataProvider<LostItemTakePictureDef.IPresenter>(), LostItemTakePictureDef.IDataProvider {

    // Reuses the file name of the item's existing picture, otherwise builds a new one for the job
    override fun getPictureFileName(): String {
        // For example, an imagePath of "/files/job1_abc_lostItem.jpg" gives
        // "job1_abc_lostItem.jpg", so the new picture overwrites the old file.
        return presenter.viewModel.lostItem?.imagePath?.split("/")?.last() ?: "${presenter.viewModel.jobId}_${UUID.randomUUID()}_lostItem.jpg"
    }
}
