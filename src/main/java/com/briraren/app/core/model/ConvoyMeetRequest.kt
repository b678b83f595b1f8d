/*
 * Pairs a convoy identifier with a delivery address for a meeting request. Gson serializes it
 * under convoy_id and address, and it is parcelable for passing between Android components.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.briraren.app.core.model.server.DeliveryAddress

import java.io.Serializable

data class ConvoyMeetRequest(@SerializedName("convoy_id") val convoyId: String,
                             @SerializedName("address") val address: DeliveryAddress) : Serializable,
        Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The address is written inline into the same parcel right after the id. createFromParcel
        // must therefore read the id first and then hand the parcel, at that position, to
        // DeliveryAddress.CREATOR.
        writeString(convoyId)
        address.writeToParcel(this, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConvoyMeetRequest> = object : Parcelable.Creator<ConvoyMeetRequest> {
            override fun createFromParcel(source: Parcel): ConvoyMeetRequest = ConvoyMeetRequest(
                    source.readString()!!,
                    DeliveryAddress.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int): Array<ConvoyMeetRequest?> = arrayOfNulls(size)
        }
    }
}
