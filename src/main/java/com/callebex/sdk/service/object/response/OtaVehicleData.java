/*
 * Immutable record of one stored synthesis: the constructor sets the operation, its state and the
 * doors' state, and the getters return them unchanged.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.service.object.DoorsState;

/**
 * One stored vehicle synthesis as the SDK shows it to the app.
 */
public class OtaVehicleData {
    /**
     * Each of the three enum fields may be null, since the constructor passes them through
     * unchecked.
     */
    private final OtaOperation operation;
    private final OtaState state;
    private final DoorsState doorsState;

    public OtaVehicleData(OtaOperation operation, OtaState state, DoorsState doorsState) {
        this.operation = operation;
        this.state = state;
        this.doorsState = doorsState;
    }

    public OtaOperation getOperation() {
        return operation;
    }

    public OtaState getState() {
        return state;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }
}
