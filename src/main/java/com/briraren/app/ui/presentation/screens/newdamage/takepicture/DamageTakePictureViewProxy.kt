/*
 * Binds the photo screen's layout to the presenter: the toolbar and the three camera buttons
 * forward clicks through listeners that hold this proxy, errors appear in the snack container, and
 * the camera view serves as the preview.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import androidx.camera.view.PreviewView
import com.briraren.app.databinding.FragmentDamageTakePictureBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import app.ui.listeners2.ScreenEventListener
import newdamage.takepicture.click.DamageTakePictureClickListener

class DamageTakePictureViewProxy(
    val binding: FragmentDamageTakePictureBinding
) : BaseViewProxy<DamageTakePictureDef.IPresenter>(binding), DamageTakePictureDef.IView {

    init {
        binding.matToolbar.setOnMenuItemClickListener(ScreenEventListener(this))
        // 0 takes the picture, 1 flips the lens, 2 toggles the flash and shows its icon.
        binding.takePhoto.setOnClickListener(DamageTakePictureClickListener(this, 0))
        binding.flipImagebutton.setOnClickListener(DamageTakePictureClickListener(this, 1))
        binding.flashImagebutton.setOnClickListener(DamageTakePictureClickListener(this, 2))
    }

    override fun showSnackMessage(msg: String, onRetry: () -> Unit) {
        // show error message with an action
        binding.snackContainer.showMessage(msg, true, false, onRetry)
    }

    /**
     * Sets the flash icon from presenter.isCapturing(): flash-on while capturing, flash-off
     * otherwise.
     */
    override fun showCaptureError() {
        if (presenter.isCapturing()) {
            binding.flashImagebutton.setImageResource(R.drawable.ic_kyc_flash_on)
        } else {
            binding.flashImagebutton.setImageResource(R.drawable.ic_kyc_flash_off)
        }
    }

    /**
     * Exposes the layout's camera view as the preview surface that the take-picture view contract
     * requires.
     */
    override val previewView: PreviewView
        get() = binding.cameraView  // PreviewView
}
