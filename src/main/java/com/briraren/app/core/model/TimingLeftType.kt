package com.briraren.app.core.model

/**
 * Enum created to represent all different types of "time left".
 * Two cases:
 *  - either the convoy/mission has begun
 *  - either it has not begun
 */
enum class TimingLeftType {

    PAST, LESS_THAN_30MN, LESS_THAN_1HR, MORE_THAN_1H, START_DATE_IN_THE_FUTURE;

    companion object {

        fun classify(job: JobInterface): TimingLeftType {
            // Checks run in order and the first match wins, so the end-time checks take priority
            // over a start time in the future.
            return when {
                job.endDateTime.isBeforeNow() -> PAST
                job.endDateTime.minusMinutes(30).isBeforeNow() -> LESS_THAN_30MN
                job.endDateTime.minusMinutes(60).isBeforeNow() -> LESS_THAN_1HR
                job.startDateTime.millis > System.currentTimeMillis() -> START_DATE_IN_THE_FUTURE
                else -> MORE_THAN_1H
            }
        }

    }

}
