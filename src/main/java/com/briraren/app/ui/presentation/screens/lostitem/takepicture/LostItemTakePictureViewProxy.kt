/*
 * Binds the camera screen's layout to its presenter. Toolbar menu clicks and the three camera
 * buttons go to listeners that hold this proxy, the camera view is exposed as the preview, and
 * messages appear in a snackbar container with a tap action.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import androidx.camera.view.PreviewView
import com.briraren.app.databinding.FragmentLostItemTakePictureBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import app.ui.listeners2.ScreenEventListener
import lostitem.takepicture.click.LostItemTakePictureClickListener

class LostItemTakePictureViewProxy(
    val viewBinding : FragmentLostItemTakePictureBinding
): BaseViewProxy<LostItemTakePictureDef.IPresenter>(viewBinding), LostItemTakePictureDef.IView{

    init {
        viewBinding.run {
            matToolbar.setOnMenuItemClickListener(ScreenEventListener(this@LostItemTakePictureViewProxy))
            // 0 takes the picture, 1 flips the lens, 2 toggles the flash and shows its icon.
            takePhoto.setOnClickListener(LostItemTakePictureClickListener(this@LostItemTakePictureViewProxy, 0))
            flipImagebutton.setOnClickListener(LostItemTakePictureClickListener(this@LostItemTakePictureViewProxy, 1))
            flashImagebutton.setOnClickListener(LostItemTakePictureClickListener(this@LostItemTakePictureViewProxy, 2))
        }
    }

    /**
     * Supplies the binding's camera view as the PreviewView that the picture view contract
     * requires.
     */
    override val previewView: PreviewView
        get() = viewBinding.cameraView

    override fun showCaptureError() {
        viewBinding.flashImagebutton.setImageResource(
            if (presenter.isCapturing()) R.drawable.ic_kyc_flash_on else R.drawable.ic_kyc_flash_off
        )
    }
    override fun showMessage(message: String, action: () -> Unit) {
        // The action callback is forwarded unchanged, so tapping runs whatever the presenter
        // chose: the settings page or a camera restart.
        viewBinding.snackContainer.showMessage(message, true, false, action)
    }
}
