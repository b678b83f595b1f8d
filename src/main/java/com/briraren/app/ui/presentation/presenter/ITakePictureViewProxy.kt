/*
 * Gives a presenter the camera preview surface and a way to report a failed capture.
 */
package com.briraren.app.ui.presentation.presenter

import androidx.camera.view.PreviewView

interface ITakePictureViewProxy {
    val previewView: PreviewView

    fun showCaptureError()
}
