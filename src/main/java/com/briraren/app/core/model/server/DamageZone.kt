package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class containing information about a a damage zone.
 *
 * @property [id] ID of the damage zone.
 * @property [name] Human-readable name of the zone.
 * @property [x] The X position where the damage zone is located.
 * @property [y] The Y position where the damage zone is located.
 * @property [region_id] "Global" zone. Used to know on which part of the car the damage is.
 */
data class DamageZone(
    val id: String,
    private val thumb: String?,
    val name: String?,
    val x: Int,
    val y: Int,
    @SerializedName("region_id") val region_id: String,
    val damages: List<String>?,
) : Parcelable {
    /**
     * Same field order as writeToParcel. A null id or region_id throws on the !!. A null damages
     * list is written as null and read back as null, not as an empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.createStringArrayList(),
    )

    /**
     * Represents the actual "global" zone of the current zone.
     *
     * Mostly used to know on which part of the car the damage is.
     */
    val globalZone: DamageGlobalZone
        get() = DamageGlobalZone.values().firstOrNull { it.rawValue == region_id }
            ?: DamageGlobalZone.Unknown

    /**
     * Keep in step with the Parcel constructor. x and y are written as ints between name and
     * region_id.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.thumb)
        out.writeString(this.name)
        out.writeInt(this.x)
        out.writeInt(this.y)
        out.writeString(this.region_id)
        out.writeStringList(this.damages)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * globalZone matches region_id to rawValue exactly and takes the first match. Any unmatched or
     * differently cased value maps to Unknown. rawValues must stay unique, or later entries can
     * never be picked.
     */
    enum class DamageGlobalZone(val rawValue: String) {
        Rear(CAR_GLOBAL_ZONE_REAR),
        Front(CAR_GLOBAL_ZONE_FRONT),
        Left(CAR_GLOBAL_ZONE_LEFT),
        Right(CAR_GLOBAL_ZONE_RIGHT),
        Inside(CAR_GLOBAL_ZONE_INSIDE),
        Roof(CAR_GLOBAL_ZONE_ROOF),
        Unknown("unknown");

        companion object
    }

    companion object {
        const val CAR_GLOBAL_ZONE_REAR = "rear"
        const val CAR_GLOBAL_ZONE_FRONT = "front"
        const val CAR_GLOBAL_ZONE_LEFT = "left"
        const val CAR_GLOBAL_ZONE_RIGHT = "right"
        const val CAR_GLOBAL_ZONE_INSIDE = "inside"
        const val CAR_GLOBAL_ZONE_ROOF = "roof"
        @JvmField
        val CREATOR: Parcelable.Creator<DamageZone> = object : Parcelable.Creator<DamageZone> {
            override fun createFromParcel(parcel: Parcel): DamageZone {
                return DamageZone(parcel)
            }

            override fun newArray(size: Int): Array<DamageZone?> {
                return arrayOfNulls(size)
            }
        }
    }
}
