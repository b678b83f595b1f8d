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

    @Override
    public String toString() {
        return HexCodec.toHex(bytes);
    }
}
