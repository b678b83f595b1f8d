/*
 * Reads this screen's navigation arguments back out of a Bundle and fails unless the global zone
 * is present and non-null.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone
import java.io.Serializable

data class NewDamageSelectZoneFragmentArgs(
    val carGlobalZone: DamageZone.DamageGlobalZone
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewDamageSelectZoneFragmentArgs {
            // Setting the class loader lets the bundle rebuild the zone's class when it was stored
            // as a Parcelable.
            bundle.classLoader = NewDamageSelectZoneFragmentArgs::class.java.classLoader
            val __carGlobalZone : DamageZone.DamageGlobalZone?
            if (bundle.containsKey("carGlobalZone")) {
                // The check is on the class, not on the value, so it passes or fails the same way
                // on every call.
                if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java) ||
                        Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
                    __carGlobalZone = bundle.get("carGlobalZone") as DamageZone.DamageGlobalZone?
                    if (__carGlobalZone == null) {
                        throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is fatal, since this argument has no default value to fall back
                // on.
                throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing and does not have an android:defaultValue")
            }
            return NewDamageSelectZoneFragmentArgs(__carGlobalZone)
        }
    }
}
