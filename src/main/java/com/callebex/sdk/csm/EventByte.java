package com.callebex.sdk.csm;

import com.callebex.sdk.core.util.HexCodec;

/**
 * The event part (3 bytes) of an event the vehicle box notifies.
 */
public class EventByte {
    private final byte[] bytes;

    public EventByte(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Byte i of the event (0: the action code, 1: the state, 2: the error), 0 when absent. */
    public int get(int i) {
        return i < bytes.length ? bytes[i] & 0xFF : 0;
    }

    @Override
    public String toString() {
        return HexCodec.toHex(bytes);
    }
}
