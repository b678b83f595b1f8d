/*
 * Turns a navigation arguments bundle into a typed value with a required job id and an optional
 * job. fromBundle throws IllegalArgumentException when "jobId" is absent or null, leaves job null
 * when its key is absent, and otherwise casts the stored value.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.JobInterface
import java.io.Serializable

data class JobDetailFragmentArgs(
  val jobId: String,
  val job: JobInterface? = null,
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle : Bundle) : JobDetailFragmentArgs {
      // Set first so Parcelable or Serializable values in the bundle are read with this app's
      // classes.
      bundle.classLoader = JobDetailFragmentArgs::class.java.classLoader
      val __jobId : String?
      if (bundle.containsKey("jobId")) {
        __jobId = bundle.getString("jobId")
        if (__jobId  == null) {
          throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      var __job : JobInterface? = null
      if (bundle.containsKey("job")) {
        // This tests the declared JobInterface type, not the stored value, so the result is the
        // same for every bundle.
        if (Parcelable::class.java.isAssignableFrom(JobInterface::class.java) || Serializable::class.java.isAssignableFrom(JobInterface::class.java)) {
          __job = bundle.get("job") as JobInterface?
        } else {
          throw UnsupportedOperationException(JobInterface::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      return JobDetailFragmentArgs(__jobId, __job)
    }
  }
}
