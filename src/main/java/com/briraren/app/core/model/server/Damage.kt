package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import java.io.Serializable

/**
 * Class defining a damage.
 *
 * @property [image_id] ID of the image
 * @property [imageSha1] SHA-1 hash of the image
 * @property [zone_id] ID from zone, to know which zone in which the damage is
 * @property [type_id] ID from type, to know what kind damage is
 * @property [created_at] Creation date of the object
 */
data class Damage(
    var id: String?,
    val image_url: String?,
    val image_id: String?,
    @SerializedName("image_sha1") val imageSha1: String?,
    val zone_id: String,
    val type_id: String?,
    private var preparator_status: String?,
    val customer_damage_id: String?,
    val created_at: DateTime,
) : Parcelable, Serializable {
    /**
     * Reads fields in the same order writeToParcel writes them, so reordering either side shifts
     * every value. A null zone_id throws on the !!, and the created_at cast assumes a DateTime was
     * written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as DateTime,
    )

    /** The names the damage screens read these fields under. */
    val imageUrl: String? get() = image_url
    val zoneId: String get() = zone_id
    fun photoPath(): String? = image_url

    /** A damage the server knows (it has an id); one declared during this report has none yet. */
    fun isCatalogued(): Boolean = id != null

    /**
     * Tells if the damage has been validated or not.
     * @return true if the damage has been validated | false otherwise
     */
    val isValidated: Boolean
        get() = VALIDATED_STATUS == preparator_status

    /**
     * Keep this order in step with the Parcel constructor. created_at goes through
     * writeSerializable, so it relies on DateTime being Serializable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.image_url)
        out.writeString(this.image_id)
        out.writeString(this.imageSha1)
        out.writeString(this.zone_id)
        out.writeString(this.type_id)
        out.writeString(this.preparator_status)
        out.writeString(this.customer_damage_id)
        out.writeSerializable(this.created_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * isValidated compares preparator_status to this exact, case-sensitive string. Any other
         * value, including null or the pending status, reads as not validated.
         */
        const val VALIDATED_STATUS = "validated"
        private const val PENDING_STATUS = "pending"

        @JvmField
        val CREATOR: Parcelable.Creator<Damage> = object : Parcelable.Creator<Damage> {
            override fun createFromParcel(parcel: Parcel): Damage {
                return Damage(parcel)
            }

            override fun newArray(size: Int): Array<Damage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
