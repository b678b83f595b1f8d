/*
 * Rebuilds the note screen's navigation arguments from a Bundle under the keys "jobId" and
 * "lostItem". jobId is required and must be non-null, while lostItem is optional and becomes null
 * when absent.
 */
package com.briraren.app.ui.presentation.screens.lostitem.note

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briraren.app.core.model.FoundItem
import java.io.Serializable

data class LostItemNoteFragmentArgs(
    val jobId: String,
    val lostItem: FoundItem?,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LostItemNoteFragmentArgs {
            // Using this class's loader lets the bundle unparcel FoundItem values.
            bundle.classLoader = LostItemNoteFragmentArgs::class.java.classLoader
            val __jobId : String?
            if (bundle.containsKey("jobId")) {
                __jobId = bundle.getString("jobId")
                // A key that is present but holds null fails here through requireNotNull, while a
                // missing key throws below; either way an IllegalArgumentException results.
                requireNotNull(__jobId) { "Argument \"jobId\" is marked as non-null but was passed a null value." }
            } else {
                throw IllegalArgumentException("Required argument \"jobId\" is missing and does not have an android:defaultValue")
            }
            val __lostItem : FoundItem?
            if (bundle.containsKey("lostItem")) {
                // The check looks at the class, not the stored value, so a key holding null still
                // yields a null lostItem.
                if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java) ||
                    Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
                    __lostItem = bundle.get("lostItem") as FoundItem?
                } else {
                    // Only reached when FoundItem implements neither interface, and then only if
                    // the key exists.
                    throw UnsupportedOperationException(FoundItem::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __lostItem = null
            }
            return LostItemNoteFragmentArgs(__jobId, __lostItem)
        }
    }
}
