/*
 * Immutable snapshot of the box's latest report. The constructor stores the readings, their units,
 * the position, the accuracy and two capture dates as given, and each getter returns one of them
 * unchanged.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import java.util.Date;

/**
 * The latest vehicle data the box reported: mileage, energy level and position.
 */
public class OtaLastVehicleData {
    private final float mileage;
    /**
     * Stored next to mileage and returned separately, so a reader needs both getters to interpret
     * the mileage number.
     */
    private final OdometerUnit odometerUnit;
    private final float energyLevel;
    private final FuelUnit fuelUnit;
    /**
     * The Date reference is kept as passed, not copied, so a later change to the caller's Date
     * object shows through getLastCaptureDate.
     */
    private final Date lastCaptureDate;
    /**
     * Latitude and longitude are boxed Floats and may be null, unlike the primitive mileage,
     * energy level and accuracy, which always hold a number.
     */
    private final Float gpsLatitude;
    private final Float gpsLongitude;
    private final float sdkGpsAccuracy;
    /**
     * A separate date from lastCaptureDate, so the position and the other readings can carry
     * different capture times.
     */
    private final Date lastGpsCaptureDate;

    public OtaLastVehicleData(float mileage, OdometerUnit odometerUnit, float energyLevel, FuelUnit fuelUnit,
                              Date lastCaptureDate, Float gpsLatitude, Float gpsLongitude, float sdkGpsAccuracy,
                              Date lastGpsCaptureDate) {
        this.mileage = mileage;
        this.odometerUnit = odometerUnit;
        this.energyLevel = energyLevel;
        this.fuelUnit = fuelUnit;
        this.lastCaptureDate = lastCaptureDate;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.sdkGpsAccuracy = sdkGpsAccuracy;
        this.lastGpsCaptureDate = lastGpsCaptureDate;
    }

    public float getMileage() {
        return mileage;
    }

    public OdometerUnit getOdometerUnit() {
        return odometerUnit;
    }

    public float getEnergyLevel() {
        return energyLevel;
    }

    public FuelUnit getFuelUnit() {
        return fuelUnit;
    }

    public Date getLastCaptureDate() {
        return lastCaptureDate;
    }

    public Float getGpsLatitude() {
        return gpsLatitude;
    }

    public Float getGpsLongitude() {
        return gpsLongitude;
    }

    public float getSdkGpsAccuracy() {
        return sdkGpsAccuracy;
    }

    public Date getLastGpsCaptureDate() {
        return lastGpsCaptureDate;
    }
}
