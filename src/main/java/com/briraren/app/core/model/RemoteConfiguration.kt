/*
 * Names the long-valued remote settings, gives each a default in seconds, and maps each one to its
 * string key.
 */
package com.briraren.app.core.model

sealed class RemoteConfiguration {
    sealed class LongValue : RemoteConfiguration() {
        abstract val defaultValue: Long
        object TimeBeforeMeetProcessInSeconds : LongValue() {
            /**
             * 900 seconds, that is 15 minutes.
             */
            override val defaultValue: Long = 15 * 60L
        }
        object ShowNextBookingTimeIfInLessThanPeriodInSeconds : LongValue() {
            /**
             * 43,200 seconds, or 12 hours.
             */
            override val defaultValue: Long = 12 * 60 * 60L
        }
        object ConvoyFromToDiffInSeconds : LongValue() {
            /**
             * 7,200 seconds, or 2 hours.
             */
            override val defaultValue: Long = 2 * 60 * 60L
        }
    }

    /**
     * The when needs no else because the sealed hierarchy holds only these three objects, so
     * adding a LongValue without a key here stops compiling.
     */
    val key: String
        get() = when (this) {
            LongValue.TimeBeforeMeetProcessInSeconds -> "expert_meet_process_availability_period_in_seconds"
            LongValue.ShowNextBookingTimeIfInLessThanPeriodInSeconds -> "expert_jobs_urgent_if_due_in_less_than_period_in_seconds"
            LongValue.ConvoyFromToDiffInSeconds -> "expert_convoys_from_to_diff_period_in_seconds"
        }

    companion object {
        private val longValues =
            listOf(
                LongValue.TimeBeforeMeetProcessInSeconds,
                LongValue.ShowNextBookingTimeIfInLessThanPeriodInSeconds,
                LongValue.ConvoyFromToDiffInSeconds,
            )
    }
}
