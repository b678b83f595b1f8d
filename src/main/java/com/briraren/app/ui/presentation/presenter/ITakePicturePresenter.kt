/*
 * Declares what a picture-taking screen reports to its presenter: camera lifecycle, capture
 * requests, capture results and capture state.
 */
package com.briraren.app.ui.presentation.presenter

interface ITakePicturePresenter {

    fun onCameraStarted()

    fun onCameraStopped()

    fun onCaptureRequested()

    fun onPictureResult(cacheFilePath: String, isRotated: Boolean)

    fun isCapturing(): Boolean
}
