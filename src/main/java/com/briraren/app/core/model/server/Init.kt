/*
 * Holds the server's startup configuration and its nested records, built from JSON by Gson and
 * made Parcelable so they can pass between Android components. Each type writes its own fields in
 * writeToParcel, and its creator reads them back in the same order, so the parcel is one flat
 * stream whose layout is fixed by call order alone. Init.writeToParcel hands each nested value its
 * turn in the stream, and Init's creator asks each nested creator to read at the matching
 * position. Nullable nested objects, maps and object lists get a 0/1 presence int, and every list
 * or map gets a size int before its elements. Lenient lookups map server codes onto enums, and
 * RawJsonAdapter keeps a delivery zone's geometry as raw JSON text.
 */
package com.briraren.app.core.model.server

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Objects

/**
 * Init call from the server
 */
@SuppressLint("ParcelCreator")
data class Init(
    val maximum_rental_period: Int,
    val maximum_rental_period_extended: Int,
    val emergencies: List<Contact>,
    val agglomerations: List<Agglomeration>,
    val vehicles: List<Vehicle>,
    val currencies: List<Currency>,
    val damages: DamagesDescription,
    @SerializedName("static")
    val static_urls: Map<String, String>,
    val jpeg_compression_quality: Float,
    val payment: PaymentProvider?,
    val ota_env: String,
    val minimum_version: String,
    val urls: Map<String, String>?,
    val terms: Map<String, Term>?,
    val questions: List<Question>,
    val questionthemes: List<QuestionTheme>,
    val questioncontexts: List<QuestionContext>,
    val countries: List<Country>,
    val deliveryzones: List<DeliveryZone>?,
    val reviewitems: List<ReviewItem>?,
    val claims: List<Claim>?,
    val recaptcha: Recaptcha?,
    override val status: String?,
) : BaseResponse {
    // The camelCase names ConfigurationLoader reads; the JSON keeps the snake_case ones.
    val maximumRentalPeriod: Int get() = maximum_rental_period
    val maximumRentalPeriodExtended: Int get() = maximum_rental_period_extended
    val staticUrls: Map<String, String> get() = static_urls
    val otaEnv: String get() = ota_env
    val minimumVersion: String get() = minimum_version

    /**
     * Emergency contact
     */
    @SuppressLint("ParcelCreator")
    data class Contact(
        val name: String,
        val number: String,
        val code: String,
        val opening_hours: OpeningHour,
        val country: String,
        val carmodel_codes: List<String>?
    ) : Parcelable {
        /**
         * Returns 0 because no field holds a file descriptor. Every describeContents in this file
         * does the same.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes name, number, code, the opening hours inline with no flag or length, country,
         * then the model codes. createFromParcel reads in exactly this order, so a new field must
         * be added at the same position on both sides.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.name)
            parcel.writeString(this.number)
            parcel.writeString(this.code)
            // OpeningHour writes two Time values, four ints in all, straight into this parcel, so
            // the country string comes right after them.
            this.opening_hours.writeToParcel(parcel, flags)
            parcel.writeString(this.country)
            // writeStringList accepts null, and createStringArrayList returns null for it on the
            // read side. A missing model list therefore survives the round trip without a presence
            // flag.
            parcel.writeStringList(this.carmodel_codes)
        }

        companion object {
            private const val EMAIL_CODE = "virtuo-email"
            private const val INFO_CODE = "virtuo-info"
            private const val HELP_CODE = "virtuo-help"
            private const val CHAT_CODE = "virtuo-chat"
            private const val MB_SUPPORT_CODE = "mb-support"

            @JvmField
            val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
                override fun createFromParcel(parcel: Parcel): Contact {
                    // Kotlin evaluates constructor arguments left to right, so the reads happen in
                    // parameter order, matching the write order. The !! calls throw if the parcel
                    // holds a null where a non-null field is declared, for example when Gson has
                    // left such a field null.
                    return Contact(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        OpeningHour.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.createStringArrayList()
                    )
                }

                // This is the array factory Parcelable.Creator requires. The same shape repeats in
                // every creator below.
                override fun newArray(size: Int): Array<Contact?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Contact opening hours
     */
    @SuppressLint("ParcelCreator")
    data class OpeningHour(
        val close: Time,
        val open: Time
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Close is written before open, and the creator reads the first Time into close. These two
         * lines must keep the constructor's parameter order, or the hours would swap silently.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            close.writeToParcel(parcel, flags)
            open.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OpeningHour> = object : Parcelable.Creator<OpeningHour> {
                override fun createFromParcel(parcel: Parcel): OpeningHour {
                    return OpeningHour(
                        Time.CREATOR.createFromParcel(parcel),
                        Time.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<OpeningHour?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class Time(
        val hours: Int,
        val minutes: Int
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes exactly two ints, hours then minutes. Time has no length prefix, so OpeningHour
         * and Contact depend on this fixed width.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(hours)
            parcel.writeInt(minutes)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Time> = object : Parcelable.Creator<Time> {
                override fun createFromParcel(parcel: Parcel): Time {
                    return Time(
                        parcel.readInt(), parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<Time?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Damages description object
     */
    @SuppressLint("ParcelCreator")
    data class DamagesDescription(
        val zones: Map<String, List<DamageZone>>,
        val types: List<DamageType>
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes the zone count, then for each country key its name, its list size and its zones,
         * then the type count and the types. Example: zones {"FR": [a, b]} with types [t] writes
         * 1, "FR", 2, a, b, 1, t.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(zones.size)
                // onEach is used here only for its side effect; the map it returns is discarded.
                zones.onEach { (country, damagesList) ->
                    writeString(country)
                    writeInt(damagesList.size)
                    damagesList.forEach { it.writeToParcel(this, flags) }
                }
                writeInt(types.size)
                types.forEach { it.writeToParcel(this, flags) }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DamagesDescription> = object : Parcelable.Creator<DamagesDescription> {
                override fun createFromParcel(parcel: Parcel): DamagesDescription {
                    return DamagesDescription(
                        mutableMapOf<String, List<DamageZone>>()
                            .apply {
                            // The count is read once by repeat. On each pass the key is read
                            // before the list size, matching the writer. mutableMapOf keeps
                            // insertion order, so keys come back in the order they were written.
                            repeat(parcel.readInt()) {
                                put(parcel.readString()!!, List(parcel.readInt()) { DamageZone.CREATOR.createFromParcel(parcel) })
                            }
                        },
                        List(parcel.readInt()) { DamageType.CREATOR.createFromParcel(parcel) }
                    )
                }

                override fun newArray(size: Int): Array<DamagesDescription?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Payment provider object
     */
    data class PaymentProvider(
        val provider: String? = PaymentProviderType.UNDEFINED.let { it.name },
        val key: String = "",
        @SerializedName("processout_key")
        val processoutKey: String? = null
    ) : Parcelable {

        // Because provider is nullable, this call binds to the companion's lenient valueOf and not
        // the enum's built-in one. "processout" or "PROCESSOUT" gives PROCESSOUT, while null or an
        // unknown name gives UNDEFINED instead of throwing.
        val providerType get() = PaymentProviderType.valueOf(provider)

        override fun describeContents(): Int = 0

        // provider and processoutKey may be null, and writeString/readString carry null through.
        // key is read back with !!, so it must be non-null, which its "" default gives when Gson
        // uses the no-argument constructor that Kotlin emits because every parameter has a
        // default.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(provider)
            parcel.writeString(key)
            parcel.writeString(processoutKey)
        }

        // Naming the companion CREATOR makes Kotlin emit a static CREATOR field that holds the
        // companion itself. It serves the same role as the @JvmField fields elsewhere.
        companion object CREATOR : Parcelable.Creator<PaymentProvider> {
            override fun createFromParcel(parcel: Parcel): PaymentProvider {
                // Reads provider, key and processoutKey in the order they were written.
                return PaymentProvider(parcel.readString(), parcel.readString()!!, parcel.readString())
            }

            override fun newArray(size: Int): Array<PaymentProvider?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Names one provider plus the UNDEFINED fallback. Any other provider string lands on UNDEFINED
     * through the lookup below.
     */
    enum class PaymentProviderType {
        PROCESSOUT,
        UNDEFINED;

        companion object {
            /**
             * Scans values() linearly, comparing names without regard to case by default. A null
             * value never matches, so it yields UNDEFINED. Example: "Undefined" gives UNDEFINED,
             * and "card" also gives UNDEFINED through the elvis fallback.
             */
            fun valueOf(value: String?, ignoreCase: Boolean = true) = values().find {
                it.name.equals(value, ignoreCase)
            } ?: UNDEFINED
        }
    }

    /**
     * Term object (CGU)
     */
    @SuppressLint("ParcelCreator")
    data class Term(
        val url: String,
        val version: Int,
        val countries: List<TermCountry>?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes url and version. Then it writes 0 for no countries, or 1 followed by the count
         * and each entry. Example: countries = [] writes 1, 0, so an empty list stays distinct
         * from null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(url)
                writeInt(version)
                if (countries == null) writeInt(0) else {
                    writeInt(1)
                    writeInt(countries.size)
                    countries.forEach { it.writeToParcel(this, flags) }
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Term> = object : Parcelable.Creator<Term> {
                // The flag int is read first, and the count is read only when the flag is
                // non-zero. This mirrors the writer and keeps null and empty apart.
                override fun createFromParcel(parcel: Parcel): Term {
                    return Term(
                        parcel.readString()!!,
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else List(parcel.readInt()) { TermCountry.CREATOR.createFromParcel(parcel) }
                    )
                }

                override fun newArray(size: Int): Array<Term?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Term object (CGU), specification for a country
     */
    @SuppressLint("ParcelCreator")
    data class TermCountry(
        val code: String,
        val url: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes two strings, code then url, which the creator reads back positionally.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(code)
                writeString(url)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TermCountry> = object : Parcelable.Creator<TermCountry> {
                override fun createFromParcel(parcel: Parcel): TermCountry {
                    return TermCountry(
                        parcel.readString()!!,
                        parcel.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<TermCountry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Country object
     */
    @SuppressLint("ParcelCreator")
    data class Country(
        val code: String,
        val mileage_unit: String,
        val badge_digits_min: Int,
        val badge_digits_max: Int
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes two strings then two ints. The creator reads them by position, so
         * badge_digits_min and badge_digits_max must keep this order, or they would swap without
         * any error.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(mileage_unit)
            parcel.writeInt(badge_digits_min)
            parcel.writeInt(badge_digits_max)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
                override fun createFromParcel(parcel: Parcel): Country {
                    return Country(
                        parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<Country?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Question object
     */
    @SuppressLint("ParcelCreator")
    data class Question(
        val id: String,
        val code: String,
        val label: String,
        val content: String,
        val keywords: String,
        val related: List<String>,
        val theme: List<String>,
        val context: List<String>,
        val emergency: Map<String, List<String>>?
    ) : Parcelable {
        /**
         * Equality rests on id alone. Two questions with the same id but different labels or
         * content compare equal, so HashSet.add and distinct() keep whichever copy comes first.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val question = other as Question
            return id == question.id
        }

        /**
         * Hashes only id, so hashCode stays consistent with equals. Hashing any other field would
         * break lookups in HashSet and HashMap.
         */
        override fun hashCode(): Int {
            return Objects.hash(id)
        }

        override fun describeContents(): Int = 0

        /**
         * Writes five strings, then three string lists, then the optional emergency map as a flag,
         * a size and key/list pairs. Example: emergency {"FR": ["a"]} writes 1, 1, "FR", ["a"],
         * while null writes just 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(label)
            parcel.writeString(content)
            parcel.writeString(keywords)
            parcel.writeStringList(related)
            parcel.writeStringList(theme)
            parcel.writeStringList(context)
            if (emergency == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(emergency.size)
                emergency.forEach {
                    parcel.writeString(it.key)
                    parcel.writeStringList(it.value)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Question> = object : Parcelable.Creator<Question> {
                override fun createFromParcel(parcel: Parcel): Question {
                    // The related, theme and context lists are read with !!, so each must have
                    // been written non-null. Only emergency may be absent, and its flag says so.
                    return Question(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!,
                        if (parcel.readInt() == 0) null else {
                            // The size is read into a local before the map is built. The key and
                            // list reads inside repeat then consume the entries that follow it.
                            val size = parcel.readInt()
                            mutableMapOf<String, List<String>>()
                                .apply {
                                    repeat(size) {
                                        put(parcel.readString()!!, parcel.createStringArrayList()!!)
                                    }
                                }
                        }
                    )
                }

                override fun newArray(size: Int): Array<Question?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Theme object (Questions)
     */
    @SuppressLint("ParcelCreator")
    data class QuestionTheme(
        val id: String,
        val code: String,
        val label: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes three strings, id, code and label, in the order the creator reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(label)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QuestionTheme> = object : Parcelable.Creator<QuestionTheme> {
                override fun createFromParcel(parcel: Parcel): QuestionTheme {
                    return QuestionTheme(
                        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<QuestionTheme?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Context object (Questions)
     */
    @SuppressLint("ParcelCreator")
    data class QuestionContext(
        val id: String,
        val code: String,
        val label: String,
        val common_issues: List<CommonIssues>,
        val emergencies: List<String>
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes each common issue as its three constructor fields, after a count. The claim and
         * question attached to an issue are not written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(code)
            parcel.writeString(label)
            parcel.writeInt(common_issues.size)
            common_issues.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeStringList(emergencies)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QuestionContext> = object : Parcelable.Creator<QuestionContext> {
                override fun createFromParcel(parcel: Parcel): QuestionContext {
                    return QuestionContext(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        List(parcel.readInt()) { CommonIssues.CREATOR.createFromParcel(parcel) },
                        parcel.createStringArrayList()!!
                    )
                }

                override fun newArray(size: Int): Array<QuestionContext?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Common issue object (Questions)
     */
    data class CommonIssues(
        val type:String,
        val code:String,
        val position:Int,
    ) : Parcelable {
        /**
         * These are declared in the body, so they lie outside the data class's equals, hashCode,
         * toString and copy, and writeToParcel leaves them out. An issue rebuilt from a parcel or
         * made by copy() has both set to null until they are assigned again.
         */
        var claim: Claim? = null
        var question: Question? = null

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(code)
            parcel.writeInt(position)
        }

        companion object CREATOR : Parcelable.Creator<CommonIssues> {
            override fun createFromParcel(parcel: Parcel): CommonIssues {
                // Reads type, code and position in the order writeToParcel wrote them.
                return CommonIssues(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<CommonIssues?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Review Item
     */
    @SuppressLint("ParcelCreator")
    data class ReviewItem(
        val id: String,
        val label: String,
        val code: String,
        val disabled_for_location_type: List<String>?,
        val sub_items: List<ReviewItem>?,
        var parentItemCode: String?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Compares all six properties, including the mutable parentItemCode. Through list
         * equality, it also compares every nested sub-item recursively.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReviewItem) return false

            if (id != other.id) return false
            if (label != other.label) return false
            if (code != other.code) return false
            if (disabled_for_location_type != other.disabled_for_location_type) return false
            if (sub_items != other.sub_items) return false
            if (parentItemCode != other.parentItemCode) return false

            return true
        }

        /**
         * Combines the same six properties with the usual multiplier 31, using 0 for nulls, so it
         * agrees with equals. parentItemCode is a var, so changing it changes the hash, and an
         * item must not be changed while it is a HashMap key or in a HashSet.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + label.hashCode()
            result = 31 * result + code.hashCode()
            result = 31 * result + (disabled_for_location_type?.hashCode() ?: 0)
            result = 31 * result + (sub_items?.hashCode() ?: 0)
            result = 31 * result + (parentItemCode?.hashCode() ?: 0)
            return result
        }

        /**
         * Writes id, label, code, the location-type list, the sub-item block and parentItemCode
         * last. Example: a parent with two leaf children writes its three strings and list, then
         * 1, 2, then each child's full layout ending in its own 0 flag and parent code, then the
         * parent's own parentItemCode.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(label)
            parcel.writeString(code)
            parcel.writeStringList(disabled_for_location_type)
            // Each child writes its whole layout, including its own sub_items flag. Trees of any
            // depth therefore nest depth-first in the stream.
            if (sub_items == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(sub_items.size)
                sub_items.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
            parcel.writeString(parentItemCode)
        }

        companion object CREATOR : Parcelable.Creator<ReviewItem> {
            /**
             * Calls this same creator for each child, so the stream is consumed depth-first in the
             * order writeToParcel produced it. A leaf's 0 flag stops the recursion, and
             * parentItemCode is read after the children because the writer puts it last.
             */
            override fun createFromParcel(parcel: Parcel): ReviewItem {
                return ReviewItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        mutableListOf<ReviewItem>()
                            .apply {
                                repeat(size) {
                                    add(
                                        createFromParcel(parcel)
                                    )
                                }
                            }
                    },
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ReviewItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Claim
     */
    data class Claim(
        val code: String,
        val title: String,
        val description: String,
        @SerializedName("content_required") val isContentRequired: Boolean,
        @SerializedName("pictures_required") val isPictureRequired: Boolean
    ) : Parcelable {

        /**
         * Matches code exactly, with case counting, against each ClaimType.claimCode. "lost-item"
         * gives LOST_ITEM, while "Lost-Item" or any unlisted code falls back to ClaimType.UNKNOWN.
         */
        val claimType get() = ClaimType.values().find { it.claimCode == code } ?: ClaimType.UNKNOWN

        override fun describeContents(): Int = 0

        /**
         * Writes the three strings, then each Boolean as an int, 1 for true and 0 for false. The
         * creator treats any non-zero int as true.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(code)
            out.writeString(title)
            out.writeString(description)
            out.writeInt(if (isContentRequired) 1 else 0)
            out.writeInt(if (isPictureRequired) 1 else 0)
        }

        companion object {

            private val UNKNOWN = Claim("unknown", "", "", true, false)

            @JvmField
            val CREATOR = object : Parcelable.Creator<Claim> {
                override fun newArray(size: Int): Array<Claim?> = arrayOfNulls(size)
                // Reads code, title and description, then the two flags, in the writer's order.
                override fun createFromParcel(`in`: Parcel) = Claim(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0
                )
            }
        }
    }

    /**
     * claimCode holds the server string that Claim.claimType matches against. UNKNOWN is also the
     * value claimType returns when no code matches.
     */
    enum class ClaimType(val claimCode: String) {
        UNKNOWN("unknown"),
        PARKING_REFUND("parking-refund"),
        INVOICE_INQUIRY("invoice-inquiry"),
        ACCOUNT_NOT_VALIDATED("account-not-validated"),
        LOST_ITEM("lost-item")
    }

    /**
     * Recaptcha config settings
     */
    data class Recaptcha(
        @SerializedName("android_key") val androidKey: String,
        @SerializedName("enabled") val enabled: Boolean
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes the key, then enabled as 1 or 0. The creator reads them in that order and treats
         * any non-zero int as true.
         */
        override fun writeToParcel(`out`: Parcel, flags: Int) {
            out.writeString(androidKey)
            out.writeInt(if (enabled) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Recaptcha> {
            override fun createFromParcel(parcel: Parcel): Recaptcha {
                return Recaptcha(parcel.readString()!!, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Recaptcha?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes every field in constructor order, because the creator rebuilds Init by evaluating
     * constructor arguments left to right. Required lists are a count then their elements, and
     * optional values get a 0/1 flag first. Example: urls = null writes only 0, while urls = {"a":
     * "b"} writes 1, 1, "a", "b".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maximum_rental_period)
        parcel.writeInt(maximum_rental_period_extended)
        parcel.writeInt(emergencies.size)
        emergencies.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(agglomerations.size)
        // Agglomeration, Vehicle and Currency elements write themselves. The creator reads them
        // with their own CREATORs at the matching position after each count.
        agglomerations.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(vehicles.size)
        vehicles.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(currencies.size)
        currencies.forEach { it.writeToParcel(parcel, flags) }
        // damages is non-null, so it is written inline with no presence flag.
        damages.writeToParcel(parcel, flags)
        // Writes the static URL map as a count followed by key/value string pairs. Both are read
        // back with !!, so neither may be null.
        parcel.writeInt(static_urls.size)
        static_urls.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        // The compression quality goes in as a float between the static URLs and the payment
        // block, and it must be read at this same spot.
        parcel.writeFloat(jpeg_compression_quality)
        // Writes the flag first, then the provider's three strings only when payment is present.
        if (payment == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            payment.writeToParcel(parcel, flags)
        }
        parcel.writeString(ota_env)
        parcel.writeString(minimum_version)
        if (urls == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(urls.size)
            urls.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        }
        // Writes each term entry as its key followed by the Term's own layout, including the
        // Term's nested countries flag.
        if (terms == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(terms.size)
            terms.forEach {
                parcel.writeString(it.key)
                it.value.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(questions.size)
        questions.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(questionthemes.size)
        questionthemes.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(questioncontexts.size)
        questioncontexts.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(countries.size)
        countries.forEach { it.writeToParcel(parcel, flags) }
        if (deliveryzones == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(deliveryzones.size)
            deliveryzones.forEach { it.writeToParcel(parcel, flags) }
        }
        if (reviewitems == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(reviewitems.size)
            reviewitems.forEach { it.writeToParcel(parcel, flags) }
        }
        if (claims == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(claims.size)
            claims.forEach { it.writeToParcel(parcel, flags) }
        }
        if (recaptcha == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            recaptcha.writeToParcel(parcel, flags)
        }
        // status is last and may be null. It is written as a plain string with no flag, and
        // readString returns null for it.
        parcel.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Init> = object : Parcelable.Creator<Init> {
            override fun createFromParcel(parcel: Parcel): Init {
                // Each argument expression consumes the parcel in turn. The first two readInt
                // calls fill the two rental periods, then a count n drives n Contact reads.
                // List(n) { } calls its lambda for indices 0 until n in order, so elements arrive
                // in the order they were written.
                return Init(
                    parcel.readInt(),
                    parcel.readInt(),
                    List(parcel.readInt()) { Contact.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { Agglomeration.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { Vehicle.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { Currency.CREATOR.createFromParcel(parcel) },
                    DamagesDescription.CREATOR.createFromParcel(parcel),
                    mutableMapOf<String, String>()
                        .apply {
                            // repeat reads the count once, then reads n key/value pairs into a map
                            // that keeps their order.
                            repeat(parcel.readInt()) {
                                put(parcel.readString()!!, parcel.readString()!!)
                            }
                        },
                    parcel.readFloat(),
                    if (parcel.readInt() == 0) null else PaymentProvider.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else {
                        // The size is read only after a non-zero flag, mirroring the writer's
                        // 1-then-size sequence for urls.
                        val size = parcel.readInt()
                        mutableMapOf<String, String>()
                            .apply {
                                repeat(size) {
                                    put(parcel.readString()!!, parcel.readString()!!)
                                }
                            }
                    },
                    if (parcel.readInt() == 0) null else {
                        // Each entry reads its key, then hands the parcel to Term's creator, which
                        // reads url, version and its own countries block.
                        val size = parcel.readInt()
                        mutableMapOf<String, Term>()
                            .apply {
                                repeat(size) {
                                    put(parcel.readString()!!, Term.CREATOR.createFromParcel(parcel))
                                }
                            }
                    },
                    List(parcel.readInt()) { Question.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { QuestionTheme.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { QuestionContext.CREATOR.createFromParcel(parcel) },
                    List(parcel.readInt()) { Country.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null else List(parcel.readInt()) { DeliveryZone.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null else List(parcel.readInt()) { ReviewItem.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null else List(parcel.readInt()) { Claim.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) null else Recaptcha.CREATOR.createFromParcel(parcel),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Init?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Delivery Zone

    /**
     * Delivery zone object
     */
    data class DeliveryZone(
        @SerializedName("agglomeration_id") val agglomerationId: String,
        @SerializedName("delivery_hours") val deliveryHours: List<DeliveryHour>,
        @SerializedName("id") val id: String,
        @SerializedName("location_ids") val locationIds: List<String>,
        @SerializedName("name") val name: String,
        @SerializedName("zone") @JsonAdapter(RawJsonAdapter::class) val zone: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes the hours as a count plus inline hour pairs. zone holds the raw JSON text that
         * RawJsonAdapter produced and is carried as a plain string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(agglomerationId)
            parcel.writeInt(deliveryHours.size)
            deliveryHours.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeString(id)
            parcel.writeStringList(locationIds)
            parcel.writeString(name)
            parcel.writeString(zone)
        }

        companion object CREATOR : Parcelable.Creator<DeliveryZone> {
            override fun createFromParcel(parcel: Parcel): DeliveryZone {
                // Reads the fields in write order: agglomeration id, the counted hours, id,
                // location ids, name, zone.
                return DeliveryZone(
                    parcel.readString()!!,
                    List(parcel.readInt()) { DeliveryHour.CREATOR.createFromParcel(parcel) },
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<DeliveryZone?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Raw json adapter, needed to read the Json string and put directly in the [DeliveryZone.zone] (and not the whole tree)
     */
    class RawJsonAdapter: TypeAdapter<String>() {

        /**
         * Returns the next JSON value serialised back as compact text. For example, a zone object
         * {"a": 1} becomes the string {"a":1}. A null reader, a JSON null or any exception while
         * parsing yields an empty string instead of failing the whole payload.
         */
        override fun read(reader: JsonReader?): String {
            try { // returns if is null to avoid any error thrown with the parse
                val token = reader?.peek() ?: return ""
                if (token == JsonToken.NULL) return ""
                return JsonParser.parseReader(reader).toString()
            } catch (ex: Exception) {
            }
            return ""
        }

        /**
         * jsonValue writes the stored string verbatim as raw JSON, so a zone taken in by read()
         * goes back out as the same structure. A null value writes JSON null.
         */
        override fun write(out: JsonWriter?, value: String?) {
            out?.jsonValue(value)
        }
    }

    /**
     * Delivery hour object
     */
    data class DeliveryHour(
        @SerializedName("from") val from: DeliveryHourDetail,
        @SerializedName("to") val to: DeliveryHourDetail
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes from then to, each as two ints, with no prefix.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            from.writeToParcel(parcel, flags)
            to.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<DeliveryHour> {
            override fun createFromParcel(parcel: Parcel): DeliveryHour {
                // DeliveryHourDetail's companion is itself the creator, so createFromParcel is
                // called on the type name. from is read first, matching the writer.
                return DeliveryHour(
                    DeliveryHourDetail.createFromParcel(parcel),
                    DeliveryHourDetail.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DeliveryHour?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Delivery hour detail object
     */
    data class DeliveryHourDetail(
        @SerializedName("hours") val hours: Int,
        @SerializedName("minutes") val minutes: Int
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes hours then minutes. The creator reads them by position, so the order must not
         * change.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(hours)
            parcel.writeInt(minutes)
        }

        companion object CREATOR : Parcelable.Creator<DeliveryHourDetail> {
            override fun createFromParcel(parcel: Parcel): DeliveryHourDetail {
                return DeliveryHourDetail(parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<DeliveryHourDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
