/*
 * Models a location as either a station with an id, a name and a slug, or a bare address, and
 * gives both kinds one sort order.
 */
package com.briraren.app.core.model

sealed class LocationType : Comparable<LocationType> {
    data class Station(
        val stationId: String,
        val stationName: String,
        val stationSlug: String,
    ) : LocationType()

    object Address : LocationType()

    override operator fun compareTo(other: LocationType): Int {
        val thisStation = this as? Station
        val otherStation = other as? Station
        /**
         * Stations sort before addresses and by case-sensitive name among themselves; two
         * addresses compare equal, so a stable sort keeps their order.
         */
        return when {
            (thisStation == null && otherStation == null) -> 0
            (thisStation != null && otherStation != null) ->
                thisStation.stationName.compareTo(otherStation.stationName)
            thisStation != null && otherStation == null -> -1
            else -> 1
        }
    }
}
