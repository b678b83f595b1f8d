/*
 * Describes the move from the picture screen to the note screen, packing jobId and lostItem into a
 * Bundle under the same keys that the argument class reads.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.FoundItem
import com.virtuo.preparators.R
import java.io.Serializable

object LostItemTakePictureFragmentDirections {
  data class ActionLostItemTakePictureToLostItemNote(
    val jobId: String,
    val lostItem: FoundItem? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_lostItemTakePicture_to_lostItemNote

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      // Parcelable is checked first. If FoundItem were neither type, lostItem would be left out
      // and would be read back as null.
      if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putParcelable("lostItem", this.lostItem as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putSerializable("lostItem", this.lostItem as Serializable?)
      }
      return result
    }
  }
}
