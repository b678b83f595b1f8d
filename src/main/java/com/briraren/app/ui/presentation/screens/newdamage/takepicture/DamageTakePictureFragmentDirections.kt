/*
 * Describes the one navigation action out of the photo screen, to zone selection, and packs the
 * global zone under the same "carGlobalZone" key that the arguments class reads back.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone
import com.virtuo.preparators.R
import java.io.Serializable

class DamageTakePictureFragmentDirections private constructor() {
    data class ActionNewDamageTakePictureToNewDamageSelectZone(
        val carGlobalZone: DamageZone.DamageGlobalZone
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_newDamageTakePicture_to_newDamageSelectZone

        @Suppress("CanBeVal", "LocalVariableName")
        override fun getArguments(): Bundle {
                val __result = Bundle()
                // Parcelable is checked first, so a type that implements both is stored with
                // putParcelable; a type that implements neither throws
                // UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
                    __result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
                    __result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
                } else {
                    throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return __result
        }
    }

    companion object {
        /**
         * Used by the presenter after a picture is saved; the returned object carries both the
         * action id and the zone.
         */
        fun actionNewDamageTakePictureToNewDamageSelectZone(carGlobalZone: DamageZone.DamageGlobalZone):
                NavDirections = ActionNewDamageTakePictureToNewDamageSelectZone(carGlobalZone)
    }
}
