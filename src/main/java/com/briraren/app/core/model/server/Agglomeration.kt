/*
 * Holds a named group of parkings with its map position, locale and currency fields, and moves it
 * between Android components as a Parcel. Equality and hashing look at slug alone, so two
 * instances with different ids but the same slug, or both with a null slug, count as equal.
 * writeToParcel and createFromParcel must keep the same field order, and locations travel as a
 * count followed by each Parking's own parcel form.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Class describing an agglomeration.
 * An agglomeration is where several parking are.
 *
 * @property id The ID of the agglomeration
 * @property locations The list of parking of the said agglomeration.
 * */
@SuppressLint("ParcelCreator")
class Agglomeration(
    val id: String,
    private val name: String,
    private val thumb: String,
    private val lat: Double,
    @SerializedName("long") private val lon: Double,
    private val zoom: Int,
    private val image_url: String,
    private val country: String,
    private val timezone: String,
    private val currency_code: String,
    private val slug: String?,
    val locations: List<Parking>
) : MapPoint(), Parcelable {


    /**
     * Only the exact runtime class and slug are compared, so id, name and locations never affect
     * the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Agglomeration

        if (slug != other.slug) return false

        return true
    }

    /**
     * Uses slug alone to match equals, and a null slug hashes to 0.
     */
    override fun hashCode(): Int {
        return slug?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Agglomeration(id=$id, name=$name, thumb=$thumb, lat=$lat, lon=$lon, zoom=$zoom, image_url=$image_url, country=$country, timezone=$timezone, currency_code=$currency_code, slug=$slug, locations=$locations)"
    }

    override fun describeContents() = 0
    /**
     * Writes fields in the exact order createFromParcel reads them; slug is the one string allowed
     * to be null here.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(id)
        writeString(name)
        writeString(thumb)
        writeDouble(lat)
        writeDouble(lon)
        writeInt(zoom)
        writeString(image_url)
        writeString(country)
        writeString(timezone)
        writeString(currency_code)
        writeString(slug)

        // The count prefix tells the reader how many Parking records follow, so three locations
        // write 3 and then three Parking blocks.
        writeInt(locations.size)
        locations.forEach { it.writeToParcel(this, flags) }
    }

    companion object CREATOR : Parcelable.Creator<Agglomeration> {
        /**
         * Reads back in write order; every string except slug is asserted non-null, so a null in
         * any of those places throws.
         */
        override fun createFromParcel(parcel: Parcel): Agglomeration = parcel.run {
            Agglomeration(
                id = readString()!!,
                name = readString()!!,
                thumb = readString()!!,
                lat = readDouble(),
                lon = readDouble(),
                zoom = readInt(),
                image_url = readString()!!,
                country = readString()!!,
                timezone = readString()!!,
                currency_code = readString()!!,
                slug = readString(),
                locations = ArrayList<Parking>().apply {
                    // readInt runs once to get the count, and each repetition then reads one
                    // Parking from the same parcel position.
                    repeat(readInt()) { add(Parking.CREATOR.createFromParcel(parcel)) }
                }
            )
        }

        override fun newArray(size: Int): Array<Agglomeration?> {
            return arrayOfNulls(size)
        }
    }
}
