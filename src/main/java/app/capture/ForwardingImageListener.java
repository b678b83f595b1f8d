/*
 * Wraps a listener so that, whichever reader fires the callback, the listener is told the image
 * came from the given SafeCloseImageReaderProxy and acquires through that wrapper.
 */
package app.capture;

import androidx.camera.core.SafeCloseImageReaderProxy;
import androidx.camera.core.impl.ImageReaderProxy;

/** Notifies the listener with the wrapping reader as the image source. */
public final class ForwardingImageListener implements ImageReaderProxy.OnImageAvailableListener {

  public final ImageReaderProxy.OnImageAvailableListener listener;

  public final SafeCloseImageReaderProxy surfaceReader;
  public ForwardingImageListener(
      SafeCloseImageReaderProxy surfaceReader, ImageReaderProxy.OnImageAvailableListener listener) {
    this.surfaceReader = surfaceReader;
    this.listener = listener;
  }

  @Override
  public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {

    // The incoming reader argument is not used; surfaceReader is passed in its place.
    this.listener.onImageAvailable(this.surfaceReader);
  }
}
