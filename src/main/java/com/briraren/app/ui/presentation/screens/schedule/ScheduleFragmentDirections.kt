/*
 * Builds the navigation action from the schedule to the job detail screen, packing the job id and
 * the optional job into the argument bundle.
 */
package com.briraren.app.ui.presentation.screens.schedule

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.JobInterface
import com.virtuo.preparators.R
import java.io.Serializable

class ScheduleFragmentDirections private constructor() {
    data class ActionScheduleFragmentToJobDetailFragment(
        val jobId: String,
        val job: JobInterface?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_scheduleFragment_to_jobDetailFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("jobId", this.jobId)
            // The check is made on the JobInterface type, not on the object: the job is stored as
            // Parcelable if the interface extends it, otherwise as Serializable, and it is left
            // out of the bundle if neither applies.
            if (Parcelable::class.java.isAssignableFrom(JobInterface::class.java)) {
                result.putParcelable("job", this.job as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(JobInterface::class.java)) {
                result.putSerializable("job", this.job as Serializable?)
            }

            return result
        }
    }
}
