package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A car model of the fleet, as listed by preparator/init (`vehicles`): its code (the key jobs
 * refer to), its display name, its tank capacity in litres and the URLs of its pictures.
 */
data class Vehicle(
    val code: String,
    val model: String?,
    @SerializedName("tank_capacity") val tankCapacity: Int?,
    val images: VehicleImages?
) : Serializable, Parcelable {

    fun findImageUrl(type: VehicleImages.VehicleImageType): String? = images?.find(type)

    override fun describeContents(): Int = 0

    // Init is parcelled with its vehicles: code, model, tank capacity (-1 for none), then the four URLs.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(model)
        parcel.writeInt(tankCapacity ?: -1)
        parcel.writeInt(if (images == null) 0 else 1)
        images?.run { listOf(reportExplodedFront, reportExplodedLeft, reportExplodedRear, reportExplodedRight).forEach(parcel::writeString) }
    }

    companion object CREATOR : Parcelable.Creator<Vehicle> {
        override fun createFromParcel(parcel: Parcel): Vehicle = Vehicle(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt().takeIf { it >= 0 },
            if (parcel.readInt() == 0) null
            else VehicleImages(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        )

        override fun newArray(size: Int): Array<Vehicle?> = arrayOfNulls(size)
    }

    /** The picture URLs of a model, one per kind of picture. */
    data class VehicleImages(
        @SerializedName("report_exploded_front") val reportExplodedFront: String?,
        @SerializedName("report_exploded_left") val reportExplodedLeft: String?,
        @SerializedName("report_exploded_rear") val reportExplodedRear: String?,
        @SerializedName("report_exploded_right") val reportExplodedRight: String?
    ) : Serializable {

        fun find(type: VehicleImageType): String? = when (type) {
            VehicleImageType.ReportExplodedFront -> reportExplodedFront
            VehicleImageType.ReportExplodedLeft -> reportExplodedLeft
            VehicleImageType.ReportExplodedRear -> reportExplodedRear
            VehicleImageType.ReportExplodedRight -> reportExplodedRight
        }

        /** The exploded views of the damage report, one per side of the car. */
        enum class VehicleImageType {
            ReportExplodedFront,
            ReportExplodedLeft,
            ReportExplodedRear,
            ReportExplodedRight
        }
    }
}
