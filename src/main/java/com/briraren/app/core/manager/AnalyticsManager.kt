/*
 * Sends analytics events and screen views to Firebase and Amplitude through the wrapper, leaving a
 * Crashlytics breadcrumb for each, and keeps the Intercom identity in step with login and logout.
 * Construction initializes Intercom and the Facebook SDK and registers an anonymous Intercom user.
 * identifyUser and logout2 then switch that identity and report their own events through logEvent.
 */
package com.briraren.app.core.manager

import android.app.Application
import androidx.core.os.bundleOf
import com.facebook.FacebookSdk
import com.briraren.app.core.model.server.User
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.VLog
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import java.util.Locale

class AnalyticsManager(
    environmentPreference: EnvironmentPreference,
    application: Application,
) {
    val wrapper = FirebaseAmplitudeWrapper(application, environmentPreference)

    init {
        // Setup Intercom stuff
        if (environmentPreference.baseUrl.startsWith(environmentPreference.productionBaseUrl)) {
            Intercom.initialize(application, "YOUR_INTERCOM_PRODUCTION_API_KEY", "YOUR_INTERCOM_PRODUCTION_APP_ID")
        } else {
            Intercom.initialize(application, "YOUR_INTERCOM_STAGING_API_KEY", "YOUR_INTERCOM_STAGING_APP_ID")
        }

        // Setup Facebook SDK
        FacebookSdk.sdkInitialize(application)

        // Let intercom know that an unknown user is navigating the application
        Intercom.client().registerUnidentifiedUser()
    }

    fun logEvent(event: AnalyticsEvent) {
        // The breadcrumb carries the params when there are some, else only the event name; exactly
        // one of these two lines logs.
        event.params?.let { CrashlyticsUtil.logMessage("${event.name} $it") }
        event.params ?: CrashlyticsUtil.logMessage(event.name)

        val eventName = event.name
        val params = event.params
        VLog.debug("Sending analytics event \"$eventName\" with extras : $params")
        // Either client may be null, and then that backend is skipped without error.
        wrapper.firebaseAnalytics?.logEvent(eventName, params)
        wrapper.amplitudeClient?.logEvent(eventName, params.toJsonObject())
    }

    fun identifyUser(
        user: User?,
        method: String?,
    ) {
        // A null user skips every identity update, but the Login event below is still sent.
        if (user != null) {
            CrashlyticsUtil.logMessage("Login id [${user.id}]")
            CrashlyticsUtil.setUserId2(user.id)

            val userAttributes =
                UserAttributes.Builder()
                    .withCustomAttribute("Language", Locale.getDefault().displayLanguage)
                    .withCustomAttribute("first_name", user.firstname)
                    .withUserId(user.id)
                    .withEmail(user.email)
                    .withPhone(user.mobile)
                    .withName("${user.firstname} ${user.lastname}")
                    .build()

            Intercom.client().registerIdentifiedUser(
                Registration().withUserId(user.id)
                    .withUserAttributes(userAttributes)
                    .withEmail(user.email),
            )
            // The attributes are applied again through updateUser right after registration.
            Intercom.client().updateUser(userAttributes)
        }

        logEvent(AnalyticsEvent.Login(method))
    }

    /** The infix form the error interceptor uses. */
    infix fun logout(method: String?) = logout2(method)

    fun logout2(method: String?) {
        CrashlyticsUtil.logMessage("Logging out with method=$method")
        // Crashlytics loses the user id before the Logout event is sent, and Intercom logs out
        // last.
        CrashlyticsUtil.setUserId2("")

        logEvent(AnalyticsEvent.Logout(method))

        Intercom.client().logout()
    }

    fun setScreenName(screenName: String) {
        CrashlyticsUtil.logMessage("Screen=$screenName")
        VLog.debug("Setting analytics screen name to $screenName")
        // Amplitude gets the same screen-name payload under a differently capitalized event name.
        wrapper.firebaseAnalytics?.logEvent("screen_view", bundleOf("screen_name" to screenName))
        wrapper.amplitudeClient?.logEvent("Screen_View", bundleOf("screen_name" to screenName).toJsonObject())
    }
}
