/*
 * Carries the car's global zone into the damage-type selection screen and rebuilds it from a
 * fragment argument Bundle. fromBundle first sets the bundle's class loader and requires the
 * carGlobalZone key. It then checks that the zone type can be stored in a Bundle and rejects a
 * null value. As a result, every instance it returns holds a non-null zone.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import java.io.Serializable

data class NewDamageSelectTypeFragmentArgs(
    val carGlobalZone: DamageGlobalZone,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewDamageSelectTypeFragmentArgs {
            // Lets the bundle unmarshal the zone with this app's classes rather than the framework
            // class loader.
            bundle.setClassLoader(NewDamageSelectTypeFragmentArgs::class.java.classLoader)
            val __carGlobalZone : DamageGlobalZone?
            if (bundle.containsKey("carGlobalZone")) {
                // Enum classes are Serializable, so an enum zone type passes this check.
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java) ||
                    Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    __carGlobalZone = bundle.get("carGlobalZone") as DamageGlobalZone?
                } else {
                    throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__carGlobalZone == null) {
                    throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing " +
                        "and does not have an android:defaultValue")
            }
            return NewDamageSelectTypeFragmentArgs(__carGlobalZone)
        }
    }
}
