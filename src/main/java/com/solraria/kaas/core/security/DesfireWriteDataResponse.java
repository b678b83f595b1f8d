/*
 * Wraps the State of one Desfire write. The static build is the only way to create one, and
 * toString prints the state.
 */
package com.solraria.kaas.core.security;

/**
 * Outcome of a write on the Desfire channel.
 */
public class DesfireWriteDataResponse {

    /**
     * SUCCESSFUL is the only constant. build also accepts null, which toString prints as
     * state=null.
     */
    public enum State {
        SUCCESSFUL
    }

    private final State state;

    private DesfireWriteDataResponse(State state) {
        this.state = state;
    }

    public static DesfireWriteDataResponse build(State state) {
        return new DesfireWriteDataResponse(state);
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "DesfireWriteDataResponse{state=" + state + '}';
    }
}
