/*
 * Carries an email and an optional driver licence number, sent by Gson as "driver_license". The
 * class is parcelled by hand with a two-field write and read. The two methods must keep the order
 * email first, then licence.
 */
package com.briraren.app.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForgotPasswordRequest(
    val email: String,
    @SerializedName("driver_license") val driverLicenseNumber: String?
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(email)
        out.writeString(driverLicenseNumber)
    }

    /**
     * Because the companion object is named CREATOR, Kotlin emits a static CREATOR field, which
     * Android needs.
     */
    companion object CREATOR : Parcelable.Creator<ForgotPasswordRequest> {
        /**
         * The email is read with !! because it was written from a non-null value, while the
         * licence stays nullable.
         */
        override fun createFromParcel(parcel: Parcel): ForgotPasswordRequest {
            return ForgotPasswordRequest(
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ForgotPasswordRequest?> {
            return arrayOfNulls(size)
        }
    }
}
