package com.callebex.sdk.csm;

/**
 * The unit the vehicle box reports its fuel (energy) level in.
 */
public enum FuelUnit {
    LITER, GALON, PERCENTAGE
}
