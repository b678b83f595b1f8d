/*
 * Defines the user account record that Gson fills from the server's JSON and that Android passes
 * between components as a Parcelable. Parcel writing and reading mirror each other field by field:
 * writeToParcel writes every property in constructor order, and CREATOR.createFromParcel reads
 * them back in the same order. Nullable booleans, nested objects, the enum and the map are each
 * preceded by an int that is 1 when the value is present and 0 when it is null. The nested Dvla,
 * RentalTerm and BusinessAddress types write their own fields inline in the same parcel. Role
 * checks decode bits from the integer flags property.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

@SuppressLint("ParcelCreator")
class User(
        val id: String,
        val firstname: String,
        val lastname: String,
        val email: String,
        val mobile: String,
        private val country: String,
        private val thumb: String,
    private val language: String,
        private val company_name: String?,
        private val required_documents: List<String>?,
        private val image_id: String?,
        private val address: String?,
        private val floor: String?,
        private val flat_number: String?,
        private val zip_code: String?,
        private val city: String?,
        private val documents_submission_date: DateTime?,
        private val sponsorship_code: String?,
        private val sponsorship_amount: Int,
        private val sponsorship_balance: Int,
    private val flags: Int,
        private val company_id: String?,
        private val company_payment: String?,
    private val is_pro: Boolean,
    private val is_perso: Boolean,
    @SerializedName("company_travel_reason_mandatory")
    private val costCenterTravelReasonMandatory: Boolean?,
    @SerializedName("company_travel_reason_enabled")
    private val costCenterTravelReasonEnabled: Boolean?,
    private val dvla: Dvla?,
    @SerializedName("codice_fiscale")
    private val fiscalCode: String?,
    @SerializedName("codice_fiscale_status")
    private val fiscalCodeStatus: FiscalCodeStatus?,
    private val driver_license: HashMap<String, String>?,
    private val rental_term: RentalTerm?,
    private val business_address: BusinessAddress?,
) : Parcelable {

    // Bit masks tested against the flags property, plus the CREATOR and payment constants.
    companion object {
        /**
         * 32768 is 1 shl 15, so the convoyor role is bit 15 of flags.
         */
        private const val MASK_USER_CONVOYOR = 32768
        private const val MASK_HAS_UNPAID_BOOKINGS = 2097152
        private const val MASK_HAS_BOOKED_ONCE = 4096
        /**
         * 2048 is 1 shl 11. For example, flags = 34816 (32768 + 2048) makes both isUserConvoyor
         * and isUserPreparator true.
         */
        private const val MASK_USER_PREPARATOR = 2048
        private const val MASK_REJECTED_VALIDATION = 1024
        private const val MASK_COMPLETED_IDENTITY_VALIDATION = 256
        private const val MASK_PENDING_IDENTITY_VALIDATION = 128
        private const val MASK_PHONE_NUMBER = 64
        private const val MASK_CREDIT_CARD = 8
        private const val MASK_VALIDATE = 16

        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            // Reads values in exactly the order writeToParcel writes them, so any field added,
            // removed or reordered must change both methods together. The !! on the first eight
            // strings throws if a null string was written for one of those non-null properties.
            override fun createFromParcel(parcel: Parcel) = User(
                id = parcel.readString()!!,
                firstname = parcel.readString()!!,
                lastname = parcel.readString()!!,
                email = parcel.readString()!!,
                mobile = parcel.readString()!!,
                country = parcel.readString()!!,
                thumb = parcel.readString()!!,
                language = parcel.readString()!!,
                company_name = parcel.readString(),
                required_documents = parcel.createStringArrayList(),
                image_id = parcel.readString(),
                address = parcel.readString(),
                floor = parcel.readString(),
                flat_number = parcel.readString(),
                zip_code = parcel.readString(),
                city = parcel.readString(),
                documents_submission_date = parcel.readSerializable() as DateTime?,
                sponsorship_code = parcel.readString(),
                sponsorship_amount = parcel.readInt(),
                sponsorship_balance = parcel.readInt(),
                flags = parcel.readInt(),
                company_id = parcel.readString(),
                company_payment = parcel.readString(),
                is_pro = parcel.readInt() != 0,
                is_perso = parcel.readInt() != 0,
                costCenterTravelReasonMandatory = when {
                    // The first int is the presence marker, and the second is read only in the
                    // else branch. A written [0] yields null, [1, 0] yields false and [1, 1]
                    // yields true, so the reader consumes one or two ints exactly as writeToParcel
                    // wrote them.
                    parcel.readInt() == 0 -> null
                    else -> parcel.readInt() != 0
                },
                costCenterTravelReasonEnabled = when {
                    // Same one-or-two-int layout as the mandatory flag above. It must be read
                    // after that flag because this is the order they are written.
                    parcel.readInt() == 0 -> null
                    else -> parcel.readInt() != 0
                },
                dvla = when {
                    // After a nonzero marker, Dvla's own creator consumes its status string and
                    // expiry date from the same parcel position.
                    parcel.readInt() != 0 -> Dvla.CREATOR.createFromParcel(parcel)
                    else -> null
                },
                fiscalCode = parcel.readString(),
                fiscalCodeStatus = when {
                    // The status was written as the enum constant's Kotlin name (for example
                    // "NotNeeded"), not as its JSON value. valueOf throws IllegalArgumentException
                    // for a name that matches no constant.
                    parcel.readInt() != 0 -> FiscalCodeStatus.valueOf(parcel.readString()!!)
                    else -> null
                },
                driver_license = when {
                    // The layout is marker, entry count, then that many key/value string pairs.
                    parcel.readInt() != 0 -> {
                        // The count doubles as the initial capacity of the HashMap.
                        val size = parcel.readInt()
                        HashMap<String, String>(size).apply {
                            // Kotlin evaluates arguments left to right, so the key string is read
                            // before the value, matching the k-then-v write order.
                            repeat(size) { put(parcel.readString()!!, parcel.readString()!!) }
                        }
                    }
                    else -> null
                },
                rental_term = when {
                    parcel.readInt() != 0 -> RentalTerm.CREATOR.createFromParcel(parcel)
                    else -> null
                },
                business_address = when {
                    parcel.readInt() != 0 -> BusinessAddress.CREATOR.createFromParcel(parcel)
                    else -> null
                },
            )

            // Parcelable array factory; every slot starts as null.
            override fun newArray(size: Int) = arrayOfNulls<User?>(size)
        }

        private const val COMPANY_PAYMENT_CARD = "company-card"
        private const val COMPANY_PAYMENT_WITHDRAWAL = "bank-withdrawal"
        private const val COMPANY_PAYMENT_INDIVIDUAL_CARD = "individual-card"
    }

    // When a class has a no-argument constructor, Gson instantiates through it and then sets
    // fields by reflection, so properties absent from the JSON keep these defaults. Strings become
    // empty, ints 0, both travel-reason flags false rather than null, and the other nullable
    // properties null.
    @Suppress("unused")
    constructor(): this("", "", "", "", "", "", "", "", null, null, null, null, null, null, null, null, null, null, 0, 0, 0, null, null, false, false, false, false, null, null, null, null, null, null)

    /** True when the convoyor bit is set in [flags]. */
    val isUserConvoyor: Boolean
        get() = (flags and MASK_USER_CONVOYOR) != 0

    /** True when the preparator bit is set in [flags]. */
    val isUserPreparator: Boolean
        get() = flags and MASK_USER_PREPARATOR != 0

    // Compares all 33 properties with ==, which is structural for the lists, the map and the
    // nested data classes. Two Joda DateTime values at the same instant but in different zones are
    // not equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false
        if (id != other.id) return false
        if (firstname != other.firstname) return false
        if (lastname != other.lastname) return false
        if (email != other.email) return false
        if (mobile != other.mobile) return false
        if (country != other.country) return false
        if (thumb != other.thumb) return false
        if (language != other.language) return false
        if (company_name != other.company_name) return false
        if (required_documents != other.required_documents) return false
        if (image_id != other.image_id) return false
        if (address != other.address) return false
        if (floor != other.floor) return false
        if (flat_number != other.flat_number) return false
        if (zip_code != other.zip_code) return false
        if (city != other.city) return false
        if (documents_submission_date != other.documents_submission_date) return false
        if (sponsorship_code != other.sponsorship_code) return false
        if (sponsorship_amount != other.sponsorship_amount) return false
        if (sponsorship_balance != other.sponsorship_balance) return false
        if (flags != other.flags) return false
        if (company_id != other.company_id) return false
        if (company_payment != other.company_payment) return false
        if (is_pro != other.is_pro) return false
        if (is_perso != other.is_perso) return false
        if (costCenterTravelReasonMandatory != other.costCenterTravelReasonMandatory) return false
        if (costCenterTravelReasonEnabled != other.costCenterTravelReasonEnabled) return false
        if (dvla != other.dvla) return false
        if (fiscalCode != other.fiscalCode) return false
        if (fiscalCodeStatus != other.fiscalCodeStatus) return false
        if (driver_license != other.driver_license) return false
        if (rental_term != other.rental_term) return false
        if (business_address != other.business_address) return false
        return true
    }

    // Folds each property into the running result as result = 31 * result + h, in the same order
    // as equals. Null contributes 0, booleans contribute 1 or 0, and Int properties are added
    // directly. Overflow wraps silently, which is acceptable for a hash.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + firstname.hashCode()
        result = 31 * result + lastname.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + mobile.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + (company_name?.hashCode() ?: 0)
        result = 31 * result + (required_documents?.hashCode() ?: 0)
        result = 31 * result + (image_id?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (floor?.hashCode() ?: 0)
        result = 31 * result + (flat_number?.hashCode() ?: 0)
        result = 31 * result + (zip_code?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (documents_submission_date?.hashCode() ?: 0)
        result = 31 * result + (sponsorship_code?.hashCode() ?: 0)
        result = 31 * result + sponsorship_amount
        result = 31 * result + sponsorship_balance
        result = 31 * result + flags
        result = 31 * result + (company_id?.hashCode() ?: 0)
        result = 31 * result + (company_payment?.hashCode() ?: 0)
        result = 31 * result + (if (is_pro) 1 else 0)
        result = 31 * result + (if (is_perso) 1 else 0)
        result = 31 * result + (costCenterTravelReasonMandatory?.hashCode() ?: 0)
        result = 31 * result + (costCenterTravelReasonEnabled?.hashCode() ?: 0)
        result = 31 * result + (dvla?.hashCode() ?: 0)
        result = 31 * result + (fiscalCode?.hashCode() ?: 0)
        result = 31 * result + (fiscalCodeStatus?.hashCode() ?: 0)
        result = 31 * result + (driver_license?.hashCode() ?: 0)
        result = 31 * result + (rental_term?.hashCode() ?: 0)
        result = 31 * result + (business_address?.hashCode() ?: 0)
        return result
    }

    // Lists every constructor property in declaration order, including the private ones.
    override fun toString() = "User(id=$id, firstname=$firstname, lastname=$lastname, email=$email, mobile=$mobile, country=$country, thumb=$thumb, language=$language, company_name=$company_name, required_documents=$required_documents, image_id=$image_id, address=$address, floor=$floor, flat_number=$flat_number, zip_code=$zip_code, city=$city, documents_submission_date=$documents_submission_date, sponsorship_code=$sponsorship_code, sponsorship_amount=$sponsorship_amount, sponsorship_balance=$sponsorship_balance, flags=$flags, company_id=$company_id, company_payment=$company_payment, is_pro=$is_pro, is_perso=$is_perso, costCenterTravelReasonMandatory=$costCenterTravelReasonMandatory, costCenterTravelReasonEnabled=$costCenterTravelReasonEnabled, dvla=$dvla, fiscalCode=$fiscalCode, fiscalCodeStatus=$fiscalCodeStatus, driver_license=$driver_license, rental_term=$rental_term, business_address=$business_address)"

    // Zero means the parcel holds no file descriptors.
    override fun describeContents() = 0

    // The write order here defines the parcel layout that createFromParcel relies on. Nullable
    // strings and the string list can be written directly because Parcel encodes their null case
    // itself.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(firstname)
        out.writeString(lastname)
        out.writeString(email)
        out.writeString(mobile)
        out.writeString(country)
        out.writeString(thumb)
        out.writeString(language)
        out.writeString(company_name)
        out.writeStringList(required_documents)
        out.writeString(image_id)
        out.writeString(address)
        out.writeString(floor)
        out.writeString(flat_number)
        out.writeString(zip_code)
        out.writeString(city)
        out.writeSerializable(documents_submission_date)
        out.writeString(sponsorship_code)
        out.writeInt(sponsorship_amount)
        out.writeInt(sponsorship_balance)
        // this. is required because the parameter named flags shadows the property. Writing plain
        // flags would store the parcel write flags instead of the user's role bits.
        out.writeInt(this.flags)
        out.writeString(company_id)
        out.writeString(company_payment)
        out.writeInt(if (this.is_pro) 1 else 0)
        out.writeInt(if (this.is_perso) 1 else 0)

        // let exposes the nullable Boolean as it, smart-cast to Boolean in the else branch. This
        // writes a 0 marker alone for null, or 1 followed by 0 or 1 for the value.
        costCenterTravelReasonMandatory.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(if (it) 1 else 0)
            }
        }
        costCenterTravelReasonEnabled.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(if (it) 1 else 0)
            }
        }

        // Here flags is the parcel write flags parameter, passed unchanged to the nested object's
        // writer.
        dvla.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(fiscalCode)

        // Writes the constant name rather than rawValue, because the reader rebuilds the status
        // with valueOf.
        fiscalCodeStatus.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeString(it.name)
            }
        }

        // The count must be written before the pairs so the reader knows how many to read back.
        driver_license.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                // HashMap iteration order is unspecified, but the reader rebuilds an unordered
                // map, so the order does not matter.
                for ((k, v) in it.entries) {
                    out.writeString(k)
                    out.writeString(v)
                }
            }
        }

        // Presence marker followed by RentalTerm's two ints.
        rental_term.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }

        // Presence marker followed by BusinessAddress's six strings. This is the last block, so
        // the reader's final read matches it.
        business_address.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
    }

    // Gson maps the JSON strings to constants through @SerializedName. The parcel path uses the
    // constant names instead.
    enum class FiscalCodeStatus(private val rawValue: String) {
        @SerializedName("not_needed") NotNeeded("not_needed"),
        @SerializedName("required") Required("required"),
        @SerializedName("optional") Optional("optional"),
        @SerializedName("declared_as_not_needed") DeclaredAsNotNeeded("declared_as_not_needed"),
        @SerializedName("filled") Filled("filled");

        companion object
    }

    // Writes itself inline as the status string followed by the serialized expiry date. The
    // trailing comment lists the status values it expects.
    data class Dvla(
        private val status: String?, // pending, succeeded
        private val expired_at: DateTime?,
    ) : Parcelable {

        companion object {
            private const val PENDING = "pending"
            private const val SUCCEEDED = "succeeded"

            @JvmField
            val CREATOR = object : Parcelable.Creator<Dvla> {
                // Reads status then expired_at, the same order writeToParcel uses. The null case
                // of each value is carried by Parcel itself.
                override fun createFromParcel(parcel: Parcel) = Dvla(
                    parcel.readString(),
                    parcel.readSerializable() as DateTime?,
                )

                override fun newArray(size: Int) = arrayOfNulls<Dvla?>(size)
            }
        }

        /**
         * Gives Gson a no-argument constructor that leaves both fields null until JSON values are
         * set.
         */
        @Suppress("unused")
        constructor(): this(null, null)

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(status)
            out.writeSerializable(expired_at)
        }
    }

    // Writes itself inline as two ints: accepted as 0 or 1, then version.
    data class RentalTerm(
            private val accepted: Boolean,
            private val version: Int,
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<RentalTerm> {
                // Arguments are evaluated left to right, so accepted is read before version, as
                // written.
                override fun createFromParcel(parcel: Parcel) = RentalTerm(
                    parcel.readInt() != 0,
                    parcel.readInt(),
                )

                override fun newArray(size: Int) = arrayOfNulls<RentalTerm>(size)
            }
        }

        /**
         * Default is not accepted with version 0.
         */
        constructor(): this(false, 0)

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (this.accepted) 1 else 0)
            out.writeInt(this.version)
        }
    }

    // Six nullable strings written and read in declaration order. Reordering the properties
    // requires changing both the writer and the creator.
    data class BusinessAddress(
        private val street_address: String?,
        private val zip_code: String?,
        private val city: String?,
        private val country: String?,
        private val company_name: String?,
        private val vat_number: String?,
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BusinessAddress> {
                // Positional arguments map the six reads onto street_address, zip_code, city,
                // country, company_name and vat_number in that order.
                override fun createFromParcel(source: Parcel) = BusinessAddress(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                )

                override fun newArray(size: Int) = arrayOfNulls<BusinessAddress>(size)
            }
        }
        @Suppress("unused")
        constructor() : this(null, null, null, null, null, null)

        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(street_address)
            out.writeString(zip_code)
            out.writeString(city)
            out.writeString(country)
            out.writeString(company_name)
            out.writeString(vat_number)
        }
    }

    // Two non-null booleans, so no presence markers are needed. Each is one int, with the enabled
    // flag before the mandatory flag.
    data class V4BCostCenter(
        private val isTravelReasonEnabled: Boolean,
        private val isTravelReasonMandatory: Boolean,
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<V4BCostCenter> {
                // Reads enabled then mandatory. Swapping these two lines would silently exchange
                // the flags, because both are plain ints.
                override fun createFromParcel(source: Parcel) = V4BCostCenter(
                    source.readInt() != 0,
                    source.readInt() != 0,
                )

                override fun newArray(size: Int): Array<V4BCostCenter?> = arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0
        /**
         * Must keep the same order as createFromParcel above.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isTravelReasonEnabled) 1 else 0)
            out.writeInt(if (isTravelReasonMandatory) 1 else 0)
        }
    }
}
