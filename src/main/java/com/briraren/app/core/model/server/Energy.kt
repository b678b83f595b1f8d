/*
 * Holds one energy reading, made of a capture time, a fuel unit and an optional value, and parcels
 * it in that order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.briraren.app.core.manager.car.FuelUnit
import org.joda.time.DateTime

/**
 * Represents an energy measure
 */
data class Energy(
    private val captured_at: DateTime,
    private val unit: FuelUnit,
    private val value: Double?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Joda DateTime travels through Java serialization.
        parcel.writeSerializable(captured_at)
        parcel.writeString(unit.name)
        // A flag of 0 means no value, and 1 is followed by the double, so createFromParcel reads
        // the flag before deciding whether to read a double.
        value.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Energy> {
        /**
         * The unit is stored by enum name, so valueOf throws if the name no longer exists in
         * FuelUnit.
         */
        override fun createFromParcel(parcel: Parcel): Energy = Energy(
            parcel.readSerializable() as DateTime,
            FuelUnit.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readDouble()
        )

        override fun newArray(size: Int): Array<Energy?> = arrayOfNulls(size)
    }
}
