/*
 * Holds an encoded message string with its shared device id, a numeric id and a serial number, set
 * and read through plain accessors. The two long fields read 0 until set, and nothing is checked
 * or derived.
 */
package com.solraria.kaas.core;

public class EcuMessagePrivate {
    private String encodedMessage, sharedDeviceId;
    private long id, serialNumber;

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public long getId() {
        return id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }
}
