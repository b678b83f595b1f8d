/*
 * Holds the meet screen's single jobId navigation argument and rebuilds it from a Bundle.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import android.os.Bundle
import androidx.navigation.NavArgs

data class CarLocationMeetFragmentArgs(
  val jobId: String,
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CarLocationMeetFragmentArgs {
      bundle.classLoader = CarLocationMeetFragmentArgs::class.java.classLoader
      val __jobId : String?
      if (bundle.containsKey("jobId")) {
        __jobId = bundle.getString("jobId")
        if (__jobId == null) {
          throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      return CarLocationMeetFragmentArgs(__jobId)
    }
  }
}
