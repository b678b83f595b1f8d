/*
 * Wraps an intervention and its checklist with a response status so they can cross a Parcel
 * together. The intervention goes through Java serialization, the checklist as a count followed by
 * each item's own parcel form, and the status comes last. createFromParcel must read them back in
 * that exact order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

class InterventionResult(
    val intervention: Intervention,
    val checklist: List<ChecklistItem>,
    override val status: String?,
) : Parcelable, BaseResponse
{
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(intervention)
        // The count tells createFromParcel how many ChecklistItem records to read before it
        // reaches the status string.
        out.writeInt(checklist.size)
        for (item in checklist) {
            item.writeToParcel(out, flags)
        }
        out.writeString(status)
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<InterventionResult> {
            override fun createFromParcel(parcel: Parcel): InterventionResult {
                val intervention = parcel.readSerializable() as Intervention
                val size = parcel.readInt()
                val checklist = ArrayList<ChecklistItem>(size)
                for (i in 0 until size) {
                    // Items are read straight through ChecklistItem's CREATOR, with no type
                    // header, matching the bare item.writeToParcel calls on the writing side.
                    checklist.add(ChecklistItem.CREATOR.createFromParcel(parcel))
                }
                return InterventionResult(
                    intervention,
                    checklist,
                    parcel.readString()
                )
            }
            override fun newArray(size: Int): Array<InterventionResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
