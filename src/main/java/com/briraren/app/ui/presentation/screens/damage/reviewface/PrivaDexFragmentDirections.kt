/*
 * Builds the navigation directions that leave this review screen. There are three targets: a
 * duplicate review, a face summary and a picture retake. Each factory method wraps its arguments
 * in a private NavDirections class. That class returns a fixed action id and packs the arguments
 * into a Bundle under string keys, which the destination must read back under the same keys.
 * Arguments are checked for Parcelable first and Serializable second. Equality and hashing use
 * only the argument values, so two directions built from equal arguments compare equal.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.DisplayableDamage
import com.virtuo.preparators.R
import java.io.Serializable

object PrivaDexFragmentDirections {
  /**
   * The whole damage entry travels to the destination under the key "damage", next to the zone
   * under "carGlobalZone".
   */
  fun actionPrivaDexToZalriTra(carGlobalZone: DamageZone.DamageGlobalZone,
      damage: DisplayableDamage): NavDirections = ActionPrivaDexToZalriTra(carGlobalZone,
        damage)

  fun actionPrivaDexToDamageFaceSummary(carGlobalZone: DamageGlobalZone): NavDirections =
      ActionPrivaDexToDamageFaceSummary(carGlobalZone)

  /**
   * brokenDamageId may be null. The Bundle then still holds the "brokenDamageId" key, but with a
   * null value.
   */
  fun actionPrivaDexToDamageTakePicture(carGlobalZone: DamageGlobalZone,
      brokenDamageId: String?): NavDirections = ActionPrivaDexToDamageTakePicture(carGlobalZone,
        brokenDamageId)

  private class ActionPrivaDexToZalriTra(
    val carGlobalZone: DamageGlobalZone,
    val damage: DisplayableDamage
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_privaDex_to_zalriTra

    override fun getArguments(): Bundle {
            val result = Bundle()
            // The test runs on the declared class, not on the runtime object, so every instance
            // takes the same branch. A type that is both Parcelable and Serializable is stored as
            // Parcelable.
            if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
            } else {
                // This is raised only when getArguments is called, not when the directions object
                // is built.
                throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(DisplayableDamage::class.java)) {
                result.putParcelable("damage", this.damage as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(DisplayableDamage::class.java)) {
                result.putSerializable("damage", this.damage as Serializable)
            } else {
                throw UnsupportedOperationException(DisplayableDamage::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Comparing javaClass rejects null and any other class, so only the same private action
        // class can be equal.
        if (other?.javaClass != javaClass) return false

        other as ActionPrivaDexToZalriTra

        // Both argument types' own equals decide the result, so two separate but equal zone and
        // damage objects give equal directions.
        if (carGlobalZone != other.carGlobalZone) return false
        if (damage != other.damage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = carGlobalZone.hashCode()
        // Standard 31-multiplier combination: with zone hash 2 and damage hash 5, the result is
        // 31*2+5 = 67.
        result = 31 * result + damage.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionPrivaDexToZalriTra(carGlobalZone=$carGlobalZone, damage=$damage)"
    }
}

  private class ActionPrivaDexToDamageFaceSummary(
    val carGlobalZone: DamageGlobalZone
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_privaDex_to_damageFaceSummary

    /**
     * Same packing rule as above, with only the zone argument.
     */
    override fun getArguments(): Bundle {
            val result = Bundle()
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

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != javaClass) return false

        other as ActionPrivaDexToDamageFaceSummary

        if (carGlobalZone != other.carGlobalZone) return false

        return true
    }

    override fun hashCode(): Int {
        // With a single argument the hash is simply the zone's hash, which stays consistent with
        // equals comparing only the zone.
        return carGlobalZone.hashCode()
    }

    override fun toString(): String {
        return "ActionPrivaDexToDamageFaceSummary(carGlobalZone=$carGlobalZone)"
    }
}

  private class ActionPrivaDexToDamageTakePicture(
    val carGlobalZone: DamageGlobalZone,
    val brokenDamageId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_privaDex_to_damageTakePicture

    override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putParcelable("carGlobalZone", this.carGlobalZone as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                result.putSerializable("carGlobalZone", this.carGlobalZone as Serializable)
            } else {
                throw UnsupportedOperationException(DamageGlobalZone::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // putString accepts null, so a missing id arrives as null rather than as an absent
            // key.
            result.putString("brokenDamageId", this.brokenDamageId)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other?.javaClass != javaClass) return false

        other as ActionPrivaDexToDamageTakePicture

        if (carGlobalZone != other.carGlobalZone) return false
        if (brokenDamageId != other.brokenDamageId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = carGlobalZone.hashCode()
        // A null id contributes 0, so for zone hash 2 and no id the hash is 31*2 = 62.
        result = 31 * result + (brokenDamageId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ActionPrivaDexToDamageTakePicture(carGlobalZone=$carGlobalZone, " +
                "brokenDamageId=$brokenDamageId)"
    }
}
}
