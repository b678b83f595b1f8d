package com.callebex.sdk.csm;

import com.callebex.sdk.core.util.HexCodec;

/**
 * The vehicle box's synthesis (its state record), parsed from the hex text it is stored as: byte 0
 * the doors (1 locked), byte 1 the engine (1 enabled), bytes 2-3 the car battery in centivolts,
 * bytes 4-7 the mileage in tenths, byte 8 the energy level, byte 9 the odometer unit (0 km, 1 miles),
 * byte 10 the fuel unit (0 liter, 1 gallon, 2 percentage). Short records leave the rest unknown.
 */
public class Synthesis {
    private final byte[] bytes;

    public Synthesis(String raw) {
        this.bytes = HexCodec.fromHex(raw);
    }

    /** Byte 0 holds the doors' state: 1 when locked. */
    public boolean isDoorsLocked() {
        return bytes.length > 0 && bytes[0] == 1;
    }

    public boolean isEngineEnabled() {
        return bytes.length > 1 && bytes[1] == 1;
    }

    /** The car battery's voltage, null when the record does not carry it. */
    public Float getBatteryVoltage() {
        return bytes.length > 3 ? (((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF)) / 100f : null;
    }

    public float getMileage() {
        if (bytes.length < 8) {
            return 0f;
        }
        long tenths = ((bytes[4] & 0xFFL) << 24) | ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
        return tenths / 10f;
    }

    public float getEnergyLevel() {
        return bytes.length > 8 ? bytes[8] & 0xFF : 0f;
    }

    public OdometerUnit getOdometerUnit() {
        return bytes.length > 9 && bytes[9] == 1 ? OdometerUnit.MILES : OdometerUnit.KM;
    }

    public FuelUnit getFuelUnit() {
        int unit = bytes.length > 10 ? bytes[10] : 0;
        return unit == 1 ? FuelUnit.GALON : unit == 2 ? FuelUnit.PERCENTAGE : FuelUnit.LITER;
    }
}
