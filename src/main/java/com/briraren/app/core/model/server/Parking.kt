/*
 * Holds one parking location from the server, with its position, address, optional access points,
 * airport data and images, and moves it between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must be changed together. Each nullable nested value is written as a presence
 * flag. Arrays and lists then get a count, followed by every element through its own
 * writeToParcel, and are read back through the matching CREATOR.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these from JSON, where the key long maps to lon. Non-null String properties are read
 * back from a parcel with !!, so a null written for any of them makes createFromParcel throw. The
 * nullable strings that round-trip as null are level, parking_spots, distanceToMe, parent_id and
 * customer_before_ending_booking_message.
 */
class Parking(
    val id: String,
    val name: String,
    private val thumb: String,
    val lat: Double,
    @SerializedName("long")
    val lon: Double,
    private val zoom: Int,
    private val description: String,
    private val owner: String,
    val address: String,
    private val zip_code: String,
    private val city: String,
    private val level: String?,
    private val parking_spots: String?,
    private val type: String,
    private val pedestrian_access: Array<ParkingAccess>?,
    private val motorized_access: Array<ParkingAccess>?,
    val airport: Airport?,
    @Expose(deserialize = false, serialize = false) var distanceToMe: String?,
    private val is_new: Boolean,
    private val cancel_offset: Int,
    val parkings: List<String>?,
    private val parent_id: String?,
    private val hidden: Boolean,
    val slug: String,
    private val free_congestion_charge: Boolean,
    private val has_parking_refund: Boolean,
    private val customer_before_ending_booking_message: String?,
    private val images: List<ParkingImage>?
) : MapPoint(), Parcelable {

    companion object {

        const val STATION = "station"
        const val URBAN = "urban"
        const val AIRPORT = "airport"

        /**
         * Android looks up a Parcelable's creator as a static field named CREATOR, which JvmField
         * exposes from the companion.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Parking> {
            override fun createFromParcel(source: Parcel): Parking {
                // Kotlin evaluates the named arguments in the order written, and that order keeps
                // the reads aligned with writeToParcel. For each optional array the first readInt
                // is the presence flag and the second is the length. A flag of 1 followed by 2
                // reads two ParkingAccess records in a row, while a flag of 0 reads nothing
                // further for that field.
                return Parking(
                    id = source.readString()!!,
                    name = source.readString()!!,
                    thumb = source.readString()!!,
                    lat = source.readDouble(),
                    lon = source.readDouble(),
                    zoom = source.readInt(),
                    description = source.readString()!!,
                    owner = source.readString()!!,
                    address = source.readString()!!,
                    zip_code = source.readString()!!,
                    city = source.readString()!!,
                    level = source.readString(),
                    parking_spots = source.readString(),
                    type = source.readString()!!,
                    pedestrian_access = if (source.readInt() == 0) null else Array(source.readInt()) {
                        ParkingAccess.CREATOR.createFromParcel(source)
                    },
                    motorized_access = if (source.readInt() == 0) null else Array(source.readInt()) {
                        ParkingAccess.CREATOR.createFromParcel(source)
                    },
                    airport = if (source.readInt() == 0) null else Airport.CREATOR.createFromParcel(source),
                    distanceToMe = source.readString(),
                    is_new = source.readInt() != 0,
                    cancel_offset = source.readInt(),
                    parkings = source.createStringArrayList(),
                    parent_id = source.readString(),
                    hidden = source.readInt() != 0,
                    slug = source.readString()!!,
                    free_congestion_charge = source.readInt() != 0,
                    has_parking_refund = source.readInt() != 0,
                    customer_before_ending_booking_message = source.readString(),
                    images = if (source.readInt() == 0) null else MutableList(source.readInt()) {
                        ParkingImage.CREATOR.createFromParcel(source)
                    }

                )
            }

            override fun newArray(size: Int): Array<Parking?> {
                return arrayOfNulls(size)
            }
        }

        const val IMAGE_VERSION = 3
    }

    /**
     * True only when airport is present and its terminals are neither null nor empty, so a Parking
     * without an airport gives false.
     */
    fun hasAirportSpots(): Boolean {
        return !airport?.terminals.isNullOrEmpty()
    }

    override fun describeContents() = 0

    /**
     * The write order here is the parcel format. Moving, adding or dropping a field without the
     * same change in createFromParcel shifts every later read onto the wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {

        writeString(id)
        writeString(name)
        writeString(thumb)
        writeDouble(lat)
        writeDouble(lon)
        writeInt(zoom)
        writeString(description)
        writeString(owner)
        writeString(address)
        writeString(zip_code)
        writeString(city)
        writeString(level)
        writeString(parking_spots)
        writeString(type)
        // A null array goes out as flag 0 alone; otherwise the flag is 1, followed by the size and
        // then each element. An empty array writes 1 and 0 and comes back empty, not null.
        pedestrian_access.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(it.size)
                it.forEach { p -> p.writeToParcel(dest, flags) }
            }
        }
        motorized_access.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(it.size)
                it.forEach { p -> p.writeToParcel(dest, flags) }
            }
        }
        airport.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        // Still parcelled, even though Expose keeps it out of Gson input and output when Gson is
        // set to honor that annotation.
        writeString(distanceToMe)
        // Booleans travel as 1 or 0, and the reader treats any non-zero int as true.
        writeInt(if (is_new) 1 else 0)
        writeInt(cancel_offset)
        writeStringList(parkings)
        writeString(parent_id)
        writeInt(if (hidden) 1 else 0)
        writeString(slug)
        writeInt(if (free_congestion_charge) 1 else 0)
        writeInt(if (has_parking_refund) 1 else 0)
        writeString(customer_before_ending_booking_message)
        images.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(it.size)
                it.forEach { p -> p.writeToParcel(dest, flags) }
            }
        }
    }

    /**
     * Image entry of a parking, parcelled as id, url, version in that order by both writeToParcel
     * and CREATOR. It is read back one element at a time inside Parking's images list.
     */
    @SuppressLint("ParcelCreator")
    class ParkingImage(
        private val id: String,
        private val url: String,
        private val version: Int
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParkingImage> {
                override fun createFromParcel(source: Parcel): ParkingImage {
                    return ParkingImage(
                        id = source.readString()!!,
                        url = source.readString()!!,
                        version = source.readInt()
                    )
                }

                override fun newArray(size: Int): Array<ParkingImage?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(url)
            writeInt(version)
        }
    }
}
