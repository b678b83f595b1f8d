/*
 * Creates an InitService through the rest service provider and suspends on its getWithoutCache2
 * call.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.net.request.InitService

internal suspend fun JobDetailDataProvider.forceRefreshInitCoroutine() =
    getRestServiceProvider()
        .create(InitService::class.java)
        .getWithoutCache2()
