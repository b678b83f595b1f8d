/*
 * Holds the one required navigation argument, the car's global damage zone, and rebuilds it from a
 * fragment argument Bundle. A missing key, a null value or a type that is neither Parcelable nor
 * Serializable each ends in an exception instead of a partly built object.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import java.io.Serializable

data class NewDamageValidationFragmentArgs(val carGlobalZone: DamageGlobalZone) : NavArgs {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewDamageValidationFragmentArgs {
            // Set before reading so that a Parcelable value can be unparcelled with the app's own
            // classes.
            bundle.setClassLoader(NewDamageValidationFragmentArgs::class.java.classLoader)
            val __carGlobalZone : DamageGlobalZone?
            if (bundle.containsKey("carGlobalZone")) {
                // Only Parcelable or Serializable types can be read back with Bundle.get. The cast
                // accepts null so the explicit check below can report a null value.
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java) ||
                        Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    __carGlobalZone = bundle.get("carGlobalZone") as DamageGlobalZone?
                    if (__carGlobalZone == null) {
                        throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing and does not have an android:defaultValue")
            }
            return NewDamageValidationFragmentArgs(__carGlobalZone)
        }
    }
}
