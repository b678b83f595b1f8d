package com.solraria.kaas.core.security;

import android.content.Context;

import com.solraria.kaas.core.security.c.SecurityControllerImpl;
import com.solraria.kaas.core.security.internal.di.SecurityComponentHolder;

import java.util.concurrent.TimeUnit;

/**
 * Builds the SecurityController: starts the security component (SecurityComponentHolder) for the
 * configured context, then the controller, which injects itself from that component.
 */
public final class SecurityFactory {

    public static final SecurityFactory INSTANCE = new SecurityFactory();

    private SecurityFactory() {
    }

    public SecurityController getSecurityController(Config config) {
        // The controller's constructor injects from the holder, so the component must exist first.
        SecurityComponentHolder.init(config.context, config.vaultValiditySeconds);
        return new SecurityControllerImpl(config.context,
                config.tlsHandshakeTimeout, config.tlsHandshakeTimeoutUnit,
                config.tlsHandshakeMaxRetries, config.tlsHandshakeRetryDelay, config.tlsHandshakeRetryDelayUnit,
                config.keyMaterialTimeout, config.keyMaterialTimeoutUnit);
    }

    /**
     * Settings of the controller. Only the handshake timeout is set by the callers; the rest keep
     * these values: one handshake retry after one second, key material kept 30 seconds during a
     * DESFire authentication, vault keys usable 30 seconds after the user's authentication.
     */
    public static final class Config {
        private final Context context;
        private int tlsHandshakeTimeout = 5;
        private TimeUnit tlsHandshakeTimeoutUnit = TimeUnit.SECONDS;
        private final int tlsHandshakeMaxRetries = 1;
        private final int tlsHandshakeRetryDelay = 1;
        private final TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.SECONDS;
        private final int keyMaterialTimeout = 30;
        private final TimeUnit keyMaterialTimeoutUnit = TimeUnit.SECONDS;
        private final int vaultValiditySeconds = 30;

        public Config(Context context) {
            this.context = context;
        }

        public Config setTlsHandshakeTimeout(int timeout, TimeUnit unit) {
            this.tlsHandshakeTimeout = timeout;
            this.tlsHandshakeTimeoutUnit = unit;
            return this;
        }
    }
}
