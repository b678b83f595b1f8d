/*
 * Holds the single navigation action from the airport screen to the parking screen, putting the
 * job id in the Bundle under the "jobId" key.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import android.os.Bundle
import androidx.navigation.NavDirections
import com.virtuo.preparators.R

class CarLocationAirportFragmentDirections private constructor() {
  data class ActionCarLocationAirportToCarLocationParking(
    val jobId: String
  ) : NavDirections {
      override fun getActionId(): Int = R.id.action_carLocationAirport_to_carLocationParking

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("jobId", this.jobId)
            return result
        }
    }
}
