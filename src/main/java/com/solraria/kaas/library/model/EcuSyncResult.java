package com.solraria.kaas.library.model;

/**
 * Outcome of sending the stored ECU messages to a box on connect: successful when the box accepted
 * every message sent (or none was due).
 */
public final class EcuSyncResult {

    private final boolean successful;

    public EcuSyncResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean getSuccessful() {
        return successful;
    }
}
