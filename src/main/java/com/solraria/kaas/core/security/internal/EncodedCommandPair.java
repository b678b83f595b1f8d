/*
 * Holds two encoded byte commands, one for set and one for get, as a fixed pair of references.
 */
package com.solraria.kaas.core.security.internal;

public final class EncodedCommandPair {
    private final byte[] setCommand;
    private final byte[] getCommand;

    /**
     * The arrays are stored and returned without copying, so the caller and this object share
     * them.
     */
    public EncodedCommandPair(byte[] setCommand, byte[] getCommand) {
        this.setCommand = setCommand;
        this.getCommand = getCommand;
    }

    public final byte[] getSetCommand() {
        return this.setCommand;
    }

    public final byte[] getGetCommand() {
        return this.getCommand;
    }
}
