/*
 * Drains an image nobody asked for: the reader's latest image is acquired, logged, and closed when
 * the try block ends, so its buffer goes back to the reader.
 */
package app.capture;

import android.util.Log;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.ImageReaderProxy;

/** Acquires and closes images that were not expected. */
public final class DiscardImageListener implements ImageReaderProxy.OnImageAvailableListener {
  /**
   * One shared stateless instance serves every reader.
   */
  public static final DiscardImageListener instance = new DiscardImageListener();

  @Override
  public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
    try (ImageProxy image = imageReaderProxy.acquireLatestImage()) {
      Log.d("ImageCapture", "Discarding ImageProxy which was inadvertently acquired: " + image);
    } catch (IllegalStateException e) {
      Log.e("ImageCapture", "Failed to acquire latest image.", e);
    }
  }
}
