/*
 * Builds the navigation action from the meet screen to the delivery screen, putting the job id and
 * a delivery mode into the argument Bundle.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import java.io.Serializable

/**
 * The private constructor and private action type leave the companion factory as the only way to
 * get this action.
 */
class CarLocationMeetFragmentDirections private constructor() {
  private data class ActionCarLocationMeetToCarLocationDelivery(
    val jobId: String,
    val deliveryMode: CarLocationViewModel.DeliveryMode,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_carLocationMeet_to_carLocationDelivery

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      // deliveryMode is stored as Parcelable if its class implements Parcelable, otherwise as
      // Serializable. If it implements neither, the Bundle holds only jobId.
      if (Parcelable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java)) {
        result.putParcelable("deliveryMode", this.deliveryMode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java)) {
        result.putSerializable("deliveryMode", this.deliveryMode as Serializable)
      }
      return result
    }
  }

  companion object {
    @JvmStatic
    fun actionCarLocationMeetToCarLocationDelivery(jobId: String,
        deliveryMode: CarLocationViewModel.DeliveryMode): NavDirections =
        ActionCarLocationMeetToCarLocationDelivery(jobId, deliveryMode)
  }
}
