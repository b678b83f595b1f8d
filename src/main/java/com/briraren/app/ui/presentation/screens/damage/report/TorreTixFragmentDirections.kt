/*
 * Defines the three navigation actions that lead away from the damage report screen, and each one
 * pairs a fixed action id with the arguments it carries. Callers use the factory functions at the
 * bottom, which return the actions as NavDirections, and the navigation component then reads
 * getActionId and getArguments to move to picture taking, PrivaDex or the face summary. All three
 * actions store the selected DamageGlobalZone under the key carGlobalZone, and only the picture
 * action also carries an optional broken damage id. Equality is by value, so two actions with the
 * same arguments compare equal.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.virtuo.preparators.R
import java.io.Serializable

object TorreTixFragmentDirections {
    /**
     * Action toward picture taking for a zone, where brokenDamageId may be null.
     */
    class ActionTorreTixToNewDamageTakePicture(
        val carGlobalZone: DamageGlobalZone,
        val brokenDamageId: String?
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_torreTix_to_newDamageTakePicture

        /**
         * Builds a new Bundle on each call and picks how to write the zone from the interfaces its
         * class implements, checking Parcelable before Serializable, so a class implementing both
         * is stored as a Parcelable.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    result.putParcelable(
                        "carGlobalZone",
                        this.carGlobalZone as Parcelable
                    )
                } else if (Serializable::class.java.isAssignableFrom(
                        DamageGlobalZone::class.java
                    )
                ) {
                    result.putSerializable(
                        "carGlobalZone", this.carGlobalZone as Serializable
                    )
                } else {
                    // Reached only if DamageGlobalZone implements neither interface, and because
                    // the check is on the class, either every call throws or none does.
                    throw UnsupportedOperationException(
                        DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // Written even when null, so the bundle then holds the key with a null value
                // instead of lacking it.
                result.putString("brokenDamageId", this.brokenDamageId)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Compares exact runtime classes, so an instance of a different class is never equal
            // to this one.
            if (other == null || this::class != other::class) return false

            other as ActionTorreTixToNewDamageTakePicture

            if (carGlobalZone != other.carGlobalZone) return false
            if (brokenDamageId != other.brokenDamageId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = carGlobalZone.hashCode()
            // A null brokenDamageId adds 0, so a zone hash of 5 with a null id gives 31 * 5 + 0 =
            // 155.
            result = 31 * result + (brokenDamageId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ActionTorreTixToNewDamageTakePicture(carGlobalZone=$carGlobalZone, brokenDamageId=$brokenDamageId)"
        }
    }

    /**
     * Action toward PrivaDex that carries only the zone, so its bundle has no brokenDamageId key.
     */
    class ActionTorreTixToPrivaDex(
        val carGlobalZone: DamageGlobalZone
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_torreTix_to_privaDex

        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    result.putParcelable(
                        "carGlobalZone",
                        this.carGlobalZone as Parcelable
                    )
                } else if (Serializable::class.java.isAssignableFrom(
                        DamageGlobalZone::class.java
                    )
                ) {
                    result.putSerializable(
                        "carGlobalZone", this.carGlobalZone as Serializable
                    )
                } else {
                    throw UnsupportedOperationException(
                        DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || this::class != other::class) return false

            other as ActionTorreTixToPrivaDex

            if (carGlobalZone != other.carGlobalZone) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash is just the zone's hash, which matches equals comparing only the zone.
            return carGlobalZone.hashCode()
        }

        override fun toString(): String {
            return "ActionTorreTixToPrivaDex(carGlobalZone=$carGlobalZone)"
        }
    }

    /**
     * Takes the same zone-only argument as the PrivaDex action but uses the face summary action
     * id.
     */
    class ActionTorreTixToDamageFaceSummary(
        val carGlobalZone: DamageGlobalZone
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_torreTix_to_damageFaceSummary

        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(DamageGlobalZone::class.java)) {
                    result.putParcelable(
                        "carGlobalZone",
                        this.carGlobalZone as Parcelable
                    )
                } else if (Serializable::class.java.isAssignableFrom(
                        DamageGlobalZone::class.java
                    )
                ) {
                    result.putSerializable(
                        "carGlobalZone", this.carGlobalZone as Serializable
                    )
                } else {
                    throw UnsupportedOperationException(
                        DamageGlobalZone::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || this::class != other::class) return false

            other as ActionTorreTixToDamageFaceSummary

            if (carGlobalZone != other.carGlobalZone) return false

            return true
        }

        override fun hashCode(): Int {
            return carGlobalZone.hashCode()
        }

        override fun toString(): String {
            return "ActionTorreTixToDamageFaceSummary(carGlobalZone=$carGlobalZone)"
        }
    }

    /**
     * brokenDamageId defaults to null, so leaving it out still writes a null brokenDamageId entry
     * into the bundle.
     */
    fun actionTorreTixToNewDamageTakePicture(carGlobalZone: DamageGlobalZone, brokenDamageId: String? = null): NavDirections =
        ActionTorreTixToNewDamageTakePicture(carGlobalZone, brokenDamageId)

    fun actionTorreTixToPrivaDex(carGlobalZone: DamageGlobalZone): NavDirections = ActionTorreTixToPrivaDex(carGlobalZone)

    fun actionTorreTixToDamageFaceSummary(carGlobalZone: DamageGlobalZone): NavDirections =
        ActionTorreTixToDamageFaceSummary(carGlobalZone)
}
