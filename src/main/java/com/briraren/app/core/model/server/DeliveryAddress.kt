/*
 * Maps a server delivery address, read from JSON through the Gson field names, into the app's
 * FullAddress contract and makes it Parcelable. The two formatters build display lines from the
 * structured street, number, zip code and city fields. When those give nothing they fall back to
 * the legacy address line fields. isComplete combines both formatted lines with the coordinates.
 * writeToParcel and CREATOR must read and write the ten constructor values in exactly the same
 * order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.briraren.app.core.model.FullAddress

/**
 * A blank text field counts as absent in formatting: with country "IT", street "Via Roma" and
 * number "5", line one is "Via Roma; 5", while elsewhere number "5" and street "Main St" give "5,
 * Main St"; if both are blank the legacy line one is used, or "" if that is null.
 */
data class DeliveryAddress(
    @SerializedName("street_number") override val streetNumber: String?,
    @SerializedName("street") override val streetName: String?,
    @SerializedName("city") override val city: String?,
    @SerializedName("zip_code") override val zipCode: String?,
    @SerializedName("country_code") override val countryCode: String?,
    @SerializedName("additional_note") private val additionalNote: String?,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("address_line1") private val legacyAddressLine1: String?,
    @SerializedName("address_line2") private val legacyAddressLine2: String?
) : FullAddress() {
    // Italian and Spanish addresses put the street name before the number
    override fun formatLine1(): String =
        listOfNotNull(
            if(countryCode == "IT" || countryCode == "ES") streetName?.takeIf { it.isNotBlank() } else streetNumber?.takeIf { it.isNotBlank() },
            if(countryCode == "IT" || countryCode == "ES") streetNumber?.takeIf { it.isNotBlank() } else streetName?.takeIf { it.isNotBlank() }
        ).joinToString(if(countryCode == "IT" || countryCode == "ES") "; " else ", ").takeIf { it.isNotBlank() }
            ?: /* fallback to address_line1 */ legacyAddressLine1 ?: ""

    /**
     * Zip "75001" and city "Paris" give "75001, Paris", city alone gives "Paris", and if both are
     * null or blank the legacy line two is used, else "".
     */
    override fun formatLine2(): String =
        listOfNotNull(zipCode?.takeIf { it.isNotBlank() }, city?.takeIf { it.isNotBlank() }).joinToString(", ").takeIf { it.isNotBlank() }
            ?: /* fallback to address_line2 */ legacyAddressLine2 ?: ""

    fun getLatLng(): LatLng = LatLng(latitude, longitude)

    /**
     * True only if some display text exists and neither coordinate is exactly 0.0, so an address
     * with zero latitude counts as incomplete even with a full street.
     */
    fun isComplete(): Boolean = (formatLine1().isNotBlank() || formatLine2().isNotBlank())
            && latitude != 0.0
            && longitude != 0.0

    /**
     * The two doubles sit between the note and the legacy lines, and createFromParcel depends on
     * this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(streetNumber)
        parcel.writeString(streetName)
        parcel.writeString(city)
        parcel.writeString(zipCode)
        parcel.writeString(countryCode)
        parcel.writeString(additionalNote)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(legacyAddressLine1)
        parcel.writeString(legacyAddressLine2)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryAddress> {
        /**
         * Nullable strings come back as null when they were written as null.
         */
        override fun createFromParcel(parcel: Parcel): DeliveryAddress = DeliveryAddress(
            streetNumber = parcel.readString(),
            streetName = parcel.readString(),
            city = parcel.readString(),
            zipCode = parcel.readString(),
            countryCode = parcel.readString(),
            additionalNote = parcel.readString(),
            latitude = parcel.readDouble(),
            longitude = parcel.readDouble(),
            legacyAddressLine1 = parcel.readString(),
            legacyAddressLine2 = parcel.readString()
        )

        override fun newArray(size: Int): Array<DeliveryAddress?> = arrayOfNulls(size)
    }
}
