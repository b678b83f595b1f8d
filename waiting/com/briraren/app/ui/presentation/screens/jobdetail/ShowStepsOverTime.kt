/*
 * Shows one presenter step per item, each after waiting delayTime.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun JobDetailDataProvider.showStepsOverTime(items: Int, delayTime: Long, modulo: Int) {
    repeat(items) {
        delay(delayTime)
        // With 4 items and modulo 25, the steps are 25, 50, 75 and 100.
        withContext(Dispatchers.Main) {
            // Steps are numbered from 1 to items
            presenter.showStep((it + 1) * modulo)
        }
    }
}
