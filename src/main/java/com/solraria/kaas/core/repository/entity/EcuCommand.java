package com.solraria.kaas.core.repository.entity;

import java.util.Date;

/**
 * This class stores the data of a virtual key.
 */
public final class EcuCommand {

    /** This attribute stores the Bluetooth name. */
    private String bluetoothName;

    /** This attribute stores expiration date of the virtual key. */
    private Date validityEndDate;

    /** This attribute stores the validity start date of the virtual key. */
    private Date validityStartDate;

    /** This attribute stores the interval end date. */
    private Date intervalEndDate;

    /** This attribute stores the interval start date. */
    private Date intervalStartDate;

    /** This attribute stores the module type of the shared device. */
    private String sharedDeviceModuleType;

    /** This attribute defines whether public key is online. */
    private boolean flagClientDevicePublicKeyOnline;

    /** This attribute stores the slot ID. */
    private Integer slotId;

    /** This attribute contains a version number of the virtual key. */
    private long virtualKeyVersion;

    /** This attribute holds the number of actions allowed for the client device. */
    private int clientDeviceNumberOfActionsAllowed;

    /** This attribute stores the identifier. */
    private String id;

    /** This attribute stores the service UUID. */
    private String serviceUUID;

    /** This attribute stores the device filter key. */
    private String deviceFilterKey;

    /** This attribute holds the actions allowed for the client device. */
    private String clientDeviceActionsAllowed;

    /** This attribute stores the middleware signature. */
    private String signatureMiddleware;

    /** This attribute stores the identifier of the shared device. */
    private String sharedDeviceId;

    /** This attribute holds the shared device's public key. */
    private String sharedDevicePublicKey;

    /** This attribute holds the ECU message version. */
    private long ecuMessageVersion;

    /** This attribute holds the serial number. */
    private long serialNumber;

    /** Base64 ECU command queued for upload (the ecu_command table's encoded_command column). */
    private String encodedCommand;

    public String getEncodedCommand() {
        return encodedCommand;
    }

    public void setEncodedCommand(final String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }

    /**
     * Method that returns the Bluetooth name.
     *
     * @return The Bluetooth name.
     */
    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * Sets the Bluetooth name.
     *
     * @param bluetoothName The Bluetooth name.
     */
    public void setBluetoothName(final String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /**
     * Returns end date for this virtual key.
     *
     * @return end date for this virtual key.
     */
    public Date getValidityEndDate() {
        // Returns the stored Date object itself, not a copy. A caller that changes it also changes
        // this key, and the same holds for the other date getters.
        return validityEndDate;
    }

    /**
     * Adds end date for this virtual key.
     *
     * @param date specifies expiration date to be assigned to
     *             this key.
     */
    public void setValidityEndDate(final Date date) {
        // Stores the caller's Date reference as given. Null is allowed and means no end date, and
        // the mappers leave a null date unset rather than converting it.
        this.validityEndDate = date;
    }

    /**
     * Returns the validity start date.
     *
     * @return the validity start date.
     */
    public Date getValidityStartDate() {
        return validityStartDate;
    }

    /**
     * Sets the validity start date.
     *
     * @param date specifies the validity start date to be assigned to
     *             this key.
     */
    public void setValidityStartDate(final Date date) {
        // Null is accepted. EcuCommandMapper copies the start date only when it is present.
        this.validityStartDate = date;
    }

    /**
     * Method that returns the interval end date.
     *
     * @return the interval end date.
     */
    public Date getIntervalEndDate() {
        return intervalEndDate;
    }

    /**
     * Sets the interval end date.
     *
     * @param date interval end date to specify for this virtual key.
     */
    public void setIntervalEndDate(final Date date) {
        // Stores the reference directly and may be null, like the validity dates.
        this.intervalEndDate = date;
    }

    /**
     * Returns the interval start date.
     *
     * @return the interval start date.
     */
    public Date getIntervalStartDate() {
        return intervalStartDate;
    }

    /**
     * Sets the interval start date.
     *
     * @param date specifies the interval start date to be assigned to
     *             this key.
     */
    public void setIntervalStartDate(final Date date) {
        this.intervalStartDate = date;
    }

    /** @return the module type of the shared device */
    public String getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    /**
     * Configures the module type of the shared device.
     *
     * @param sharedDeviceModuleType specifies the module type of the
     *                               shared device.
     */
    public void setSharedDeviceModuleType(final String sharedDeviceModuleType) {
        // VirtualKeyMapper fills this from toString() of the key's module type, so it holds that
        // text form.
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    /**
     * Check whether public key is online.
     *
     * @return True/False.
     */
    public boolean isFlagClientDevicePublicKeyOnline() {
        // Defaults to false when never set.
        return flagClientDevicePublicKeyOnline;
    }

    /**
     * Set the public key is online status.
     *
     * @param flagClientDevicePublicKeyOnline Specified whether
     *                                        public key is online.
     */
    public void setFlagClientDevicePublicKeyOnline(
            final boolean flagClientDevicePublicKeyOnline) {
        this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
    }

    /** @return Returns the slot ID */
    public Integer getSlotId() {
        // Null when no slot was assigned. Entities built by VirtualKeyMapper never hold null here,
        // because it substitutes -1.
        return slotId;
    }

    /**
     * Updates the slot ID.
     *
     * @param slotId Slot ID to set.
     */
    public void setSlotId(final Integer slotId) {
        // Null is accepted here. VirtualKeyMapper stores -1 for a missing slot, while
        // EcuCommandMapper passes whatever is stored straight through.
        this.slotId = slotId;
    }

    /**
     * Returns signature middleware.
     *
     * @return the signature middleware.
     */
    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    /**
     * Associates signature to virtual key.
     *
     * @param signatureMiddleware Signature to associate to virtual
     *                            key.
     */
    public void setSignatureMiddleware(final String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    /**
     * Returns the version number of this virtual key.
     *
     * @return the version number of the virtual key.
     */
    public long getVirtualKeyVersion() {
        // Primitive long, so an unset version reads as 0 and cannot be told apart from an explicit
        // 0.
        return virtualKeyVersion;
    }

    /**
     * Updates the version number of this virtual key.
     *
     * @param virtualKeyVersion version number to set for the virtual
     *                          key.
     */
    public void setVirtualKeyVersion(final long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    /**
     * The number of actions allowed for the client device.
     *
     * @return the number of actions allowed for the client device.
     */
    public int getClientDeviceNumberOfActionsAllowed() {
        // Defaults to 0 when never set. The count is not range-checked and is not compared with
        // the actions string.
        return clientDeviceNumberOfActionsAllowed;
    }

    /**
     * Configures the number of actions allowed by this virtual key.
     *
     * @param clientDeviceNumberOfActionsAllowed sets the number of
     *                                           actions allowed by
     *                                           virtual key.
     */
    public void setClientDeviceNumberOfActionsAllowed(
            final int clientDeviceNumberOfActionsAllowed) {
        this.clientDeviceNumberOfActionsAllowed
                = clientDeviceNumberOfActionsAllowed;
    }

    /** @return the identifier */
    public String getId() {
        return id;
    }

    /**
     * Assigns an identifier.
     *
     * @param id the identifier.
     */
    public void setId(final String id) {
        this.id = id;
    }

    /** @return the service uuid of the virtual key */
    public String getServiceUUID() {
        return serviceUUID;
    }

    /**
     * Configures the service uuid of the virtual key.
     *
     * @param serviceUUID specifies the service uuid.
     */
    public void setServiceUUID(final String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    /** @return the device filter key */
    public String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    /**
     * Configures the device filter key
     *
     * @param deviceFilterKey the device filter key
     */
    public void setDeviceFilterKey(final String deviceFilterKey) {
        this.deviceFilterKey = deviceFilterKey;
    }

    /** @return the serial number */
    public long getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the serial number.
     *
     * @param serialNumber specifies the serial number to be set.
     */
    public void setSerialNumber(final long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** @return the shared device identifier */
    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    /**
     * Configures the shared device Id.
     *
     * @param sharedDeviceId specifies the device identifier
     */
    public void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    /**
     * Returns shared device's public key.
     *
     * @return the device's public key.
     */
    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    /**
     * Sets shared device public key.
     *
     * @param sharedDevicePublicKey shared device key to set.
     */
    public void setSharedDevicePublicKey(final String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    /**
     * Returns client device's allowed actions.
     *
     * @return the client device allowed actions.
     */
    public String getClientDeviceActionsAllowed() {
        // Held as one string. This class neither parses it nor checks it against the numeric
        // count.
        return clientDeviceActionsAllowed;
    }

    /**
     * Sets client device allowed actions.
     *
     * @param clientDeviceActionsAllowed represents the client
     *                                   device allowed actions.
     */
    public void setClientDeviceActionsAllowed(
            final String clientDeviceActionsAllowed) {
        this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
    }

    /**
     * Returns the ECU message version.
     *
     * @return value representing the ECU message version.
     */
    public long getEcuMessageVersion() {
        // Defaults to 0 when unset, like the serial number.
        return ecuMessageVersion;
    }

    /**
     * Sets the ECU message version.
     *
     * @param ecuMessageVersion value representing the ECU message
     *                          version.
     */
    public void setEcuMessageVersion(final long ecuMessageVersion) {
        this.ecuMessageVersion = ecuMessageVersion;
    }
}
