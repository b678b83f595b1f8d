/*
 * Registers a capture-result check with an ImageCapture.CaptureCallbackChecker when
 * CallbackToFutureAdapter attaches a completer. The stored checker, result checker, timeout, delay
 * and tag are bundled with the completer into one callback, which is added to the checker's
 * collection a. The returned string only labels the future for debugging.
 */
package app.capture;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCapture$CaptureCallbackChecker$1;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CaptureCheckResolver implements CallbackToFutureAdapter.Resolver {

    public final ImageCapture.CaptureCallbackChecker captureCallbackChecker;
    public final ImageCapture.CaptureCallbackChecker.CaptureResultChecker resultChecker;
    public final  long timeoutMillis;
    public  final long delayMillis;
    public final Object tag;

    public CaptureCheckResolver(
            ImageCapture.CaptureCallbackChecker captureCallbackChecker, ImageCapture.CaptureCallbackChecker.CaptureResultChecker resultChecker, long timeoutMillis,long delayMillis, Object tag) {
        this.captureCallbackChecker = captureCallbackChecker;
        this.resultChecker = resultChecker;
        this.timeoutMillis = timeoutMillis;
        this.delayMillis = delayMillis;
        this.tag=tag;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        ImageCapture.CaptureCallbackChecker captureCallbackChecker = this.captureCallbackChecker;
        ImageCapture.CaptureCallbackChecker.CaptureResultChecker resultChecker = this.resultChecker;
        long timeout = this.timeoutMillis;
        long delay = this.delayMillis;
        Object resultTag = this.tag;
      
        // The completer is given only to this callback, so the adapter's future stays pending
        // until code holding the callback completes it or the future is cancelled.
        ImageCapture$CaptureCallbackChecker$1 callback = new ImageCapture$CaptureCallbackChecker$1(captureCallbackChecker,resultChecker,completer,timeout,delay,resultTag);
        Object captureCallbackChecker2 = captureCallbackChecker.a;
        // Adding while holding the lock on a itself keeps the add from racing with other code that
        // locks the same collection.
        synchronized (captureCallbackChecker2) {
            captureCallbackChecker.a.add(callback);

        }
        return "checkCaptureResult";
    }
}
