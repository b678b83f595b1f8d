/*
 * Orders jobs for a station list: non-null before null, unfinished before completed, started
 * before other unfinished jobs, then by start time.
 */
package com.briraren.app.ui.presentation.screens.week

import com.briraren.app.core.model.JobInterface
import java.util.Comparator

class StationJobComparator : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val jobA = a as JobInterface?
        val jobB = b as JobInterface?
        if (jobA != null && jobB != null) {
            val result = jobA.startDateTime.compareTo(jobB.startDateTime)
            val jobACompleted = jobA.isCompleted
            val jobBCompleted = jobB.isCompleted
            // Two completed jobs sort by completion date, and a missing date sorts first. If A has
            // a date and B has none, the result is 1 and A goes after B; if both lack dates, the
            // start-time result decides.
            if (jobACompleted && jobBCompleted) {
                val completionDateA = jobA.jobCompletionDate
                val completionDateB = jobB.jobCompletionDate
                return if (completionDateA != null && completionDateB != null) {
                    completionDateA.compareTo(completionDateB)
                } else when {
                    completionDateA != null -> 1
                    completionDateB != null -> -1
                    else -> result
                }
            } else if (jobACompleted) {
                return 1
            } else if (jobBCompleted) {
                return -1
            } else {
                // Among unfinished jobs, a single started job wins: a started A against a pending
                // B returns -1, putting A first. When both or neither have started, the start-time
                // result falls through to the final return.
                val jobAStarted = jobA.jobStatus == JobInterface.Status.STARTED
                val jobBStarted = jobB.jobStatus == JobInterface.Status.STARTED
                // if both are started, keep startDate comparator (result)
                if (!(jobAStarted && jobBStarted)) {
                    if (jobAStarted) {
                        return -1
                    } else if (jobBStarted) {
                        return 1
                    }
                }
            }
            return result
        } else if (jobA == null) {
            // a is null; b may be null too
            return if (jobB != null) 1 else 0
        }

        // if only b is null
        return -1
    }
}
