package com.briraren.app.ui.presentation.presenter

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/**
 * Maps device orientation to a Surface rotation and pushes it into the presenter's use cases.
 */
class OrientationListener(
    val presenter: BasePicturePresenter<*, *>,
    context: Context
) : OrientationEventListener(context) {

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            // Unknown orientation. Nothing to do.
            return
        }

        // 90-degree buckets centred on 0, 90, 180 and 270, in the opposite direction. For example,
        // 100 gives ROTATION_270 and 350 gives ROTATION_0.
        val surfaceRotation = when (orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }

        // Stored even when no use case is bound yet.
        presenter.targetRotation = surfaceRotation

        // Notify ImageAnalysis and ImageCapture of the new rotation
        // The use cases' public setter updates the attached camera's output rotation (and, for
        // the capture, turns its crop aspect ratio with it).
        presenter.imageAnalysis?.let { imageAnalysis ->
            imageAnalysis.targetRotation = surfaceRotation
        }

        presenter.imageCapture?.let { imgCapture ->
            imgCapture.targetRotation = surfaceRotation
        }
    }
}
