package com.briraren.app.core.util

import android.annotation.SuppressLint
import android.app.Activity
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient

/**
 * Asks for the device's last known location: [onLocation] runs only when there is one (the
 * fused provider answers null when it has none yet), [onLocationFailure] when the request fails.
 * Both listeners are bound to [activity], so they are dropped when it stops.
 */
@SuppressLint("MissingPermission")
fun FusedLocationProviderClient.doOnLastLocation(
    activity: Activity,
    onLocationFailure: (Exception) -> Unit,
    onLocation: (Location) -> Unit
) {
    lastLocation
        .addOnSuccessListener(activity) { location -> location?.let(onLocation) }
        .addOnFailureListener(activity) { onLocationFailure(it) }
}
