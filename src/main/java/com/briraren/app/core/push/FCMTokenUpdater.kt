/*
 * Sends the device's FCM token to the backend as part of a user update. updateToken prefers the
 * token saved under "last_token" by the push service, and only when that is missing or blank asks
 * Firebase for the current token asynchronously. Both paths end in updateWithFcmToken, which sends
 * the request in a coroutine on the IO dispatcher. The call returns before the request finishes
 * and reports no result.
 */
package com.briraren.app.core.push

import com.google.firebase.messaging.FirebaseMessaging
import com.briraren.app.core.model.UserUpdateRequest
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.UserService
import com.briraren.app.core.util.AppScope
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FCMTokenUpdater(
    private val preference: VPreference,
    private val restServiceProvider: RestServiceProvider,
) {

    fun updateToken() {
        val lastToken = preference
            .defaultPreferences
            .getString("last_token", null)

        when {
            lastToken.isNullOrBlank() -> {
                // The Firebase task finishes later, so the update is started from its completion
                // listener.
                FirebaseMessaging
                    .getInstance()
                    .token
                    .addOnCompleteListener {
                        if (!it.isSuccessful) {
                            VLog.log("Fetching FCM registration token failed", it.exception)
                            return@addOnCompleteListener
                        }

                        // Get new FCM registration token
                        val token = it.result

                        // A null result is tolerated, because updateWithFcmToken drops null and
                        // blank tokens.
                        updateWithFcmToken(token)
                    }
            }

            else -> updateWithFcmToken(lastToken)
        }
    }

    private fun updateWithFcmToken(token: String?) {
        if (token.isNullOrBlank()) return
        AppScope.launch(Dispatchers.IO) {
            try {
                val service = restServiceProvider.getService(UserService::class.java)

                val request = UserUpdateRequest(fcmToken = token)
                service.update(request)
            } catch (exception: Exception) {
                // Network errors are ignored; other API errors are reported to Crashlytics.
                exception.findApiException()?.takeIf { !it.isNetwork }?.let {
                    CrashlyticsUtil.recordException(
                        Exception("Unable to update FCM Token", it)
                    )
                }
            }
        }
    }
}
