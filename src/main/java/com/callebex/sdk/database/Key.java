/*
 * A stored key row in the ActiveAndroid table "Keys". It links the key's OTA id and external id to
 * its vehicle, its security record and its own virtual key. It also holds two flags that other
 * code sets and queries: "enabled" and "current".
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A key stored by the SDK. "Current" marks the key the service works with, "enabled" one that was
 * switched to.
 */
@Table(name = "Keys")
public class Key extends Model {
    /**
     * Both ActiveKeyStore.findByOtaId and KeyRepository.findKey look keys up by this column;
     * findKey also compares extId when one is given.
     */
    @Column(name = "OtaId")
    private Long otaId;
    @Column(name = "ExtId")
    private String extId;
    @Column(name = "Enabled")
    private boolean enabled;
    /**
     * ActiveKeyStore.getActive queries this column with executeSingle, so when several rows are
     * marked current only one of them comes back.
     */
    @Column(name = "IsCurrent")
    private boolean current;
    @Column(name = "Counter")
    private Long counter;
    /**
     * The service's connect reads this vehicle's BLE name; a key with no vehicle fails there with
     * KEY_INVALID.
     */
    @Column(name = "Vehicle")
    private Vehicle vehicle;
    @Column(name = "Security")
    private Security security;
    /**
     * CalleBexService.perform refuses any vehicle action with KEY_INVALID while this is null.
     */
    @Column(name = "SingleShot")
    private VirtualKey singleShot;

    public Long getOtaId() {
        return otaId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public Long getCounter() {
        return counter;
    }

    public void setCounter(Long counter) {
        this.counter = counter;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    /** The key's own virtual key, used when the key has no single-shot security. */
    public VirtualKey getSingleShot() {
        return singleShot;
    }

    public void setSingleShot(VirtualKey singleShot) {
        this.singleShot = singleShot;
    }
}
