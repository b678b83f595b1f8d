/*
 * Tells the presenter to show step 100, synchronously and without suspending.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

internal fun JobDetailDataProvider.refreshKeyAndDownloadCoroutine() {
    presenter.showStep(100)
}
