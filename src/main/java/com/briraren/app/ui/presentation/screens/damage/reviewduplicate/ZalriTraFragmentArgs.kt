/*
 * Holds the two required navigation arguments of the ZalriTra dialog and rebuilds them from a
 * Bundle. fromBundle checks carGlobalZone and then damage in the same way. The key must be
 * present, the declared type must be Parcelable or Serializable, and the stored value must not be
 * null. If any check fails it throws, so it never returns partial arguments.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.DisplayableDamage
import java.io.Serializable

data class ZalriTraFragmentArgs(
    @JvmField
    val carGlobalZone: DamageZone.DamageGlobalZone,
    @JvmField
    val damage: DisplayableDamage
) : NavArgs {

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ZalriTraFragmentArgs {
      // Setting the bundle's class loader to this class's loader lets get unparcel the app's own
      // Parcelable classes.
      bundle.setClassLoader(ZalriTraFragmentArgs::class.java.classLoader)
      val __carGlobalZone : DamageZone.DamageGlobalZone?
      if (bundle.containsKey("carGlobalZone")) {
        // The check runs on the declared class, not on the stored value, so it gives the same
        // result for every bundle; a stored value of another type makes the cast below throw
        // ClassCastException.
        if (Parcelable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java) ||
            Serializable::class.java.isAssignableFrom(DamageZone.DamageGlobalZone::class.java)) {
          __carGlobalZone = bundle.get("carGlobalZone") as DamageZone.DamageGlobalZone?
         if (__carGlobalZone == null) {
           throw IllegalArgumentException("Argument \"carGlobalZone\" is marked as non-null but was passed a null value.")
         }
        } else {
          throw UnsupportedOperationException(DamageZone.DamageGlobalZone::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // A missing key is rejected before any type check, so an empty bundle fails here naming
        // carGlobalZone and never reaches damage.
        throw IllegalArgumentException("Required argument \"carGlobalZone\" is missing and does not have an android:defaultValue")
      }
      val __damage : DisplayableDamage?
      if (bundle.containsKey("damage")) {
        if (Parcelable::class.java.isAssignableFrom(DisplayableDamage::class.java) ||
            Serializable::class.java.isAssignableFrom(DisplayableDamage::class.java)) {
          __damage = bundle.get("damage") as DisplayableDamage?
         if (__damage == null) {
           throw IllegalArgumentException("Argument \"damage\" is marked as non-null but was passed a null value.")
         }
        } else {
          throw UnsupportedOperationException(DisplayableDamage::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"damage\" is missing and does not have an android:defaultValue")
      }
      // Both locals are assigned and non-null at this point, because every other branch threw, and
      // smart casts let them pass to the non-null constructor.
      return ZalriTraFragmentArgs(__carGlobalZone, __damage)
    }
  }
}
