package com.solraria.kaas.library.external;

/**
 * A vehicle data item and the id under which the box's vehicle data service serves it. The tree
 * gives no ids, so these are this SDK's own numbering, which the box stand-in serves as well.
 */
public enum Item {
    ITEM_STATEOFCHARGE(1L),
    // Another source of the transmission position, used only when ITEM_TRANSMISSION is absent.
    ITEM_ANON0(2L),
    ITEM_TRANSMISSION(3L),
    ITEM_BATTERYVOLTAGE(4L),
    ITEM_BATTERYCAPACITY(5L),
    ITEM_ENGINEOIL_REMAININGLIFE(6L),
    ITEM_COOLANTTEMPERATURE(7L),
    ITEM_ENGINESPEED(8L),
    ITEM_VEHICLESPEED(9L),
    ITEM_GNSS_POSITION(10L),
    ITEM_ODOMETER(11L),
    ITEM_IGNITIONSTATUS(12L),
    ITEM_FUELLEVEL(13L),
    ITEM_GAS_LEVEL(14L),
    ITEM_TYREPRESSUREFRONTLEFT(15L),
    ITEM_TYREPRESSUREFRONTRIGHT(16L),
    ITEM_TYREPRESSUREREARRIGHT(17L),
    ITEM_TYREPRESSUREREARLEFT(18L),
    ITEM_DOORS_CLOSE_STATUS(19L),
    ITEM_DOORS_LOCK_STATUS(20L),
    ITEM_WINDOWS_CLOSE_STATUS(21L);

    private final long value;

    Item(long value) {
        this.value = value;
    }

    public final Long getValue() {
        return value;
    }

    /**
     * Overloads Enum.valueOf(String). An id the enum does not know throws
     * IllegalArgumentException, as Enum.valueOf does for an unknown name.
     */
    public static Item valueOf(long value) {
        for (Item item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unknown vehicle data item " + value);
    }
}
