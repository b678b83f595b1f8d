/*
 * Holds one return entry deserialized from snake_case JSON, using Joda DateTime for times, and is
 * Java Serializable. Equality rests on the booking alone: equals and hashCode read only
 * booking_id. Two Returns with the same booking therefore collapse in sets and maps, whatever
 * their other fields hold.
 */
package com.briraren.app.core.model.server

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import java.io.Serializable

class Return : Serializable {
    /**
     * The lateinit fields are expected to be filled by deserialization. Reading one that stayed
     * unset throws UninitializedPropertyAccessException, which hashCode and toString would hit
     * through booking_id and the others.
     */
    lateinit var plate: String
    lateinit var location_id: String
    lateinit var booking_id: String
    private var from: DateTime? = null
    lateinit var to: DateTime
    private var should_be_process_before: DateTime? = null
    private var should_be_processed_before: DateTime? = null
    lateinit var carmodel_code: String
    var is_key_downloadable: Boolean = false
    @SerializedName("can_be_started")
    var canBeStarted: Boolean? = null
    lateinit var booking_status: String
    var next_booking_start_at: DateTime? = null
    /**
     * Kept out of Gson input and output when Gson honors Expose, and left out of toString.
     */
    @Expose(deserialize = false, serialize = false)
    private var selected: Boolean = false

    /**
     * Prefers should_be_processed_before and falls back to should_be_process_before, so either
     * JSON spelling works. If both are null, the !! throws NullPointerException.
     */
    val shouldBeProcessedBefore: DateTime
        get() = should_be_processed_before ?: should_be_process_before!!

    // The camelCase names the job items read; the JSON keeps the snake_case ones.
    val bookingId: String get() = booking_id
    val locationId: String get() = location_id
    val carmodelCode: String get() = carmodel_code
    val nextBookingStartAt: DateTime? get() = next_booking_start_at
    val isKeyDownloadable: Boolean get() = is_key_downloadable
    /** The car comes back at the end of the rental. */
    val returnedAt: DateTime get() = to

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val aReturn = other as Return
        return booking_id == aReturn.booking_id
    }

    override fun hashCode(): Int {
        return booking_id.hashCode()
    }

    override fun toString(): String {
        return "Return(plate=$plate, location_id=$location_id, booking_id=$booking_id, from=$from, to=$to, should_be_process_before=$should_be_process_before, should_be_processed_before=$should_be_processed_before, carmodel_code=$carmodel_code, is_key_downloadable=$is_key_downloadable, canBeStarted=$canBeStarted, booking_status=$booking_status, next_booking_start_at=$next_booking_start_at)"
    }
}
