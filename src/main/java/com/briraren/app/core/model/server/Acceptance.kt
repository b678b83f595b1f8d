package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Result of accepting an intervention.
 *
 * @property id The ID of the intervention.
 * @property intervention_done Used to know if the intervention is marked as done or not.
 * @property done_intervention_count The count of done interventions.
 */
@SuppressLint("ParcelCreator")
data class Acceptance(
    private val id: String,

    val done_intervention_count: Int,

    val intervention_done: Boolean,
) : Parcelable, Serializable {
    // The camelCase names Mission reads.
    val doneInterventionCount: Int get() = done_intervention_count
    val interventionDone: Boolean get() = intervention_done

    override fun describeContents() = 0
    /**
     * Fields are written in constructor order, and createFromParcel must read them back in that
     * same order. The Boolean is stored as an int: 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeInt(done_intervention_count)
        writeInt(if (intervention_done) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Acceptance> {
        override fun createFromParcel(parcel: Parcel): Acceptance = with(parcel) {
            // Any nonzero int reads back as true. The id is never written as null, so the !! only
            // trips on a parcel that this class did not write.
            Acceptance(
                id = readString()!!,
                done_intervention_count = readInt(),
                intervention_done = readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Acceptance?> {
            return arrayOfNulls(size)
        }
    }
}
