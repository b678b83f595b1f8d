/*
 * Builds the navigation action from the zone picker to the type picker, carrying the car's global
 * zone forward as its only argument.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone
import com.virtuo.preparators.R
import java.io.Serializable

class NewDamageSelectZoneFragmentDirections private constructor() {
  data class ActionNewDamageSelectZoneToNewDamageSelectType(
    val carGlobalZone: DamageZone.DamageGlobalZone
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_newDamageSelectZone_to_newDamageSelectType

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is tried before Serializable, so a type implementing both is written with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
          // The bundle key is the same name that the arguments in this package are read under.
          result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
          result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
        } else {
          throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    @JvmStatic
    fun actionNewDamageSelectZoneToNewDamageSelectType(carGlobalZone: DamageZone.DamageGlobalZone):
        NavDirections = ActionNewDamageSelectZoneToNewDamageSelectType(carGlobalZone)
  }
}
