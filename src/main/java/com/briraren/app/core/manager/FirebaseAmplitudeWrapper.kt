/*
 * Creates the analytics clients according to the configured backend. When the base URL starts with
 * the production or staging URL, Firebase Analytics is created with collection on, along with an
 * Amplitude client with foreground tracking. Otherwise Amplitude stays null, and Firebase
 * Analytics is kept only when the Firebase project id starts with mobile-staging. Either property
 * can be null, so every caller has to handle its absence.
 */
package com.briraren.app.core.manager

import android.app.Application
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.app
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.VLog
import com.virtuo.preparators.R
import org.json.JSONException
import org.json.JSONObject

/**
 * A simple wrapper to send data both on Firebase and Amplitude.
 */
class FirebaseAmplitudeWrapper(
    application: Application,
    private val environmentPreference: EnvironmentPreference,
) {

    val firebaseAnalytics: FirebaseAnalytics?
    val amplitudeClient: AmplitudeClient?

    init {
        val amplitudeKey = application.getString(R.string.amplitude_api_key)

        val baseUrl = environmentPreference.baseUrl
        // Assigned exactly once on each branch and copied into the property at the end of init.
        val finalFirebaseAnalytics: FirebaseAnalytics?
        if (baseUrl.startsWith(environmentPreference.productionBaseUrl) || baseUrl.startsWith(environmentPreference.stagingBaseUrl)) {
            finalFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
            finalFirebaseAnalytics.setAnalyticsCollectionEnabled(true)

            amplitudeClient = Amplitude.getInstance()
                .initialize(application, amplitudeKey)
                .enableForegroundTracking(application)
        } else {
            amplitudeClient = null

            val firebaseProjectId = Firebase.app.options.projectId
            // A missing project id counts as not staging.
            val isStaging = firebaseProjectId?.startsWith("mobile-staging") ?: false
            if (isStaging) {
                VLog.warn("Running app with Firebase Staging env!")
                finalFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
            } else {
                finalFirebaseAnalytics = null
                FirebaseAnalytics.getInstance(application)
            }
            // This call takes effect only in the staging case, since the client is null otherwise.
            finalFirebaseAnalytics?.setAnalyticsCollectionEnabled(isStaging)
        }
        
        // This is reached with a client only from the production or staging branch.
        amplitudeClient?.trackSessionEvents(true)
        firebaseAnalytics = finalFirebaseAnalytics
    }
}

/**
 * Returns null, not an empty object, when the bundle is null or has no keys.
 */
fun Bundle?.toJsonObject(): JSONObject? {
    if (this == null || isEmpty) return null

    // JSONObject.wrap converts collections, arrays and maps into JSON forms. For example, a bundle
    // with a=1 and b="x" becomes {"a":1,"b":"x"}.
    return JSONObject().also { json ->
        keySet().forEach { key ->
            try {
                // A value that cannot be put is reported and skipped, and the remaining keys are
                // still copied.
                json.put(key, JSONObject.wrap(get(key)))
            } catch (e: JSONException) {
                CrashlyticsUtil.recordException(Exception("Unable to transform param=$key", e))
            }
        }
    }
}
