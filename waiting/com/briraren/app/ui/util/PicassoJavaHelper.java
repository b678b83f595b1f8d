package com.briraren.app.ui.util;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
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
  public static void loadFileIntoTarget(Picasso picasso, Target targetTakePhoto, File imageFile,
                                        int requiredSize) {
    RequestCreator creator = picasso.load(imageFile);
    // clear the placeholder
    if (creator.placeholderResId != 0) {
      throw new IllegalStateException("Placeholder image already set.");
    }
    creator.placeholderDrawable = null;
    creator.data.resize(requiredSize, requiredSize);
    // center inside
    Request.Builder data = creator.data;
    if (data.centerCrop) {
      throw new IllegalStateException("Center inside can not be used after calling centerCrop");
    }
    data.centerInside = true;
    creator.into(targetTakePhoto);
  }

}
