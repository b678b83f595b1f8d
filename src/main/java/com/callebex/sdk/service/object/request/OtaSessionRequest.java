package com.callebex.sdk.service.object.request;

/**
 * Opens an SDK session for this device with the access device token the app's backend issued;
 * built with AccessDeviceBuilder.
 */
public class OtaSessionRequest {
    private final String accessDeviceToken;

    public OtaSessionRequest(String accessDeviceToken) {
        this.accessDeviceToken = accessDeviceToken;
    }

    public String getAccessDeviceToken() {
        return accessDeviceToken;
    }

    /** Builds the request from the access device token. */
    public static class AccessDeviceBuilder {
        private final String accessDeviceToken;

        public AccessDeviceBuilder(String accessDeviceToken) {
            this.accessDeviceToken = accessDeviceToken;
        }

        public OtaSessionRequest create() {
            return new OtaSessionRequest(accessDeviceToken);
        }
    }
}
