/*
 * Immutable carrier for the update call: the constructor sets all eight fields once and only
 * getters follow, with no checks, so any argument may be null, including the boxed version, count
 * and flag.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * The new validity and rights of a virtual key for KAAS#updateVirtualKey. The key is named by its
 * id, or by the integrator's id when the id is unset.
 */
public class UpdateVirtualKeyRequest {

    private final String id;
    private final String integratorId;
    private final Long version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    /**
     * Boxed Long, so it can be null, whereas VirtualKey holds numberOfActionsAllowed as a
     * primitive int; nothing in this class converts between the two.
     */
    private final Long accessDeviceNumberOfActionsAllowed;
    /**
     * Kept as a String, the same type as VirtualKey's actionsAllowedMask, to which the VirtualKey
     * javadoc maps the client device's actions allowed.
     */
    private final String accessDeviceActionsAllowed;
    /**
     * Per the VirtualKey javadoc, this public-key-online flag is what VirtualKey exposes as
     * enableUserAuthenticated; here it stays boxed and may be null.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    public UpdateVirtualKeyRequest(String id, String integratorId, Long version,
                                   DateTime validityStartDate, DateTime validityEndDate,
                                   Long accessDeviceNumberOfActionsAllowed,
                                   String accessDeviceActionsAllowed,
                                   Boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.integratorId = integratorId;
        this.version = version;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public Long getVersion() {
        return version;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public Long getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    public Boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }
}
