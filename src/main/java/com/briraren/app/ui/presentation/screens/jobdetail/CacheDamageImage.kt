/*
 * Caches the damage's image through the environment dependency and returns whether it worked,
 * recording a non-fatal exception when caching fails.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.ui.util.PicassoLoader

internal suspend fun Damage.cacheDamageImage(dataProvider: JobDetailDataProvider): Boolean {
    // A null or blank URL returns false without calling the cache or logging anything.
    return this.image_url?.let { url ->
        if (url.isNotBlank()) {
            dataProvider.environmentDependency.cacheImage(url, null).also { result ->
                if (!result) CrashlyticsUtil.recordException(
                    Exception("Image cache - Failed to cache image with url: ${this.image_url}")
                )
            }
        } else false
    } ?: false
}
