/*
 * Holds the navigation arguments for the delivery location screen and rebuilds them from a Bundle.
 * A missing or null jobId throws IllegalArgumentException, while deliveryMode falls back to
 * DropOff when its key is absent.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import java.io.Serializable

public data class CarLocationDeliveryFragmentArgs(
  public val jobId: String,
  public val deliveryMode: CarLocationViewModel.DeliveryMode = CarLocationViewModel.DeliveryMode.DropOff,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): CarLocationDeliveryFragmentArgs {
      // Sets the bundle's class loader to this class's loader so the bundle can unmarshal the
      // app's own Parcelable or Serializable values.
      bundle.classLoader = CarLocationDeliveryFragmentArgs::class.java.classLoader
      val __jobId : String?
      if (bundle.containsKey("jobId")) {
        __jobId = bundle.getString("jobId")
        if (__jobId == null) {
          throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      val __deliveryMode : CarLocationViewModel.DeliveryMode?
      if (bundle.containsKey("deliveryMode")) {
        // This test is on DeliveryMode's class itself, not on the stored value, so it gives the
        // same result for every bundle.
        if (Parcelable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java) ||
            Serializable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java)) {
          __deliveryMode = bundle.get("deliveryMode") as CarLocationViewModel.DeliveryMode?
          if (__deliveryMode == null) {
            throw IllegalArgumentException("Argument \"deliveryMode\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(CarLocationViewModel.DeliveryMode::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // The DropOff fallback applies only when the key is absent; a key that is present with a
        // null value throws instead.
        __deliveryMode = CarLocationViewModel.DeliveryMode.DropOff
      }
      return CarLocationDeliveryFragmentArgs(__jobId, __deliveryMode)
    }
  }
}
