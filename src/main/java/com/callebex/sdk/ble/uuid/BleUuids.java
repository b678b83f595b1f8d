package com.callebex.sdk.ble.uuid;

import java.util.UUID;

/**
 * The vehicle box's GATT service and characteristics: the two token parts the SDK writes, the
 * events and RTC time the box notifies, and the synthesis (its state record) the SDK reads.
 */
public final class BleUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("6f7a0001-2c1e-4b8a-9d3e-0c4b5a6e7f80");
    public static final UUID TOKEN_PART1_UUID = UUID.fromString("6f7a0002-2c1e-4b8a-9d3e-0c4b5a6e7f80");
    public static final UUID TOKEN_PART2_UUID = UUID.fromString("6f7a0003-2c1e-4b8a-9d3e-0c4b5a6e7f80");
    public static final UUID EVENT_UUID = UUID.fromString("6f7a0004-2c1e-4b8a-9d3e-0c4b5a6e7f80");
    public static final UUID RTC_UUID = UUID.fromString("6f7a0005-2c1e-4b8a-9d3e-0c4b5a6e7f80");
    public static final UUID SYNTHESIS_UUID = UUID.fromString("6f7a0006-2c1e-4b8a-9d3e-0c4b5a6e7f80");

    private BleUuids() {
    }
}
