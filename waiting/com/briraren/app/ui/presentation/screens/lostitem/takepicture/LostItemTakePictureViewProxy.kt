package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import androidx.camera.view.PreviewView
import com.briraren.app.databinding.FragmentLostItemTakePictureBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class LostItemTakePictureViewProxy(
    val viewBinding : FragmentLostItemTakePictureBinding
): BaseViewProxy<LostItemTakePictureDef.IPresenter>(viewBinding), LostItemTakePictureDef.IView{

    init {
        viewBinding.run {
            // The lambdas look up presenter only when a click happens.
            matToolbar.setOnMenuItemClickListener { presenter.onMenuItemClick(it) }
            takePhoto.setOnClickListener { presenter.takePicture() }
            flipImagebutton.setOnClickListener { presenter.flipCamera() }
            flashImagebutton.setOnClickListener { presenter.toggleFlash() }
        }
    }

    override fun getPreviewView(): PreviewView = viewBinding.cameraView

    override fun showCaptureError() {
        viewBinding.flashImagebutton.setImageResource(
            if (presenter.isCapturing()) R.drawable.ic_kyc_flash_on else R.drawable.ic_kyc_flash_off
        )
    }
    override fun showMessage(message: String, action: () -> Unit) {
        // The action either retries the camera or opens app settings, as chosen in
        // onPermissionError.
        viewBinding.snackContainer.showMessage(message, withProgressBar = true, inError = false, onClick = action)
    }
}
