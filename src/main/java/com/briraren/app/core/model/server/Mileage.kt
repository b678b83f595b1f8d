/*
 * Records a capture time, a unit and an optional reading as a Parcelable. The time is serialized,
 * the unit is written as its enum name, and the reading follows an int presence flag.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.briraren.app.core.manager.car.MileageUnit
import org.joda.time.DateTime

data class Mileage(val captured_at: DateTime, val unit: MileageUnit, val value: Double?) : Parcelable
{
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(captured_at)
        out.writeString(unit.name)
        if (value == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(value)
        }
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Mileage> {
            override fun newArray(size: Int): Array<Mileage?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): Mileage = with(parcel) {
                return Mileage(
                    captured_at = readSerializable() as DateTime,
                    unit = MileageUnit.valueOf(readString()!!),
                    value = if (readInt() == 0) null else readDouble()
                )
            }
        }
    }
}
