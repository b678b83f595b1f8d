package com.callebex.sdk.csm;

import com.callebex.sdk.service.object.response.OtaOperation;

/**
 * An action the box performs on the car, with the code that opens the action token; the four named
 * ones are the operations the SDK reports.
 */
public enum VehicleAction {
    LOCK_DOORS(0x01, OtaOperation.LOCK_DOORS),
    UNLOCK_DOORS(0x02, OtaOperation.UNLOCK_DOORS),
    ENABLE_ENGINE(0x03, OtaOperation.ENABLE_ENGINE),
    DISABLE_ENGINE(0x04, OtaOperation.DISABLE_ENGINE),
    UNNAMED_ACTION_ONE(0x11, null),
    UNNAMED_ACTION_TWO(0x12, null),
    UNNAMED_ACTION_THREE(0x13, null),
    UNNAMED_ACTION_FOUR(0x14, null),
    UNNAMED_ACTION_FIVE(0x15, null),
    UNNAMED_ACTION_SIX(0x16, null);

    private final int value;
    private final OtaOperation operation;

    VehicleAction(int value, OtaOperation operation) {
        this.value = value;
        this.operation = operation;
    }

    public int getValue() {
        return value;
    }

    public OtaOperation getOperation() {
        return operation;
    }

    /** The action of a code the box sent back; null for a code the SDK does not send. */
    public static VehicleAction fromValue(int value) {
        for (VehicleAction action : values()) {
            if (action.value == value) {
                return action;
            }
        }
        return null;
    }
}
