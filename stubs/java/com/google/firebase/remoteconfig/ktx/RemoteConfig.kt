package com.google.firebase.remoteconfig.ktx

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Stand-in for the Remote Config KTX entry point (not served by the registry). */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
