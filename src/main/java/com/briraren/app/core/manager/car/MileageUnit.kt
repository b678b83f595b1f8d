package com.briraren.app.core.manager.car

/**
 * Lists the units of an odometer reading: kilometres or miles.
 */
enum class MileageUnit {
    KM,
    MILES
}
