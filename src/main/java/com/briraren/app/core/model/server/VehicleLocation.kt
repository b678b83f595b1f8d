/*
 * Holds where a vehicle is parked and passes it between components as a Parcelable or
 * Serializable. The location is made of lot fields (aisle, place, level, terminal, parking), a
 * street address and optional coordinates. writeToParcel writes the fields one by one, and the
 * CREATOR companion reads them back in the same order, so the two must always change together.
 * equals and hashCode compare all eight fields, including the private coordinates.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

@SuppressLint("ParcelCreator")
class VehicleLocation(
    val aisle: String? = null,
    val place: String? = null,
    val level: String? = null,
    val terminal: String? = null,
    val parking: String? = null,
    val address: String? = null,
    private val latitude: Double? = null,
    private val longitude: Double? = null
) : Parcelable, Serializable {

    /**
     * True when a lot spot is known (place and level both non-blank) or when an address comes with
     * both coordinates; for example, place "B2" with a blank level and no address gives false.
     */
    fun hasPosition(): Boolean = (!place.isNullOrBlank() && !level.isNullOrBlank()) ||
            (!address.isNullOrBlank() && latitude != null && longitude != null)

    override fun toString(): String = "VehicleLocation{" +
            "aisle='" + aisle + '\'' +
            ", place='" + place + '\'' +
            ", level='" + level + '\'' +
            ", terminal='" + terminal + '\'' +
            ", parking='" + parking + '\'' +
            ", address='" + address + '\'' +
            ", latitude='" + latitude + '\'' +
            ", longitude='" + longitude + '\'' +
            '}'

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(aisle)
        out.writeString(place)
        out.writeString(level)
        out.writeString(terminal)
        out.writeString(parking)
        out.writeString(address)
        // Each nullable coordinate is written as an int presence flag, 0 for null or 1 followed by
        // the double, so that null survives the round trip.
        if (latitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(latitude)
        }
        if (longitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(longitude)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleLocation) return false
        if (aisle != other.aisle) return false
        if (place != other.place) return false
        if (level != other.level) return false
        if (terminal != other.terminal) return false
        if (parking != other.parking) return false
        if (address != other.address) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        return true
    }

    override fun hashCode(): Int {
        // Each step adds a field to the running value and multiplies by 31, except the last field,
        // which is only added; with every field null the result is 0.
        var result = 31 * (aisle?.hashCode() ?: 0)
        result = 31 * (result + (place?.hashCode() ?: 0))
        result = 31 * (result + (level?.hashCode() ?: 0))
        result = 31 * (result + (terminal?.hashCode() ?: 0))
        result = 31 * (result + (parking?.hashCode() ?: 0))
        result = 31 * (result + (address?.hashCode() ?: 0))
        result = 31 * (result + (latitude?.hashCode() ?: 0))
        result += (longitude?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<VehicleLocation> {

        override fun createFromParcel(parcel: Parcel): VehicleLocation {
            // Arguments are evaluated left to right, so the six strings and the two
            // flag-then-double pairs are read in exactly the order writeToParcel wrote them.
            return VehicleLocation(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<VehicleLocation?> {
            return arrayOfNulls(size)
        }
    }

}
