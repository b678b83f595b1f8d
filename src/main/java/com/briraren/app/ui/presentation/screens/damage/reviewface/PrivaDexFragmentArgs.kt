/*
 * Holds the single required navigation argument of the damage face review dialog and rebuilds it
 * from a Bundle. fromBundle checks that the key is present, that the zone type can be stored in a
 * Bundle, and that the value is not null. A missing key or a null value throws
 * IllegalArgumentException, and an unsupported type throws UnsupportedOperationException.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone
import java.io.Serializable

data class PrivaDexFragmentArgs(
    val carGlobalZone: DamageZone.DamageGlobalZone,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PrivaDexFragmentArgs {
            // Setting the class loader lets the Bundle restore the app's own zone class when it
            // unparcels.
            bundle.classLoader = PrivaDexFragmentArgs::class.java.classLoader
            val carGlobalZone : DamageZone.DamageGlobalZone?
            if (bundle.containsKey("carGlobalZone")) {
                // This test looks at the class, not the value, so it gives the same result on
                // every call.
                if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)
                    || Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
                    // If the stored value is some other type, this cast throws ClassCastException.
                    carGlobalZone = bundle.get("carGlobalZone") as DamageZone.DamageGlobalZone?
                } else {
                    throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, just like a missing key.
                if (carGlobalZone == null) {
                    throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing and does not have an android:defaultValue")
            }
            return PrivaDexFragmentArgs(carGlobalZone)
        }
    }
}
