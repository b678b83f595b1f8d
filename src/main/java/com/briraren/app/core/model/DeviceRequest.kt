/*
 * Holds a device id, a provider and an access token as plain strings.
 */
package com.briraren.app.core.model

data class DeviceRequest(
    val device_id: String,
    val provider: String,
    val access_device_token: String,
)
