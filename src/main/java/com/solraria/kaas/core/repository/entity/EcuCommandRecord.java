package com.solraria.kaas.core.repository.entity;

/**
 * This class stores ECU command record details.
 */
public final class EcuCommandRecord {

    /** Command identifier. */
    private long commandId;

    /** Name of the record. */
    private String name;

    /** Shared device identifier. */
    private String sharedDeviceId;

    /** Serial number. */
    private long serialNumber;

    /**
     * Getter method for the name.
     *
     * @return the name.
     */
    public final String getName() {
        // Null until setName is called. EcuCommandRecordMapper reads this value without checking
        // it.
        return this.name;
    }

    /** @return the command ID */
    public final long getCommandId() {
        return this.commandId;
    }

    /**
     *  Configures the command ID.
     *
     * @param commandId The command ID for assigning.
     */
    public final void setCommandId(final long commandId) {
        // EcuCommandRecordMapper copies this ID into the message ID. A record whose ID was never
        // set carries 0.
        this.commandId = commandId;
    }

    /** @return the shared device identifier */
    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    /**
     * Configures the shared device identifier.
     *
     * @param sharedDeviceId specifies the shared device identifier.
     */
    public final void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    /**
     * Configures the name.
     *
     * @param name specifies the name to be set.
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /** @return the serial number */
    public final long getSerialNumber() {
        return serialNumber;
    }

    /**
     * Configures the serial number.
     *
     * @param serialNumber specifies the serial number to be assigned.
     */
    public final void setSerialNumber(final long serialNumber) {
        // The serial number is a primitive, so an unset record reports 0 rather than null.
        this.serialNumber = serialNumber;
    }
}
