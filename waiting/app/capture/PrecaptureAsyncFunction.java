/*
 * Implements two steps of taking a picture as future transforms that share one TakePictureState.
 * Mode 0 stores the incoming CameraCaptureResult, may fire an AF trigger, then returns a future
 * for opening the torch, for an AE precapture, or for nothing. The other mode turns flags in that
 * state into a future of a Boolean check. Flag d is set only by mode 0 here, so it counts only if
 * mode 0 ran first.
 */
package app.capture;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCapture$7;
import androidx.camera.core.Logger;
import androidx.camera.core.impl.CameraCaptureMetaData$AeState;
import androidx.camera.core.impl.CameraCaptureMetaData$AfMode;
import androidx.camera.core.impl.CameraCaptureMetaData$AfState;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.ChainingListenableFuture;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.impl.utils.futures.Futures$1;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import app.callbacks.FocusTriggerOptions;
import app.callbacks2.OpenTorchResolver;

public final class PrecaptureAsyncFunction implements AsyncFunction {

    public final int mode;
    public final ImageCapture imageCapture;

    public final ImageCapture.TakePictureState takePictureState;

    public PrecaptureAsyncFunction(ImageCapture imageCapture,
                                   ImageCapture.TakePictureState takePictureState,
                                   int mode) {
        this.mode = mode;
        this.imageCapture = imageCapture;
        this.takePictureState = takePictureState;
    }


    @Override
    public final com.google.common.util.concurrent.ListenableFuture apply(Object var) {
        switch (mode) {
            case 0: {
                CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) var;
                final ImageCapture.TakePictureState takePictureState = this.takePictureState;
                // The result is saved before any check, so the later lines read it from the state
                // rather than from var.
                takePictureState.a = cameraCaptureResult;
                final ImageCapture imageCapture = this.imageCapture;
                // AF is triggered only when p is set, the AF mode is ON_MANUAL_AUTO and the AF
                // state is INACTIVE; c records the trigger, and the returned future does not wait
                // for it.
                if (imageCapture.p && cameraCaptureResult.f() == CameraCaptureMetaData$AfMode.ON_MANUAL_AUTO && takePictureState.a.h() == CameraCaptureMetaData$AfState.INACTIVE) {
                    Logger.a("ImageCapture", "triggerAf", null);
                    takePictureState.c = true;
                    imageCapture.b().e().e(FocusTriggerOptions.TRIGGER_AF_LISTENER, CameraXExecutors.a());

                }

                // A flashMode of 0 leaves the decision to the AE state, where FLASH_REQUIRED gives
                // true; 1 always needs flash; 2 never does; any other value throws an
                // AssertionError.
                final int flashMode = imageCapture.B();

                boolean flashRequired;
                if (flashMode != 0) {
                    if (flashMode != 1) {
                        if (flashMode != 2) {
                            throw new AssertionError(imageCapture.B());
                        }
                        flashRequired = false;
                    } else {
                        flashRequired = true;
                    }
                } else {
                    flashRequired = takePictureState.a.g() == CameraCaptureMetaData$AeState.FLASH_REQUIRED;
                }
                ListenableFuture future;
                if (flashRequired) {
                    // With z set, the torch is opened through OpenTorchResolver instead of running
                    // an AE precapture; when the camera is present and its queried value is 1, a
                    // finished null future is returned instead.
                    if (imageCapture.z) {
                        CameraInternal cameraInternal = imageCapture.a();
                        if (cameraInternal != null && ((Integer) cameraInternal.g().b().d()).intValue() == 1) {
                            future = Futures.d(null);
                        } else {
                            Logger.a("ImageCapture", "openTorch", null);
                            future = CallbackToFutureAdapter.a(new OpenTorchResolver(imageCapture, takePictureState));
                        }
                    } else {
                        Logger.a("ImageCapture", "triggerAePrecapture", null);
                        // d records that a precapture was started; the other mode uses it to
                        // choose the longer timeout.
                        takePictureState.d = true;
                        ListenableFuture precaptureFuture = imageCapture.b().a();
                        Executor executor = CameraXExecutors.a();
                        // IGNORE_CAPTURE_RESULT maps any precapture result to null, so this
                        // branch's future carries null once it completes.
                        Futures$1 transform = new Futures$1(SwitchFunction.IGNORE_CAPTURE_RESULT);
                        ChainingListenableFuture chainedFuture = new ChainingListenableFuture<>(transform, precaptureFuture);
                        precaptureFuture.e(chainedFuture, executor);
                        future = chainedFuture;
                    }
                } else {
                    future = Futures.d(null);
                }
                return future;
            }
            default: {
                ImageCapture imageCapture2 = this.imageCapture;
                ImageCapture.TakePictureState takePictureState2 = this.takePictureState;
                // For example, after an AE precapture (d true) the wait is 5000 ms; with neither d
                // nor b set it is 1000 ms.
                long timeoutMillis = (takePictureState2.d || takePictureState2.b) ? 5000L : 1000L;

                // Without p, d or b, no check is started and an already-finished future of FALSE
                // is returned.
                return (imageCapture2.p || takePictureState2.d || takePictureState2.b) ? imageCapture2.l.d(new ImageCapture$7(imageCapture2), timeoutMillis, Boolean.FALSE) : Futures.d(Boolean.FALSE);
            }
        }
    }

}
