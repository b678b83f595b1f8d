package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsDataContainer;

import io.reactivex.functions.Function;

/**
 * Shared stateless instances, each bound to one mapping. Reuse these rather than constructing
 * new ones with raw selectors. The TLS data parser (AuthServiceTlsCommunication maps its writes
 * itself) and RabbitAuthenticationController's mapper (arm 1) have no arm here.
 */
public final class SessionResultFunction implements Function {
    public static final SessionResultFunction authStateMapper = new SessionResultFunction(1);
    public static final SessionResultFunction tlsContainerMapper = new SessionResultFunction(3);
    public final int selector;

    public SessionResultFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            // Selector 1 goes through an entry point that rethrows checked exceptions unchanged.
            // Any other selector wraps the bytes in a TlsDataContainer directly.
            case 1:
                return RabbitAuthenticationController.invokeToAuthenticationState((SecurityController.SessionResult) obj);
            default:
                return new TlsDataContainer((byte[]) obj);
        }
    }
}
