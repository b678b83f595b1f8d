package com.callebex.sdk.csm;

import java.nio.ByteBuffer;

/**
 * The RTC time the box notifies: byte 0 the action (0 configured, 1 new challenge), then the box's
 * clock in epoch seconds over 4 bytes (0 when the clock was never set).
 */
public class RtcTime {
    /** What the box asks with this time. */
    public enum Action {
        CONFIGURED, NEW_CHALLENGE
    }

    private final Action action;
    private final long seconds;

    public RtcTime(byte[] value) {
        this.action = value.length > 0 && value[0] == 1 ? Action.NEW_CHALLENGE : Action.CONFIGURED;
        this.seconds = value.length >= 5 ? ByteBuffer.wrap(value, 1, 4).getInt() & 0xFFFFFFFFL : 0;
    }

    public Action getAction() {
        return action;
    }

    public boolean isTimeSet() {
        return seconds != 0;
    }
}
