/*
 * Builds the navigation action from the note screen to the take-picture screen. It packs jobId and
 * lostItem into a Bundle under the same keys that LostItemNoteFragmentArgs reads.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.FoundItem
import com.virtuo.preparators.R
import java.io.Serializable

object LostItemNoteFragmentDirections {

    data class ActionLostItemNoteToLostItemTakePicture(
        val jobId: String,
        val lostItem: FoundItem?
    ) : NavDirections {
        override fun getActionId(): Int {
            return R.id.action_lostItemNote_to_lostItemTakePicture
        }

        override fun getArguments(): Bundle = Bundle().also {
            it.putString("jobId", jobId)
            // Parcelable is tried first; if FoundItem implements neither interface, the lostItem
            // key is simply not written.
            if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java)) {
                it.putParcelable("lostItem", lostItem)
            } else if (Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
                it.putSerializable("lostItem", lostItem)
            }
        }
    }
}
