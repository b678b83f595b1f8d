/*
 * Models the station filter choices on the week screen as a closed set of parcelable variants.
 * Each variant carries the jobs it covers and exposes a common name, slug and id, so callers can
 * handle every filter alike.
 */
package com.briraren.app.ui.presentation.screens.week

import android.os.Parcelable
import com.briraren.app.core.model.JobInterface
import kotlinx.parcelize.Parcelize

sealed class JobStationFilter : Parcelable {

    abstract val name: String
    abstract val slug: String
    abstract val id: String
    abstract val jobs: List<JobInterface>

    @Parcelize
    data class Station(
        val stationId: String,
        val stationName: String,
        val stationSlug: String,
        override val jobs: List<JobInterface>,
    ) : JobStationFilter() {

        override val slug: String
            get() = stationSlug

        override val id: String
            get() = stationId

        override val name: String
            get() = stationName
    }

    @Parcelize
    data class AllLocations(
        val stationName: String,
        override val jobs: List<JobInterface>,
    ) : JobStationFilter() {

        override val name: String
            get() = stationName

        /**
         * AllLocations and Address return fixed ids and slugs, so two instances of one variant
         * differ only by name and jobs.
         */
        override val slug: String
            get() = "all"

        override val id: String
            get() = "ALL"
    }

    @Parcelize
    data class Address(
        val stationName: String,
        override val jobs: List<JobInterface>,
    ) : JobStationFilter() {

        override val name: String
            get() = stationName

        override val slug: String
            get() = "other"

        override val id: String
            get() = "OTHER"
    }
}
