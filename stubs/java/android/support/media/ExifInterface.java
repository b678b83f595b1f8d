package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's ExifInterface (com.android.support:exifinterface, not served
 * by the registry). Picasso 2.71828 is built against it to read a picture file's orientation; a
 * Gradle build's Jetifier would point Picasso at androidx's ExifInterface, which this class hands
 * every call to.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
