package com.solraria.kaas.core.security;

/**
 * Outcome of writing one TLS record to a box.
 */
public class TlsWriteDataResponse {

    /**
     * How the write ended.
     */
    public enum State {
        SUCCESSFUL
    }

    private final State state;

    private TlsWriteDataResponse(State state) {
        this.state = state;
    }

    public static TlsWriteDataResponse build(State state) {
        return new TlsWriteDataResponse(state);
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "TlsWriteDataResponse{state=" + state + '}';
    }
}
