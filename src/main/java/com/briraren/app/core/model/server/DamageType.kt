package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class containing various information about a type of damage.
 *
 * @property [id] ID of the type of damage.
 * @property [name] Human-readable name of the damage type.
 */
data class DamageType(val id: String, private val thumb: String?, val name: String?) :
    Parcelable {
    /**
     * Reads id, thumb and name in the order writeToParcel writes them. A parcel holding a null id
     * throws on the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
    )

    /**
     * Must match the Parcel constructor's order. thumb is private but still written, so it
     * survives the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.thumb)
        out.writeString(this.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DamageType> = object : Parcelable.Creator<DamageType> {
            override fun createFromParcel(parcel: Parcel): DamageType {
                return DamageType(parcel)
            }

            override fun newArray(size: Int): Array<DamageType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
