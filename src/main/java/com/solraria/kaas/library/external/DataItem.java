package com.solraria.kaas.library.external;

/**
 * A set of vehicle data items to read with KAAS#getVehicleData. Each entry carries a weight, the
 * bytes its reading takes in the box's CBOR reply (id, value, unit, timestamp and error), by which
 * the reads are split into replies that fit one frame.
 */
public enum DataItem {
    ALL_DATA_SET(
        new Entry(Item.ITEM_STATEOFCHARGE, Entry.FLOAT),
        new Entry(Item.ITEM_ANON0, Entry.INTEGER),
        new Entry(Item.ITEM_TRANSMISSION, Entry.INTEGER),
        new Entry(Item.ITEM_BATTERYVOLTAGE, Entry.FLOAT),
        new Entry(Item.ITEM_BATTERYCAPACITY, Entry.FLOAT),
        new Entry(Item.ITEM_ENGINEOIL_REMAININGLIFE, Entry.FLOAT),
        new Entry(Item.ITEM_COOLANTTEMPERATURE, Entry.FLOAT),
        new Entry(Item.ITEM_ENGINESPEED, Entry.FLOAT),
        new Entry(Item.ITEM_VEHICLESPEED, Entry.FLOAT),
        new Entry(Item.ITEM_GNSS_POSITION, Entry.POSITION),
        new Entry(Item.ITEM_ODOMETER, Entry.FLOAT),
        new Entry(Item.ITEM_IGNITIONSTATUS, Entry.INTEGER),
        new Entry(Item.ITEM_FUELLEVEL, Entry.FLOAT),
        new Entry(Item.ITEM_GAS_LEVEL, Entry.FLOAT),
        new Entry(Item.ITEM_TYREPRESSUREFRONTLEFT, Entry.FLOAT),
        new Entry(Item.ITEM_TYREPRESSUREFRONTRIGHT, Entry.FLOAT),
        new Entry(Item.ITEM_TYREPRESSUREREARRIGHT, Entry.FLOAT),
        new Entry(Item.ITEM_TYREPRESSUREREARLEFT, Entry.FLOAT),
        new Entry(Item.ITEM_DOORS_CLOSE_STATUS, Entry.INTEGER),
        new Entry(Item.ITEM_DOORS_LOCK_STATUS, Entry.INTEGER),
        new Entry(Item.ITEM_WINDOWS_CLOSE_STATUS, Entry.INTEGER));

    public final Entry[] dataItems;

    DataItem(Entry... dataItems) {
        this.dataItems = dataItems;
    }

    /**
     * One item of a set and its weight in bytes.
     */
    public static final class Entry {
        // A float32 value takes 5 bytes, a small integer or 16-bit mask 3, a position array of
        // three floats 16; each reading adds about 19 bytes of keys, unit, timestamp and error.
        static final int FLOAT = 24;
        static final int INTEGER = 22;
        static final int POSITION = 35;

        public final Item ref;
        public final int weight;

        Entry(Item ref, int weight) {
            this.ref = ref;
            this.weight = weight;
        }
    }
}
