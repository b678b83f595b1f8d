/*
 * Holds one access point of a parking, with its position and an optional address, read by Gson
 * from JSON where the key long fills lon. It is parcelled so it can sit inside a Parking parcel.
 * writeToParcel writes the eight fields in a fixed order and CREATOR reads them back in that
 * order. Because Parking writes these records back to back, a mismatch here corrupts every later
 * field of the enclosing parcel.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ParkingAccess(
    val id: String,
    private val name: String,
    private val thumb: String,
    private val lat: Double,
    @SerializedName("long")
    private val lon: Double,
    private val zoom: Int,
    private val address: String?,
    private var isPedestrianAccess: Boolean
) : MapPoint(), Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParkingAccess> {
            override fun createFromParcel(source: Parcel): ParkingAccess = with(source) {
                ParkingAccess(
                    id = readString()!!,
                    name = readString()!!,
                    thumb = readString()!!,
                    lat = readDouble(),
                    lon = readDouble(),
                    zoom = readInt(),
                    address = readString(),
                    isPedestrianAccess = readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ParkingAccess?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(thumb)
        dest.writeDouble(lat)
        dest.writeDouble(lon)
        dest.writeInt(zoom)
        dest.writeString(address)
        dest.writeInt(if (isPedestrianAccess) 1 else 0)
    }
}
