package com.briraren.app.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * DTO representing the data used to represent a user's update.
 *
 * @property fcmToken FCM token of the user, allowing API to send him push notifications.
 */
@Parcelize
data class UserUpdateRequest(
    @SerializedName("device_preparator_gcm_token")
    private val fcmToken: String? = null,
): Serializable, Parcelable {

    /**
     * Declared empty so that extension members can be attached as UserUpdateRequest.Companion
     * functions.
     */
    companion object

}
