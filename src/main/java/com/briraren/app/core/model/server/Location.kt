/*
 * Stores a capture time with optional latitude and longitude as a Parcelable. Each nullable
 * coordinate is written as an int flag, 0 for null, or 1 followed by the float. createFromParcel
 * reads the same flags in the same order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Location(val captured_at: DateTime, val latitude: Float?, val longitude: Float?) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeSerializable(captured_at)
        // A Parcel has no null form for a float, hence the flag. For example, latitude null and
        // longitude 2.5f writes 0, then 1, then 2.5f.
        if (latitude == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeFloat(latitude)
        }
        if (longitude == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeFloat(longitude)
        }
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Location> {
            override fun newArray(size: Int): Array<Location?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): Location = with(parcel) {
                return Location(
                    captured_at = readSerializable() as DateTime,
                    latitude = if (readInt() == 0) null else readFloat(),
                    longitude = if (readInt() == 0) null else readFloat()
                )
            }
        }
    }
}
