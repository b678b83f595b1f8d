/*
 * Builds the navigation action from damage-type selection to damage validation, carrying the car's
 * global zone under the carGlobalZone key. getArguments stores the zone as a Parcelable or as a
 * Serializable. It throws UnsupportedOperationException when the type is neither.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.virtuo.preparators.R
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only way to obtain the action.
 */
class NewDamageSelectTypeFragmentDirections private constructor() {
    companion object {
        fun actionNewDamageSelectTypeToNewDamageValidation(carGlobalZone: DamageGlobalZone): NavDirections =
                ActionNewDamageSelectTypeToNewDamageValidation(carGlobalZone)
    }

    private data class ActionNewDamageSelectTypeToNewDamageValidation(
        val carGlobalZone: DamageGlobalZone
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_newDamageSelectType_to_newDamageValidation
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is tested first, so a type implementing both interfaces is stored as
                // a Parcelable.
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
                } else {
                    throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
