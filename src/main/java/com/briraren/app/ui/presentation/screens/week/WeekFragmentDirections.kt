/*
 * Builds the navigation action from the week screen to job details, packing the job id and
 * optional job into the destination's argument bundle.
 */
package com.briraren.app.ui.presentation.screens.week

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.JobInterface
import com.virtuo.preparators.R
import java.io.Serializable

class WeekFragmentDirections private constructor() {
  private data class ActionWeekFragmentToJobDetailFragment(
    public val jobId: String,
    public val job: JobInterface?,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_weekFragment_to_jobDetailFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("jobId", this.jobId)
        // The job goes in as Parcelable or Serializable depending on what JobInterface itself
        // extends; if it extends neither, only jobId is put in the bundle.
        if (Parcelable::class.java.isAssignableFrom(JobInterface::class.java)) {
          result.putParcelable("job", this.job as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(JobInterface::class.java)) {
          result.putSerializable("job", this.job as Serializable?)
        }
        return result
    }
  }

  public companion object {
    public fun actionWeekFragmentToJobDetailFragment(jobId: String, job: JobInterface?): NavDirections = ActionWeekFragmentToJobDetailFragment(jobId, job)
  }
}
