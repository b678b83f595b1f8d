/*
 * Drives a CameraX picture screen for a fragment: it asks for the camera permission, binds a
 * preview and an image-capture use case to the fragment's lifecycle, and saves pictures to app
 * storage. Permission results arrive in onPermissionsResult, which stores the last camera status
 * and either shows a message or posts PicturePresenterRunnable to the preview view. startCamera
 * posts the same runnable when the permission is already held. bindCamera builds fresh use cases
 * from the shared lensFacing and flashMode fields, so the flash and lens toggles change those
 * fields and then rebind. The host must forward lifecycle calls: onCreate starts the camera,
 * onStart and onStop gate the orientation listener, and onResume restarts the camera or asks for
 * the permission again.
 */
package com.briraren.app.ui.presentation.presenter

import android.Manifest
import android.os.Bundle
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.isGranted
import com.fondesa.kpermissions.request.PermissionRequest
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import app.ui.clicks.PicturePresenterRunnable
import java.io.File

abstract class BasePicturePresenter<P, V>(
    provider: P,
    view: V,
    val fragment: Fragment
) : BasePresenter<P, V>(provider, view), ITakePicturePresenter, PermissionRequest.Listener
    where P : Base.IDataProvider, P : ITakePictureDataProvider, V : Base.IView, V : ITakePictureViewProxy {

    // Null until bindCamera's listener has run once; onCameraStarted does nothing while it is
    // null, and OrientationListener updates its rotation once it is set.
    var imageCapture: ImageCapture? = null
    var imageAnalysis: ImageAnalysis? = null
    // Written by OrientationListener as a Surface rotation constant; bindCamera uses the display's
    // rotation instead.
    var targetRotation = 0
    // When true, onResume leaves the camera alone; the flag stays set until the next onPause
    // clears it.
    var skipNextResume = false
    // Last camera status seen by onPermissionsResult, kept so onResume can replay a denial instead
    // of asking again.
    var permissionStatus: PermissionStatus? = null

    //Camera vars
    var camera: Camera? = null
    // Read by bindCamera's selector and by onCameraStarted to mirror front-lens pictures;
    // onCameraStopped flips it.
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    var flashMode = ImageCapture.FLASH_MODE_OFF
    val orientationEventListener by lazy { OrientationListener(this, context) }

    // Built from the activity found through the view's context; the !! throws if the view does not
    // sit inside an AppCompatActivity.
    val cameraRequest by lazy {
        activity!!.permissionsBuilder(Manifest.permission.CAMERA).build()
    }

    // Touching cameraRequest here forces the lazy build during construction, so the activity must
    // already be reachable; this presenter then receives every result of the request.
    init {
        cameraRequest.addListener(this)
    }

    val previewView: PreviewView
        get() = view.previewView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        VLog.info("creating view")
        startCamera()
    }

    override fun onPause() {
        super.onPause()
        if (skipNextResume) {
            skipNextResume = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (skipNextResume.not()) {
            // With no bound camera and no permission, a stored status is replayed, so a permanent
            // denial shows its message again rather than prompting; with nothing stored,
            // startCamera sends the request.
            if (camera == null && !hasCameraPermission()) {
                permissionStatus?.let {
                    onPermissionsResult(listOf(it))
                } ?: startCamera()
            } else {
                startCamera()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The orientation listener only runs between onStart and onStop.
        orientationEventListener.enable()
    }

    override fun onStop() {
        super.onStop()
        orientationEventListener.disable()
    }

    // Takes a picture, but only with the permission and a bound imageCapture; otherwise it returns
    // without doing anything.
    override fun onCameraStarted() {
        if (!hasCameraPermission()) return
        val capture = imageCapture ?: return
        // Each capture writes to filesDir under the provider's name, so a repeated name overwrites
        // the earlier file.
        val file = File(
            context.filesDir,
            dataProvider.getPictureFileName()
        )

        val takePicMetadata = ImageCapture.Metadata().apply {
            // Front-lens pictures are flagged to be saved mirrored left to right.
            isReversedHorizontal = (lensFacing == CameraSelector.LENS_FACING_FRONT)
        }

        val outputFileOption =
            ImageCapture.OutputFileOptions.Builder(file).setMetadata(takePicMetadata).build()
        // The result arrives on the main executor. onImageSaved posts to the UI thread and is
        // dropped if the activity is gone. Errors are only recorded.
        capture.takePicture(
            outputFileOption,
            ContextCompat.getMainExecutor(context), object :
                ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    VLog.info("onImageSaved $outputFileResults")
                    activity?.runOnUiThread {
                        // A retake may rewrite the same path: the cached picture is dropped first.
                        dataProvider.invalidatePicture(file)
                        onPictureSaved(file)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    CrashlyticsUtil.recordException(
                        Exception(
                            "Unable to save the picture",
                            exception
                        )
                    )
                }
            })
    }

    fun startCamera() {
        if (!hasCameraPermission()) {
            cameraRequest.send()
        } else {
            VLog.info("starting camera because we already have the permission")
            // View.post runs the runnable on the UI thread once the view's message queue reaches
            // it; the second argument is 0 here and 1 after a grant.
            previewView.post(PicturePresenterRunnable(this, 0))
        }
    }

    override fun onCaptureRequested() {
        VLog.info("Toggle Flash")
        // Cycles OFF to ON, and ON or AUTO to OFF; any other value is kept.
        flashMode = when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_OFF
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_OFF
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            else -> flashMode
        }
        // Here the flash mode reaches the camera only through ImageCapture.Builder, so the use
        // cases are rebuilt and rebound.
        bindCamera()
    }

    fun hasCameraPermission(): Boolean {
        // Checks the current status without prompting; true only when every permission in the
        // request is granted.
        return cameraRequest.checkStatus().allGranted()
    }

    fun bindCamera() {
        // Without the permission this only sends the request; the grant path later posts the
        // start.
        if (!hasCameraPermission()) {
            cameraRequest.send()
            return
        }
        val cameraPreviewView = previewView
        // Returns when the preview view has no display yet, for example before it is attached, so
        // nothing is bound.
        val rotation = cameraPreviewView.display?.rotation ?: return

        ProcessCameraProvider.getInstance(context).apply {
            // The listener runs once the provider future has completed, so get() returns without
            // blocking, and the fields below are written on the main thread.
            addListener({
                val cameraProvider = get()
                val builder = Preview.Builder()

                builder.apply {
                    setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    setTargetRotation(rotation)
                    setDefaultResolution(android.util.Size(480, 640))
                }

                val preview = builder.build()

                val imageCaptureBuilder = ImageCapture.Builder()
                val imageAnalysisBuilder = ImageAnalysis.Builder()

                imageCaptureBuilder.apply {
                    setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    setTargetRotation(rotation)
                    setFlashMode(flashMode)
                }

                imageAnalysisBuilder.apply {
                    setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    setTargetRotation(rotation)
                    setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                }

                // Replaces the previous use cases, so onCameraStarted and OrientationListener act
                // on the new ones.
                imageCapture = imageCaptureBuilder.build()
                imageAnalysis = imageAnalysisBuilder.build()

                val cameraSelector = CameraSelector.Builder()
                cameraSelector.requireLensFacing(lensFacing)

                try {
                    // Releasing the old use cases first lets the new ones, with a changed lens or
                    // flash, bind in their place.
                    cameraProvider.unbindAll()
                    camera = cameraProvider.bindToLifecycle(
                        fragment as LifecycleOwner,
                        cameraSelector.build(),
                        imageCapture,
                        preview
                    )
                    // The surface is attached only after binding succeeds; a failed bind leaves
                    // the preview without one.
                    preview.setSurfaceProvider(cameraPreviewView.surfaceProvider)
                } catch (ex: Exception) {
                    // A failed bind, for example when the selected lens is missing, clears camera,
                    // so the next onResume treats the screen as unbound.
                    camera = null
                    VLog.warn("Unable to bind camera use cases")
                    CrashlyticsUtil.recordException(Exception("Unable to bind the camera", ex))
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    override fun onCameraStopped() {
        VLog.info("changing Lens")
        // Flips between the back and front lens, then rebinds; any other lens value is kept.
        lensFacing = when (lensFacing) {
            CameraSelector.LENS_FACING_BACK -> CameraSelector.LENS_FACING_FRONT
            CameraSelector.LENS_FACING_FRONT -> CameraSelector.LENS_FACING_BACK
            else -> lensFacing
        }
        bindCamera()
    }

    override fun onPermissionsResult(result: List<PermissionStatus>) {
        // Only the CAMERA entry is read, and it is stored before it is acted on. The three checks
        // match distinct status types, so at most one acts; any other status is only stored.
        result.firstOrNull { it.permission == Manifest.permission.CAMERA }?.let { camera ->
            permissionStatus = camera
            (camera as? PermissionStatus.Denied.Permanently)?.let {
                VLog.info("Camera permission has been permanently denied!")
                onPictureResult(
                    context.getString(R.string.camera_required_message),
                    true
                )
            } ?: (camera as? PermissionStatus.Denied.ShouldShowRationale)?.let {
                VLog.warn("Unable to start camera because permission was refused once!")
                onPictureResult(
                    context.getString(R.string.camera_request_message),
                    false
                )
            } ?: camera.takeIf { it.isGranted() }?.let {
                VLog.info("starting camera following permission granted event")
                // Posts the same start as startCamera, with 1 as the second argument.
                previewView.post(PicturePresenterRunnable(this, 1))
            }
        }
    }

    /** Opens the app's system settings, where a permanently refused camera permission is given. */
    fun openPermissionSettings() {
        // Does nothing when no activity is found from the context.
        activity?.startActivity(AndroidUtil.getAppSettingsIntent())
    }

    abstract fun onPictureSaved(file: File)

    // True only while flashMode is ON; AUTO counts as false.
    override fun isCapturing(): Boolean {
        return flashMode == ImageCapture.FLASH_MODE_ON
    }
}
