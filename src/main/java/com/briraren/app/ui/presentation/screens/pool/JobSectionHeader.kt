/*
 * Wraps header text; fromDateTime formats a date as the weekday name, a two-digit day and a short
 * month.
 */
package com.briraren.app.ui.presentation.screens.pool

import org.joda.time.DateTime

data class JobSectionHeader(val text: String) {
    companion object {
        fun fromDateTime(time: DateTime): JobSectionHeader = JobSectionHeader(time.toString("EEEE, dd MMM").orEmpty())
    }
}
