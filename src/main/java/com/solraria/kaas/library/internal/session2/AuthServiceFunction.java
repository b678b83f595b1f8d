/*
 * Binds the AuthService, SecurityController and user-authentication controller captured in
 * resendEcuMessages. The flatMap over the reloaded key can then hand each VirtualKeyPrivate to
 * invokeOpenTlsSession and subscribe the SingleSource it returns.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

/**
 * Adapter that opens a TLS session for the reloaded VirtualKeyPrivate through
 * RabbitAuthenticationController.
 */
public final class AuthServiceFunction implements Function {
    /**
     * Stored as given, 0 at the one shown construction; apply never reads it.
     */
    public final int selector;
    public final AuthService authService;
    public final SecurityController securityController;
    public final UserAuthenticationController userAuthentication;

    public AuthServiceFunction(AuthService authService, SecurityController securityController,
                               UserAuthenticationController userAuthentication, int selector) {
        this.selector = selector;
        this.authService = authService;
        this.securityController = securityController;
        this.userAuthentication = userAuthentication;
    }

    @Override
    public final Object apply(Object obj) {
        // An input that is not a VirtualKeyPrivate fails here with ClassCastException.
        return RabbitAuthenticationController.invokeOpenTlsSession(authService, securityController,
                userAuthentication, (VirtualKeyPrivate) obj);
    }
}
