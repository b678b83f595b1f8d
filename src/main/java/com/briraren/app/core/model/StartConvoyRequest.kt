package com.briraren.app.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * DTO representing the API request to start a convoy.
 *
 * @property convoyId ID as String of the convoy to start.
 * @property deviceId ID as String of the current device.
 * @property status Status of the convoy. Defaults to "started".
 */
@Parcelize
data class StartConvoyRequest(
    @SerializedName("convoy_id")
    private val convoyId: String,
    @SerializedName("device_id")
    private val deviceId: String?,
    private val status: String = "started"
): Serializable, Parcelable
