/*
 * Collects the damage-image URLs of every known vehicle and prefetches each one into the image
 * cache in its own coroutine, then waits for all of them to finish. A mutex is held for the whole
 * run, including the final wait, so a second call suspends until the first one's downloads have
 * all completed.
 */
package com.briraren.app.core.manager

import com.briraren.app.core.model.server.getDamageImages
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.util.PicassoLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.joda.time.DateTime

/**
 * This class is used for flavor differenciation.
 */
class DispatchPerFlavor(
    val locations: Locations,
    val vehicles: Vehicles,
    val picassoLoader: PicassoLoader,
){

    private val mutex = Mutex()

    suspend fun downloadTorreTixImages(scope: CoroutineScope) {
        mutex.withLock {
            // Getting images
            val allVehicles = synchronized(vehicles.items) { ArrayList(vehicles.items.values) }
            // Each vehicle gives a map of images and only its values are kept. For example,
            // vehicles with 2 and 3 entries give 5 URLs, some of which may be null.
            val urlsOfImageToCache = allVehicles.map { vehicle -> vehicle.getDamageImages() }.flatMap { it.values }
           val nullFiltered = urlsOfImageToCache.filterNotNull()
            if (nullFiltered.isEmpty()) {
                // Returning inside withLock still releases the mutex.
                return
            }

            val start = DateTime()
            val tasks = mutableListOf<Deferred<Boolean>>()
            nullFiltered.forEach { url ->
                VLog.info("Vehicle image cache - Launch download of image $url")
                // Each URL becomes a separate async child of the caller's scope, so the downloads
                // run concurrently.
                tasks.add(scope.async job@{
                    if (url.isBlank()) {
                        return@job false
                    }
                    // The run block is reached only when cacheImage returns false. It reports the
                    // failing URL and yields false.
                    picassoLoader.cacheImage(url, null)|| run {
                        CrashlyticsUtil.logException(
                            Exception("Image cache - Failed to cache image with url: $url")
                        )
                        false
                    }
                })
            }

            // If any task throws, awaitAll rethrows and withLock releases the mutex.
            tasks.awaitAll()
        }
    }
}
