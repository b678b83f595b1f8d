/*
 * Describes navigation from the report-issue screen to the TorreTix screen.
 * ActionReportAnIssueToTorreTix pairs that action id with a bundle carrying the jobId and the
 * TorreTix mode.
 */
package com.briraren.app.ui.presentation.screens.reportjobissue

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import java.io.Serializable

object ReportJobIssueFragmentDirections {
  @Suppress("CLASS_NAME_INVALID")
  data class ActionReportAnIssueToTorreTix(
    val jobId: String,
    val torreTixMode: TorreTixViewModel.TorreTixMode
  ) : NavDirections {
    /**
     * Names the navigation-graph action whose destination receives the bundle built below.
     */
    override fun getActionId(): Int = R.id.action_reportAnIssue_to_torreTix

    @Suppress("CAST_NULL_TO_NON_NULL_TYPE")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("jobId", this.jobId)
        // Parcelable is tried before Serializable. If TorreTixMode is neither,
        // "torreTixMode" is left out of the bundle.
        if (Parcelable::class.java.isAssignableFrom(TorreTixViewModel.TorreTixMode::class.java)) {
          // The cast cannot fail, because this branch runs only when TorreTixMode's class
          // implements Parcelable; the Serializable branch is guarded the same way.
          result.putParcelable("torreTixMode", this.torreTixMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TorreTixViewModel.TorreTixMode::class.java)) {
          result.putSerializable("torreTixMode", this.torreTixMode as Serializable)
        }
        return result
      }
  }
}
