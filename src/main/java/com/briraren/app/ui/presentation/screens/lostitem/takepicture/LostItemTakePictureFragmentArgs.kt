/*
 * Holds the screen's navigation arguments and rebuilds them from a Bundle: jobId is required and
 * must be non-null, while lostItem is optional and defaults to null when its key is absent.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.FoundItem
import java.io.Serializable

data class LostItemTakePictureFragmentArgs(
  val jobId: String,
  val lostItem: FoundItem? = null
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LostItemTakePictureFragmentArgs {
      // Sets the class loader so that a FoundItem stored as a Parcelable or Serializable can be
      // unmarshalled.
      bundle.setClassLoader(LostItemTakePictureFragmentArgs::class.java.classLoader)
      val __jobId : String?
      if (bundle.containsKey("jobId")) {
        __jobId = bundle.getString("jobId")
        // A key that is present but holds null is rejected just like a missing key, with its own
        // message.
        if (__jobId == null) {
          throw IllegalArgumentException("Argument \"jobId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
      }
      val __lostItem : FoundItem?
      if (bundle.containsKey("lostItem")) {
        // Checks FoundItem's type at run time; if it is neither Parcelable nor Serializable,
        // reading fails with UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java) ||
            Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
          // A key that is present but holds null gives a null lostItem, the same as a missing key.
          __lostItem = bundle.get("lostItem") as FoundItem?
        } else {
          throw UnsupportedOperationException(FoundItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __lostItem = null
      }
      return LostItemTakePictureFragmentArgs(__jobId, __lostItem)
    }
  }
}
