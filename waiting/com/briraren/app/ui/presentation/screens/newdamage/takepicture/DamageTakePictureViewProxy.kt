package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import androidx.camera.view.PreviewView
import com.briraren.app.databinding.FragmentDamageTakePictureBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class DamageTakePictureViewProxy(
    val binding: FragmentDamageTakePictureBinding
) : BaseViewProxy<DamageTakePictureDef.IPresenter>(binding), DamageTakePictureDef.IView {

    /**
     * Every control only forwards to the presenter; this proxy holds no capture state.
     */
    init {
        binding.matToolbar.setOnMenuItemClickListener { item -> presenter.onMenuItemClick(item) }
        binding.takePhoto.setOnClickListener { presenter.takePicture() }
        binding.flipImagebutton.setOnClickListener { presenter.flipCamera() }
        binding.flashImagebutton.setOnClickListener { presenter.toggleFlash() }
    }

    override fun showSnackMessage(msg: String, onRetry: () -> Unit) {
        // show error message with an action
        binding.snackContainer.showMessage(msg, true, false, onRetry)
    }

    override fun showCaptureError() {
        if (presenter.isCapturing()) {
            // Shows the flash-on icon while presenter.isCapturing() is true and the flash-off icon
            // otherwise.
            binding.flashImagebutton.setImageResource(R.drawable.ic_kyc_flash_on)
        } else {
            binding.flashImagebutton.setImageResource(R.drawable.ic_kyc_flash_off)
        }
    }

    override val previewView: PreviewView
        get() = binding.cameraView  // PreviewView
}
