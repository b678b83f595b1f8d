/*
 * Bundles an id, a capture time and nested Energy, Mileage and Location records, writing them to a
 * Parcel as one flat sequence. Each nested writer appends its fields inline, so createFromParcel
 * must call the nested creators in the same order for every read to line up.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Synthesis(
    val id: String,
    val captured_at: DateTime,
    val energy: Energy,
    val mileage: Mileage,
    val location: Location
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeSerializable(captured_at)
        energy.writeToParcel(out, flags)
        mileage.writeToParcel(out, flags)
        location.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Synthesis>{
            override fun createFromParcel(parcel: Parcel): Synthesis {
                // The id is asserted non-null, so a parcel holding a null id throws here; the
                // timestamp travels as a Serializable DateTime and is cast back.
                return Synthesis(
                    parcel.readString()!!,
                    parcel.readSerializable() as DateTime,
                    Energy.CREATOR.createFromParcel(parcel),
                    Mileage.CREATOR.createFromParcel(parcel),
                    Location.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Synthesis?> {
                return arrayOfNulls(size)
            }
        }
    }
}
