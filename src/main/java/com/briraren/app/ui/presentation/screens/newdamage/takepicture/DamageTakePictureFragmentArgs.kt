/*
 * Holds the photo screen's navigation arguments and rebuilds them from a Bundle: the global zone
 * is required and non-null, and the broken damage id is optional and defaults to null.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone
import java.io.Serializable

data class DamageTakePictureFragmentArgs(

    val carGlobalZone: DamageZone.DamageGlobalZone
,

    val brokenDamageId: String? = null

) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DamageTakePictureFragmentArgs {
            // Set before reading so the bundle can unparcel the zone type with this class's
            // loader.
            bundle.setClassLoader(DamageTakePictureFragmentArgs::class.java.classLoader)
            val __carGlobalZone : DamageZone.DamageGlobalZone
                    __carGlobalZone = if (bundle.containsKey("carGlobalZone")) {
                        // Only Parcelable or Serializable types can be read back here; any other
                        // type throws UnsupportedOperationException.
                        if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java) ||
                                Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
                            // If the key is present but holds null, the elvis below throws
                            // IllegalArgumentException instead of yielding a null zone.
                            bundle.get("carGlobalZone") as DamageZone.DamageGlobalZone?
                        } else {
                            throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name +
                                    " must implement Parcelable or Serializable or must" +
                                    " be an Enum.")
                        }
                        ?: throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as" +
                                " non-null but was passed a null value.")
                    } else {
                        // The zone has no default, so a bundle without this key fails outright.
                        throw IllegalArgumentException("Required argument \"carGlobalZone\" is" +
                                " missing and does not have an android:defaultValue")
                    }
            val __brokenDamageId : String?
                    __brokenDamageId = if (bundle.containsKey("brokenDamageId")) {
                        // A present key holding a null string also yields null, the same as a
                        // missing key.
                        bundle.getString("brokenDamageId")
                    } else {
                        null
                    }
            return DamageTakePictureFragmentArgs(__carGlobalZone, __brokenDamageId)
        }
    }
}
