package com.briraren.app.core.manager.car

/**
 * Lists the units a fuel or energy reading can be expressed in.
 */
enum class FuelUnit {
    PERCENTAGE,
    LITER,
    GALLON
}
