package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsDataContainer;

import io.reactivex.functions.Function;

/**
 * Four shared stateless instances, each bound to one mapping. Reuse these rather than constructing
 * new ones with raw selectors.
 */
public final class SessionResultFunction implements Function {
    public static final SessionResultFunction tlsDataParser = new SessionResultFunction(0);
    public static final SessionResultFunction authStateMapper = new SessionResultFunction(1);
    public static final SessionResultFunction sessionResultMapper = new SessionResultFunction(2);
    public static final SessionResultFunction tlsContainerMapper = new SessionResultFunction(3);
    public final int selector;

    public SessionResultFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            // Selectors 0 to 2 go through entry points that rethrow checked exceptions unchanged.
            // Any other selector wraps the bytes in a TlsDataContainer directly.
            case 0:
                return AuthServiceTlsTransport.invokeBuildSuccessResponse((byte[]) obj);
            case 1:
                return RabbitAuthenticationController.invokeToAuthenticationState((SecurityController.SessionResult) obj);
            case 2:
                return AlternativeRabbitAuthenticationController.invokeToAuthenticationState((SecurityController.SessionResult) obj);
            default:
                return new TlsDataContainer((byte[]) obj);
        }
    }
}
