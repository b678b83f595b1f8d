/*
 * Navigation directions from the pool screen to job detail: the action id plus a Bundle with the
 * job id and the optional job.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.JobInterface
import com.virtuo.preparators.R
import java.io.Serializable

data class ActionPoolFragmentToJobDetailFragment(
    val jobId: String, val job: JobInterface?) : NavDirections {
   override fun getActionId(): Int = R.id.action_poolFragment_to_jobDetailFragment

   override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      // The check uses JobInterface's declared type, not the runtime object, so the job is stored
      // as Parcelable or Serializable, or left out if it is neither; a null job is stored as null.
      if (Parcelable::class.java.isAssignableFrom(JobInterface::class.java)) {
         result.putParcelable("job", this.job as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(JobInterface::class.java)) {
         result.putSerializable("job", this.job as Serializable?)
      }
      return result
   }
}
