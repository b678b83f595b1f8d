package com.briraren.app.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.ImageCapture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

/**
 * Stand-in for the camera device behind CameraX's ImageCapture: Robolectric's camera service has no
 * camera that produces frames, so a capture writes a small JPEG to the file the caller asked for and
 * reports it saved on the caller's executor, as a bound camera does. Everything else of CameraX runs.
 */
@Implements(ImageCapture::class)
class CameraShutter {
    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        val file = options.file!!
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
    }
}
