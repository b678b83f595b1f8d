package com.solraria.kaas.library.external;

/**
 * The unit of a vehicle data value and its code on the vehicle data service (the SDK's own codes,
 * served by the box stand-in as well).
 */
public enum Unit {
    KILOMETERS(1),
    MILES(2),
    PERCENT(3),
    LITERS(4),
    GALLONS_US(5),
    GALLONS_UK(6);

    private final int code;

    Unit(int code) {
        this.code = code;
    }

    /**
     * Overloads Enum.valueOf(String); an unknown code throws IllegalArgumentException like it.
     */
    public static Unit valueOf(Integer code) {
        for (Unit unit : values()) {
            if (unit.code == code) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown unit " + code);
    }
}
