package com.solraria.kaas.library.internal.module.timesync;

/**
 * 0 = time synchronised / no action needed
 *
 * 1 !! time synchronisation is allowed
 *
 * 2 !! time synchronisation required for further processing
 */
public enum TimeSyncStatus {
    SYNCHRONISED(0),
    ACCEPTABLE(1),
    NEEDED(2);

    private Integer code;

    TimeSyncStatus(Integer code) {
        this.code = code;
    }

    /**
     *  0 = time synchronised / no action needed
     *  1 = time synchronisation is allowed
     *  2 = time synchronisation required for further processing
     *  DEFAULT: time synchronisation is allowed.
     */
    public static TimeSyncStatus fromByte(byte code) {
        for (TimeSyncStatus case_code : TimeSyncStatus.values()) {
            // Comparing the boxed code with an int unboxes it, so values are compared, not
            // references.
            if (case_code.code == ((int) code)) {
                return case_code;
            }
        }
        // Any other byte falls back to ACCEPTABLE instead of failing, e.g. 5 or -1.
        return ACCEPTABLE;
    }
}
