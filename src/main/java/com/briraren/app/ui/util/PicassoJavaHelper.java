package com.briraren.app.ui.util;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public abstract class PicassoJavaHelper {

  /**
   * Load a file into target
   *
   * @param picasso Picasso instance
   * @param targetTakePhoto {@link Target} on which you want to load the file
   * @param imageFile Image file you want to load
   * @param requiredSize Desired size for the image
   */
  public static void loadResized(Picasso picasso, Target targetTakePhoto, File imageFile,
                                 int requiredSize) {
    // No placeholder, scaled down to fit in a square of requiredSize, whole picture kept.
    picasso.load(imageFile).noPlaceholder().resize(requiredSize, requiredSize).centerInside()
        .into(targetTakePhoto);
  }

}
