/*
 * Carries the values that end a convoy: mileage and energy at the start and at the end, an
 * optional vehicle location, a badge code, a drop-off note and a status that defaults to "ended".
 * @SerializedName gives the Gson field names, and status falls back to its property name. The
 * class is Parcelable by hand, so writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order. A field added to one but not the other shifts every later read.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.briraren.app.core.model.server.VehicleLocation
import java.io.Serializable

data class EndConvoyRequest(
    @SerializedName("convoy_id") val convoyId: String,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("mileage") val mileage: Long,
    @SerializedName("mileage_start") val mileageStart: Long,
    @SerializedName("energy") val energy: Float,
    @SerializedName("energy_start") val energyStart: Float,
    @SerializedName("vehicle_position_details") val vehicleLocation: VehicleLocation?,
    @SerializedName("badge_code") val badgeNumber: String?,
    @SerializedName("dropoff_additional_note") val dropOffAdditionalNote: String? = null,
    val status: String = "ended"
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(convoyId)
        out.writeString(deviceId)
        out.writeLong(mileage)
        out.writeLong(mileageStart)
        out.writeFloat(energy)
        out.writeFloat(energyStart)
        // A 0 or 1 marker goes before the location so the reader can tell whether VehicleLocation
        // bytes follow.
        if (vehicleLocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            vehicleLocation.writeToParcel(out, flags)
        }
        out.writeString(badgeNumber)
        out.writeString(dropOffAdditionalNote)
        out.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EndConvoyRequest> = object : Parcelable.Creator<EndConvoyRequest> {
            override fun createFromParcel(parcel: Parcel): EndConvoyRequest {
                // This reads back in writeToParcel's exact order. The !! on convoyId and status
                // holds because both are written from non-null properties.
                return EndConvoyRequest(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    if (parcel.readInt() == 0) null else VehicleLocation.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<EndConvoyRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
