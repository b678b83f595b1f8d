package com.callebex.sdk.csm;

/**
 * The unit the vehicle box reports its mileage in.
 */
public enum OdometerUnit {
    KM, MILES
}
