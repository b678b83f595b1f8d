package com.callebex.sdk.csm;

import com.callebex.sdk.core.util.HexCodec;

/**
 * The vehicle box's synthesis (its state record), parsed from the hex text it is stored as.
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
}
