/*
 * Packs one of three deferred jobs into a single Runnable, chosen by which constructor is used:
 * reporting a capture error, making one upload attempt, or building and binding camera use cases.
 * Each constructor writes its inputs into the shared fields subject, number, related and extra,
 * and sets mode to record their layout. run() casts the fields back according to mode. The camera
 * job blocks on a provider future, configures the preview, capture and analysis use cases, binds
 * them, and records the outcome on the presenter.
 */
package app.capture

import android.net.ConnectivityManager
import android.util.Rational
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.`ImageCapture$3`
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageInputConfig
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.internal.IoConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.util.Preconditions
import app.callbacks.SwitchingCallback
import app.upload.UploadRetryTask
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.google.common.util.concurrent.ListenableFuture
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.presenter.BasePicturePresenter
import com.briraren.app.ui.presentation.presenter.ITakePictureViewProxy

class MultiTaskRunnable : Runnable {

    // Selects which task run() performs: 0 reports a capture error, 1 uploads, 2 binds the camera
    @JvmField val mode: Int
    /**
     * Holds the capture request, the uploader or the provider future, depending on mode.
     */
    @JvmField val subject: Any
    /**
     * Holds the error code, the attempt number or the preview rotation, depending on mode.
     */
    @JvmField val number: Int
    /**
     * Holds the message, the transport context or the presenter, depending on mode.
     */
    @JvmField val related: Any?
    @JvmField val extra: Any?

    constructor(request: ImageCapture.ImageCaptureRequest, errorCode: Int, message: String?, cause: Throwable?) {
        // In mode 0, run() rebuilds an ImageCaptureException from number, related and extra.
        this.mode = 0
        this.subject = request
        this.number = errorCode
        this.related = message
        this.extra = cause
    }

    /**
     * Mode 1 layout: the uploader, the transport context, the attempt number, and a callback that
     * run() invokes once the attempt is over.
     */
    constructor(upload: Uploader, transportContext: TransportContext, attemptNumber: Int, callback: Runnable) {
        this.mode = 1
        this.subject = upload
        this.related = transportContext
        this.number = attemptNumber
        this.extra = callback
    }

    /**
     * Mode 2 layout: a future yielding a ProcessCameraProvider, the presenter that receives the
     * use cases, the preview's rotation, and the PreviewView to render into.
     */
    constructor(mFuture: ListenableFuture<*>, mPresenter: BasePicturePresenter, rotation: Int, display: PreviewView) {
        this.mode = 2
        this.subject = mFuture
        this.related = mPresenter
        this.number = rotation
        this.extra = display
    }

    override fun run() {
        // Only the constructors set mode, to 0, 1 or 2, so the else branch is reached only for 2.
        when (mode) {
            0 -> {
                val request = subject as ImageCapture.ImageCaptureRequest
                val callback = request.e
                // The stored code, message and cause go into one exception, which is passed on
                // through the request's callback.
                val exception = ImageCaptureException(number, related as String?, extra as Throwable?)
                (callback as `ImageCapture$3`).`val$d`.b(exception)
            }
            1 -> {
                val t = subject as Uploader
                val campaign = related as TransportContext
                val count = number
                val ds = extra as Runnable
                try {
                    val eventStore = t.c
                    // This call happens before the connectivity check, so it is made whether or
                    // not a network is available.
                    t.f.c(SwitchingCallback(eventStore))
                    val activeNetwork = (t.a.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                    // A missing active network and a disconnected one are both treated as offline.
                    if (!(activeNetwork != null && activeNetwork.isConnected)) {
                        // Offline: instead of uploading now, an UploadRetryTask with the same
                        // context and attempt number is handed to t.f.c.
                        t.f.c(UploadRetryTask(t, campaign, count))
                    } else {
                        t.a(campaign, count)
                    }
                } catch (e: SynchronizationException) {
                    // On a SynchronizationException, the attempt number passed on is one higher.
                    // For example, attempt 2 becomes 3.
                    t.d.a(campaign, count + 1)
                } finally {
                    // The callback runs after success, after the offline path and after a
                    // SynchronizationException. Any other exception still propagates once the
                    // callback has run.
                    ds.run()
                }
            }
            else -> {
                val mFuture = subject as ListenableFuture<*>
                val mPresenter = related as BasePicturePresenter
                val rotation = number
                val cx = extra as PreviewView

                // Blocks until the future completes. If the future failed, get() throws and
                // nothing below runs.
                val mProvider = mFuture.get() as ProcessCameraProvider
                val bundle = MutableOptionsBundle.A()
                val builder = Preview.Builder(bundle)
                val aspectRatioOption = ImageOutputConfig.b
                val priority = Config.OptionPriority.OPTIONAL
                // Preview options are set at OPTIONAL priority: aspectRatioOption gets 0, and
                // rotationOption gets the rotation passed to the constructor.
                bundle.C(aspectRatioOption, priority, 0)
                val rotationOption = ImageOutputConfig.c
                bundle.C(rotationOption, priority, rotation)
                // aspectRatioOption was just set, so this check throws exactly when
                // ImageOutputConfig.d is also present.
                if (bundle.d(aspectRatioOption, null) != null && bundle.d(ImageOutputConfig.d, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                val mPreview = Preview(builder.c())
                val cameraSelectorBuilder = CameraSelector.Builder()
                cameraSelectorBuilder.b(mPresenter.lensFacing)
                val mCameraSelector = cameraSelectorBuilder.a()

                val captureBundle = MutableOptionsBundle.A()
                val captureBuilder = ImageCapture.Builder(captureBundle)
                val flashModeOption = ImageCaptureConfig.u
                // Capture uses the presenter's flashMode and its targetRotation, not the rotation
                // argument used for the preview.
                captureBundle.C(flashModeOption, priority, mPresenter.flashMode)
                captureBundle.C(ImageCaptureConfig.t, priority, 0)
                captureBundle.C(aspectRatioOption, priority, 0)
                captureBundle.C(rotationOption, priority, mPresenter.targetRotation)
                if (captureBundle.d(aspectRatioOption, null) != null && captureBundle.d(ImageOutputConfig.d, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                val bufferFormat = captureBundle.d(ImageCaptureConfig.x, null)
                // Input format: a value under x is copied, but only when w is unset. Otherwise it
                // is 35 when w is set and 256 when neither is set.
                if (bufferFormat != null) {
                    Preconditions.b(captureBundle.d(ImageCaptureConfig.w, null) == null, "Cannot set buffer format with CaptureProcessor defined.")
                    captureBundle.C(ImageInputConfig.a, priority, bufferFormat)
                } else if (captureBundle.d(ImageCaptureConfig.w, null) != null) {
                    captureBundle.C(ImageInputConfig.a, priority, 35)
                } else {
                    captureBundle.C(ImageInputConfig.a, priority, 256)
                }
                val mMainCamera = ImageCapture(captureBuilder.c())
                val targetResolutionOption = ImageOutputConfig.d
                val resolution = captureBundle.d(targetResolutionOption, null)
                // A value under targetResolutionOption sets mMainCamera.s to its width-to-height
                // ratio. For example, 1920x1080 gives Rational(1920, 1080).
                if (resolution != null) {
                    mMainCamera.s = Rational(resolution.width, resolution.height)
                }
                // The outstanding image count defaults to 2 when unset and must be at least 1.
                Preconditions.b(captureBundle.d(ImageCaptureConfig.y, 2) >= 1, "Maximum outstanding image count must be at least 1")
                Preconditions.f(captureBundle.d(IoConfig.n, CameraXExecutors.c()), "The IO executor can't be null")
                // A flash mode from the presenter other than 0, 1 or 2 throws here, before
                // anything is bound.
                if (captureBundle.b(flashModeOption)) {
                    val flashMode = captureBundle.a(flashModeOption) as Int
                    if (flashMode != 0 && flashMode != 1 && flashMode != 2) {
                        throw IllegalArgumentException("The flash mode is not allowed to set: $flashMode")
                    }
                }
                // Assigned before binding, so the presenter keeps this capture use case even if
                // binding fails.
                mPresenter.imageCapture = mMainCamera

                val analysisBundle = MutableOptionsBundle.A()
                val analysisBuilder = ImageAnalysis.Builder(analysisBundle)
                analysisBundle.C(aspectRatioOption, priority, 0)
                // Analysis gets the same aspect ratio value and presenter targetRotation as
                // capture.
                analysisBundle.C(rotationOption, priority, mPresenter.targetRotation)
                if (analysisBundle.d(aspectRatioOption, null) != null && analysisBundle.d(targetResolutionOption, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                mPresenter.imageAnalysis = ImageAnalysis(analysisBuilder.c())
                mProvider.b()
                try {
                    // Binds preview, capture and analysis to the presenter's fragment through the
                    // chosen selector, and stores the returned camera on the presenter.
                    mPresenter.camera = mProvider.a(mPresenter.fragment, mCameraSelector, mPreview, mPresenter.imageCapture, mPresenter.imageAnalysis)
                    // PERFORMANCE mode and the surface provider are set only after binding
                    // succeeds.
                    cx.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE)
                    mPreview.A(cx.surfaceProvider)
                    mPresenter.skipNextResume = true
                } catch (e: Exception) {
                    VLog.Companion.error("Use case binding failed", e)
                    mPresenter.skipNextResume = false
                }
                (mPresenter.view as ITakePictureViewProxy).showCaptureError()
            }
        }
    }
}
