/*
 * Builds the airport screen's arguments from a Bundle, where the only argument is a required jobId
 * string.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import android.os.Bundle
import androidx.navigation.NavArgs

data class CarLocationAirportFragmentArgs(
  val jobId: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CarLocationAirportFragmentArgs {
      bundle.classLoader = CarLocationAirportFragmentArgs::class.java.classLoader
      // A missing key and a null value both throw IllegalArgumentException, so every built
      // instance holds a non-null jobId.
      if (!bundle.containsKey("jobId")) {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      val jobId = bundle.getString("jobId")
      if (jobId == null) {
        throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
      }
      return CarLocationAirportFragmentArgs(jobId)
    }
  }
}
