package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Define a checklist item associated with an intervention.
 *
 * @property id The ID of the item.
 * @property label The content of the item.
 * @property answer Whether the checklist item has been checked or not.
 */
data class ChecklistItem(
    val id: String,
    val label: String,
    var answer: Boolean?,
) : Serializable, Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(id)
        writeString(label)
        // A nullable Boolean takes one or two ints. Null writes 0, false writes 1 then 0, and true
        // writes 1 then 1.
        answer.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ChecklistItem> {
        override fun createFromParcel(parcel: Parcel): ChecklistItem = parcel.run {
            // The || short-circuits, so the second int is read only when the presence flag is
            // nonzero.
            ChecklistItem(
                id = readString()!!,
                label = readString()!!,
                answer = if (readInt() == 0) null else readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ChecklistItem?> {
            return arrayOfNulls(size)
        }
    }
}
