package com.briraren.app.core.manager.car.accm

/**
 * Raised when the car answers a vehicle-data request with nothing usable (no mileage).
 */
class NoDataException : Exception()
