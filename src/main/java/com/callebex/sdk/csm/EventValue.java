package com.callebex.sdk.csm;

import java.util.Arrays;

/**
 * An event the vehicle box notifies: its event bytes and how many times it happened.
 */
public class EventValue {
    private final EventByte event;
    private final Integer count;

    public EventValue(EventByte event, Integer count) {
        this.event = event;
        this.count = count;
    }

    /** The raw notification: 3 event bytes, then the unsigned count. */
    public EventValue(byte[] value) {
        this(new EventByte(Arrays.copyOfRange(value, 0, Math.min(3, value.length))),
                value.length > 3 ? value[3] & 0xFF : 0);
    }

    public EventByte getEvent() {
        return event;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public String toString() {
        return event + " x" + count;
    }
}
