/*
 * Holds the single required carGlobalZone argument of the face summary screen. fromBundle rebuilds
 * it from a Bundle and rejects three cases: a missing key, a null value, or a DamageGlobalZone
 * type that is neither Parcelable nor Serializable.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import java.io.Serializable

data class DamageFaceSummaryFragmentArgs(
    val carGlobalZone: DamageGlobalZone
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DamageFaceSummaryFragmentArgs {
            // Set before reading so that a Parcelable or Serializable value is unmarshalled with
            // this app's class loader.
            bundle.classLoader = DamageFaceSummaryFragmentArgs::class.java.classLoader
            val __carGlobalZone : DamageGlobalZone?
            if (bundle.containsKey("carGlobalZone")) {
                // The check is on the class, not on the stored value. If the bundle holds some
                // other type under this key, the cast below fails with a ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java) || Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    __carGlobalZone = bundle.get("carGlobalZone") as DamageGlobalZone?
                } else {
                    throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing and does not have an android:defaultValue")
            }
            if (__carGlobalZone == null) {
                throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null but was passed a null value.")
            }
            return DamageFaceSummaryFragmentArgs(__carGlobalZone)
        }
    }
}
