/*
 * Lists the ways a job problem can be reported and maps each one to a confirmation message
 * resource.
 */
package com.briraren.app.core.model

import com.virtuo.preparators.R

enum class ReportIssueChoice {
    MISSING_CAR,
    CAR_TOO_DAMAGED,
    CANCEL_JOB,
    CALL_SUPPORT;

    fun getConfirmationMessageRes(): Int {
        return when (this) {
            MISSING_CAR -> R.string.report_problem_missing_car_confirmation
            CAR_TOO_DAMAGED -> R.string.report_problem_car_too_damaged_confirmation
            CANCEL_JOB -> R.string.report_problem_cancel_job_confirmation
            // -1 means there is no confirmation message, so check for it before using the result
            // as a resource id.
            CALL_SUPPORT -> -1
        }
    }
}
