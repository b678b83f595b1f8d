/*
 * Holds the navigation arguments of the picture screen and rebuilds them from a Bundle. photoUrl
 * is required and must not be null, while cropPhoto defaults to false.
 */
package com.briraren.app.ui.presentation.screens.fullscreenpicture

import android.os.Bundle

import androidx.navigation.NavArgs

data class FullScreenPictureFragmentArgs(
  val photoUrl: String,
  val cropPhoto: Boolean = false,
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FullScreenPictureFragmentArgs {
      // Setting the class loader before any read lets the Bundle unparcel its values with this
      // app's classes.
      bundle.classLoader = FullScreenPictureFragmentArgs::class.java.classLoader
      val __photoUrl : String?
      if (bundle.containsKey("photoUrl")) {
        __photoUrl = bundle.getString("photoUrl")
        // A key that is present but holds null is rejected just like a missing key.
        if (__photoUrl == null) {
          throw IllegalArgumentException("Argument \"photoUrl\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"photoUrl\" is missing and does not have an android:defaultValue")
      }
      val __cropPhoto : Boolean
      if (bundle.containsKey("cropPhoto")) {
        __cropPhoto = bundle.getBoolean("cropPhoto")
      } else {
        // A missing key gives false, matching the constructor default.
        __cropPhoto = false
      }
      return FullScreenPictureFragmentArgs(__photoUrl, __cropPhoto)
    }
  }
}
