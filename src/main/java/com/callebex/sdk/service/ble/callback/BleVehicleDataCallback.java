package com.callebex.sdk.service.ble.callback;

/**
 * Result of the service's VehicleData operation; the steps the caller does not override are ignored.
 */
public abstract class BleVehicleDataCallback extends BleCallback {}
