package com.briraren.app.core.model.server

import android.os.Parcelable

/**
 * Common interface of the server responses carrying a status.
 *
 * @property status The status of the response.
 */
interface BaseResponse : Parcelable {
    val status: String?

    /**
     * Checks if the response status is ok (a missing status counts as ok).
     *
     * @return [Boolean] The result.
     */
    fun isSuccessful() = status == null || STATUS_OK == status

    companion object {
        /**
         * The comparison is case-sensitive, so a status of "OK" is not treated as successful.
         */
        private const val STATUS_OK = "ok"
    }
}
