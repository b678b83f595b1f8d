/*
 * Shows the presenter step count times modulo, so 3 and 25 give 75.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import kotlin.jvm.internal.Ref

internal suspend fun JobDetailDataProvider.showReportStep(count: Ref.IntRef, modulo: Int) {
    presenter.showStep(count.element * modulo)
}
