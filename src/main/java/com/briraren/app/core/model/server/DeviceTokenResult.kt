/*
 * Wraps a device record and a response status so both can cross a Parcel. The nested Device is
 * written inline, ahead of the status, with no marker of its own, so reading calls Device.CREATOR
 * directly before the status string.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class DeviceTokenResult(
    val device : Device,

    override val status : String?
) : BaseResponse {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The device is non-null, so it is always written, and the reader expects it first.
        device.writeToParcel(parcel, flags)
        parcel.writeString(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeviceTokenResult> {
        override fun createFromParcel(parcel: Parcel): DeviceTokenResult = DeviceTokenResult(
            Device.CREATOR.createFromParcel(parcel),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<DeviceTokenResult?> = arrayOfNulls(size)
    }

    data class Device(
        val id : String,

        val provider_token : String?
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(provider_token)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Device> {
            /**
             * The id is read with !!, so a parcel holding a null id fails with
             * NullPointerException; provider_token may be null.
             */
            override fun createFromParcel(parcel: Parcel): Device = Device(
                parcel.readString()!!,
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Device?> =  arrayOfNulls(size)
        }

    }
}
