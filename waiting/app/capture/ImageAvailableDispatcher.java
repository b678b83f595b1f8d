/*
 * Routes an image-available callback to one of three owners, chosen by which constructor ran: a
 * completer settled by a single image, a ProcessingSurface, or a MetadataImageReader that drains
 * the reader into its own store. The owner is kept as Object and cast back by mode; each
 * constructor sets a mode that matches its owner's type, and mode 1 is handled by the default
 * branch.
 */
package app.capture;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.Logger;
import androidx.camera.core.MetadataImageReader;
import androidx.camera.core.ProcessingSurface;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class ImageAvailableDispatcher implements ImageReaderProxy.OnImageAvailableListener {

  public final int mode;
  public final Object owner;

  public ImageAvailableDispatcher(MetadataImageReader metadataImageReader) {
    mode = 1;
    this.owner = metadataImageReader;
  }

  public ImageAvailableDispatcher(ProcessingSurface processingSurface) {
    mode = 2;
    this.owner = processingSurface;
  }

  public ImageAvailableDispatcher(CallbackToFutureAdapter.Completer completer) {
    mode = 0;
    this.owner = completer;
  }

  @Override
  public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
    switch (mode) {
      case 0:
        CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.owner;
        try {

          ImageProxy image = imageReaderProxy.c();
          // A null from c() fails the future instead of leaving it pending.
          if (image != null) {

            // When a(image) returns false the image is closed here, so an image the completer did
            // not take is not left open.
            if (!completer.a(image)) {
              image.close();
            }
          } else {
            completer.c(new IllegalStateException("Unable to acquire image"));
          }
        } catch (IllegalStateException t1) {
          // An IllegalStateException raised while acquiring also fails the future rather than
          // escaping the callback.
          completer.c(t1);
        }
        break;

      case 2:
        ProcessingSurface processingSurface = (ProcessingSurface) owner;
        synchronized (processingSurface.i) {
          processingSurface.h(imageReaderProxy);
        }
        break;

      default:
        MetadataImageReader metadataImageReader = (MetadataImageReader) owner;
        synchronized (metadataImageReader.a) {
          // Once d is set, nothing is read from the reader.
          if (metadataImageReader.d) {
            break;
          }
          int count = 0;
          ImageProxy imageProxy;
          // The do-while reads at least once; for example, with e() returning 4 and three images
          // ready, three are stored and the fourth read returns null, ending the loop.
          do {
            try {
              imageProxy = imageReaderProxy.f();
            } catch (IllegalStateException e) {
              Logger.a("MetadataImageReader", "Failed to acquire next image.", e);
              imageProxy = null;
            }
            if (imageProxy != null) {
              count++;

              // Each image is filed under the value from a0().c(), and i() runs after each insert.
              metadataImageReader.i.put(
                  imageProxy.a0().c(), imageProxy);
              metadataImageReader.i();
            }
            if (imageProxy == null) {
              break;
            }
          } while (count < imageReaderProxy.e());
        }
        break;
    }
  }
}
