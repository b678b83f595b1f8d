package com.callebex.sdk.api.dto.rest;

import java.util.List;

/**
 * A key as the OTA backend sends it (JSON, read with Gson).
 */
public class RestKey {
    private Long otaId;
    private String extId;
    private boolean enabled;
    private boolean singleShotSecurity;
    private Long counter;
    private String vehicleName;
    private String securityKey;
    private List<RestVirtualKey> virtualKeys;

    /** One virtual key of a key: the two token halves written to the vehicle box. */
    public static class RestVirtualKey {
        private String keyPartOne;
        private String keyPartTwo;

        public String getKeyPartOne() {
            return keyPartOne;
        }

        public String getKeyPartTwo() {
            return keyPartTwo;
        }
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

    public boolean isSingleShotSecurity() {
        return singleShotSecurity;
    }

    public Long getCounter() {
        return counter;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public List<RestVirtualKey> getVirtualKeys() {
        return virtualKeys;
    }
}
