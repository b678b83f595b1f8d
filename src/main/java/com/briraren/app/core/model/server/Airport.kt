package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

/**
 * Contains the relevant information about an airport.
 *
 * @property terminals The list of terminals of the airport
 * @property has_train_station Whether there is a train station at the airport or not
 * @property has_hotel Whether there is a hotel at the airport or not
 */
data class Airport(
    val terminals: List<String>?,
    private val has_train_station: Boolean,
    private val has_hotel: Boolean
) : Parcelable {
    /**
     * This gives null terminals and both flags false.
     */
    constructor() : this(null, false, false)

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        // writeStringList marks a null list, and createStringArrayList returns null for that
        // marker. So null terminals survive the round trip, unlike an empty list.
        writeStringList(terminals)
        writeInt(if (has_train_station) 1 else 0)
        writeInt(if (has_hotel) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Airport> {
        override fun createFromParcel(parcel: Parcel): Airport = parcel.run {
            Airport(
                terminals = createStringArrayList(),
                has_train_station = readInt() != 0,
                has_hotel = readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Airport?> {
            return arrayOfNulls(size)
        }
    }
}
