package com.briraren.app.ui.presentation.presenter

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.utils.CameraOrientationUtil
import androidx.camera.core.internal.utils.ImageUtil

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
        presenter.imageAnalysis?.let { imageAnalysis ->
            if (imageAnalysis.v(surfaceRotation)) {
                val attachedCamera: CameraInternal? = imageAnalysis.a()
                if (attachedCamera != null) {
                    imageAnalysis.l.a = imageAnalysis.g(attachedCamera)
                }
            }
        }

        presenter.imageCapture?.let { imgCapture ->
            val cameraRelativeTargetRotation =
                imgCapture.h()

            val outputRotationDegrees = CameraOrientationUtil.b(surfaceRotation)

            if (imgCapture.v(surfaceRotation) && imgCapture.s != null) {
                val sourceRotationDegrees =
                    CameraOrientationUtil.b(cameraRelativeTargetRotation)

                // Absolute difference, so 90 and 270 both give 180 whichever comes first.
                val relativeRotationDegrees =
                    Math.abs(outputRotationDegrees - sourceRotationDegrees)
                imgCapture.s = ImageUtil.a(
                    relativeRotationDegrees,
                    imgCapture.s
                )
            }
        }
    }
}
