/*
 * Holds an encoded command string together with the shared device id it belongs to, set and read
 * through plain accessors with no checks.
 */
package com.solraria.kaas.core;

public class EcuCommandPrivate {
    private String encodedCommand, sharedDeviceId;

    public String getEncodedCommand() {
        return encodedCommand;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }
}
