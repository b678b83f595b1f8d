/*
 * Immutable key record: the constructor sets the OTA id, external id, enabled flag and vehicle
 * name once, and the getters only read them back, so an instance never changes.
 */
package com.callebex.sdk.service.object.response;

/**
 * A key as the SDK shows it to the app.
 */
public class OtaKey {
    private final Long otaId;
    private final String extId;
    /**
     * A primitive, so it is always true or false, while the ids and vehicle name are references
     * that may be null.
     */
    private final boolean enabled;
    private final String vehicleName;

    public OtaKey(Long otaId, String extId, boolean enabled, String vehicleName) {
        this.otaId = otaId;
        this.extId = extId;
        this.enabled = enabled;
        this.vehicleName = vehicleName;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVehicleName() {
        return vehicleName;
    }
}
