package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.authentication.AuthenticationController;

/**
 * What one connection to a box needs: who authenticates it and the largest MTU to ask for.
 */
public final class KaasDeviceConfig {
    private final AuthenticationController authenticationController;
    private final int maxBleMtuSize;

    private KaasDeviceConfig(Builder builder) {
        this.authenticationController = builder.authenticationController;
        this.maxBleMtuSize = builder.maxBleMtuSize;
    }

    public AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    public int getMaxBleMtuSize() {
        return maxBleMtuSize;
    }

    /**
     * Builds a config from its two required values.
     */
    public static final class Builder {
        private final AuthenticationController authenticationController;
        private final int maxBleMtuSize;

        public Builder(AuthenticationController authenticationController, int maxBleMtuSize) {
            this.authenticationController = authenticationController;
            this.maxBleMtuSize = maxBleMtuSize;
        }

        public KaasDeviceConfig build() {
            return new KaasDeviceConfig(this);
        }
    }
}
