/*
 * Maps each vehicle command to the one-byte code sent for it. The codes skip 8, so ordinal()
 * cannot stand in for getValue(). For example, START_REMOTE_ENGINE has ordinal 8 but value 9.
 */
package com.solraria.kaas.library.external;

public enum Command {
    UNLOCK((byte) 0),
    LOCK((byte) 1),
    DISABLE_IMMOBILIZER((byte) 2),
    ENABLE_IMMOBILIZER((byte) 3),
    UNLOCK_AND_DISABLE_IMMOBILIZER((byte) 4),
    RELEASE_TRUNK((byte) 5),
    FLASH_LIGHT((byte) 6),
    SOUND_HORN((byte) 7),
    START_REMOTE_ENGINE((byte) 9),
    STOP_REMOTE_ENGINE((byte) 10),
    START_PANIC((byte) 11),
    STOP_PANIC((byte) 12);

    public byte value;

    Command(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return value;
    }
}
