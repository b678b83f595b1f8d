/*
 * Builds the two navigation actions out of the face summary screen. One goes to the take-picture
 * screen with the zone and an optional broken damage id. The other goes to a full-screen picture
 * with a URL and a crop flag. Each action pairs an id from R with a Bundle whose keys must match
 * the argument names the receiving screen reads.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.virtuo.preparators.R
import java.io.Serializable

object DamageFaceSummaryFragmentDirections {

    data class ActionDamageFaceSummaryToDamageTakePicture(
        val carGlobalZone: DamageGlobalZone,
        val brokenDamageId: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_damageFaceSummary_to_damageTakePicture

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tried before Serializable, so a type that implements both is stored
            // with putParcelable.
            if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
            } else {
                throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A null id is still written under the key, so the key is present in the bundle either
            // way.
            result.putString("brokenDamageId", this.brokenDamageId)
            return result
        }
    }

    data class ActionDamageFaceSummaryToFullScreenPicture(
        val photoUrl: String,
        val cropPhoto: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_damageFaceSummary_to_fullScreenPicture

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("photoUrl", this.photoUrl)
            result.putBoolean("cropPhoto", this.cropPhoto)
            return result
        }
    }

    /**
     * brokenDamageId defaults to null and cropPhoto defaults to false below, so callers can leave
     * them out.
     */
    fun actionDamageFaceSummaryToDamageTakePicture(carGlobalZone: DamageGlobalZone, brokenDamageId: String? = null): NavDirections =
        ActionDamageFaceSummaryToDamageTakePicture(carGlobalZone, brokenDamageId)

    fun actionDamageFaceSummaryToFullScreenPicture(photoUrl: String, cropPhoto: Boolean = false): NavDirections =
        ActionDamageFaceSummaryToFullScreenPicture(photoUrl, cropPhoto)
}
