/*
 * Holds an error reply from the server and can cross a Parcel. The error text, the optional code
 * and the decline code are read along with a string map of extra error data. canRetry derives the
 * retry decision from the status string. writeToParcel and CREATOR share one field order and
 * encode the nullable map with a presence flag.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class ErrorResponse(

    val error : String,

    val error_code : String?,

    val error_data : HashMap<String, String>?,

    val decline_code : String?,

    private val warning: String?,

    private val notification: String?,

    override val status : String?

) : BaseResponse {
    // The camelCase names the app reads; the JSON keeps the snake_case ones.
    val errorCode: String? get() = error_code
    val errorData: HashMap<String, String>? get() = error_data
    val declineCode: String? get() = decline_code

    companion object {
        private const val STATUS_OK = "ok"
        private const val STATUS_DO_NOT_RETRY = "do-not-retry"

        @JvmField
        val CREATOR: Parcelable.Creator<ErrorResponse> = object : Parcelable.Creator<ErrorResponse> {
            @SuppressWarnings("unchecked")
            override fun createFromParcel(paper: Parcel): ErrorResponse {
                return ErrorResponse(
                    paper.readString()!!,
                    paper.readString(),
                    when (paper.readInt()) {
                        0 -> null
                        else -> {
                            // After the flag comes the entry count and then alternating key and
                            // value strings, so a map {"field": "email"} is written as 1, 1,
                            // "field", "email".
                            val size = paper.readInt()
                            val _error_data = HashMap<String, String>(size)
                            for (i in 0 until size) {
                                _error_data[paper.readString()!!] = paper.readString()!!
                            }
                            _error_data
                        }
                    },
                    paper.readString(),
                    paper.readString(),
                    paper.readString(),
                    paper.readString()
                )
            }

            override fun newArray(size: Int): Array<ErrorResponse?> = arrayOfNulls(size)
        }
    }

    /**
     * Only the exact status "do-not-retry" blocks a retry, so a null status, "ok" or any other
     * status returns true.
     */
    fun canRetry(): Boolean = status == null || STATUS_DO_NOT_RETRY != status

    override fun describeContents(): Int = 0

    override fun writeToParcel(paper: Parcel, flags: Int) {
        paper.writeString(error)
        paper.writeString(error_code)
        // forEach makes the let block return Unit, which is non-null, so the elvis writes 0 only
        // when error_data itself is null.
        error_data?.let {
            paper.writeInt(1)
            paper.writeInt(it.size)
            it.forEach { (key, value) ->
                paper.writeString(key)
                paper.writeString(value)
            }
        } ?: paper.writeInt(0)
        paper.writeString(decline_code)
        paper.writeString(warning)
        paper.writeString(notification)
        paper.writeString(status)
    }
}
