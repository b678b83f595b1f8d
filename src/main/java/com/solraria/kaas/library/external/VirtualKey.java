/*
 * Mutable bean with the implicit no-argument constructor and a getter and setter per field, so an
 * instance is filled one field at a time rather than built at once. Setters store what they are
 * given without checks, so reference fields stay null and the primitive fields read 0 or false
 * until they are set. A holder of the object sees whatever later setter calls write, since nothing
 * here is final.
 */
package com.solraria.kaas.library.external;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * The public view of a virtual key, copied from the SDK's internal key by VirtualKeyConverter.
 * Some names differ from the server's: the client device's actions allowed are the actions
 * allowed mask, its public-key-online flag is enableUserAuthenticated, the shared device is the
 * vehicle.
 */
public class VirtualKey {

    private String id;
    /**
     * Primitive long, so an unset serial number reads 0 rather than null.
     */
    private long serialNumber;
    /**
     * Also a primitive long, while UpdateVirtualKeyRequest carries its version as a nullable Long.
     */
    private long virtualKeyVersion;
    private String vehicleId;
    /**
     * Module type of the shared device, which the class javadoc identifies with the vehicle; the
     * enum comes from the core repository entity package.
     */
    private ModuleType sharedDeviceModuleType;
    private String bluetoothName;
    /**
     * Validity bounds are Joda DateTime references and stay null when unset; nothing here checks
     * that the start comes before the end.
     */
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private String actionsAllowedMask;
    /**
     * Primitive int, while UpdateVirtualKeyRequest passes the same setting as a Long.
     */
    private int numberOfActionsAllowed;
    /**
     * Reads false when never set, since it is a primitive boolean.
     */
    private boolean enableUserAuthenticated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public void setVirtualKeyVersion(long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public void setSharedDeviceModuleType(ModuleType sharedDeviceModuleType) {
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public String getActionsAllowedMask() {
        return actionsAllowedMask;
    }

    public void setActionsAllowedMask(String actionsAllowedMask) {
        this.actionsAllowedMask = actionsAllowedMask;
    }

    public int getNumberOfActionsAllowed() {
        return numberOfActionsAllowed;
    }

    public void setNumberOfActionsAllowed(int numberOfActionsAllowed) {
        this.numberOfActionsAllowed = numberOfActionsAllowed;
    }

    public boolean isEnableUserAuthenticated() {
        return enableUserAuthenticated;
    }

    public void setEnableUserAuthenticated(boolean enableUserAuthenticated) {
        this.enableUserAuthenticated = enableUserAuthenticated;
    }
}
