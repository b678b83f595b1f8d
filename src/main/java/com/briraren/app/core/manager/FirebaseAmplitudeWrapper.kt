package com.briraren.app.core.manager

import android.app.Application
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.app
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.VLog
import com.virtuo.preparators.R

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
            val isStaging = firebaseProjectId?.startsWith("mobile-staging") ?: false
            if (isStaging) {
                VLog.warn("Running app with Firebase Staging env!")
                finalFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
            } else {
                finalFirebaseAnalytics = null
                FirebaseAnalytics.getInstance(application)
            }
            val isDebug = isStaging
            finalFirebaseAnalytics?.setAnalyticsCollectionEnabled(isDebug)
        }
        
        amplitudeClient?.trackSessionEvents(true)
        firebaseAnalytics = finalFirebaseAnalytics
    }
}
