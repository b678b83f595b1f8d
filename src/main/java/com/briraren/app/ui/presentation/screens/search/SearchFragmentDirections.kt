/*
 * Describes the navigation action from search to job detail. It carries a job id and an optional
 * job and packs both into a Bundle for the navigation library. Two actions count as equal when
 * both values are equal.
 */
package com.briraren.app.ui.presentation.screens.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.JobInterface
import com.virtuo.preparators.R
import java.io.Serializable

class SearchFragmentDirections private constructor() {
  companion object {
    fun actionSearchToJobDetailFragment(
      jobId: String,
      job: JobInterface?
    ): ActionSearchToJobDetailFragment = ActionSearchToJobDetailFragment(jobId, job)
  }

  class ActionSearchToJobDetailFragment(
    public val jobId: String,
    public val job: JobInterface?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_search_to_jobDetailFragment

    /**
     * The job is stored as Parcelable or Serializable, depending on which of the two JobInterface
     * itself extends. If it extends neither, only jobId goes into the bundle.
     */
    override fun getArguments(): Bundle {
      val __result = Bundle()
      __result.putString("jobId", this.jobId)
      if (Parcelable::class.java.isAssignableFrom(JobInterface::class.java)) {
        __result.putParcelable("job", this.job as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(JobInterface::class.java)) {
        __result.putSerializable("job", this.job as Serializable?)
      }
      return __result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionSearchToJobDetailFragment

      if (this.jobId != other.jobId) return false
      if (this.job != other.job) return false

      return true
    }

    override fun hashCode(): Int {
      // Computes 31 times the jobId hash plus the job hash, using 0 for a null job, so actions
      // that are equal also hash alike.
      var __result = this.jobId.hashCode()
      __result = 31 * __result + (this.job?.hashCode() ?: 0)
      return __result
    }

    override fun toString(): String =
        "ActionSearchToJobDetailFragment(jobId=${this.jobId}, job=${this.job})"
  }
}
