/*
 * Acts as the side-effect end of RxJava subscriptions. Each accept passes the stored controller
 * and the cast value to a static handler and returns nothing, so any result lives in the handler's
 * effects.
 */
package app.ecu.dispatch;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.core.SecurityUpdate;
import com.solraria.kaas.core.security.c.SecurityControllerImpl;

import io.reactivex.functions.Consumer;

/**
 * Routes one RxJava consumer slot to one of three static handlers on SecurityControllerImpl, chosen by
 * kind.
 */
public final class EcuCommandConsumer implements Consumer {
    /**
     * 0 selects the security-update handler, 1 the authentication-state handler, and any other
     * value the key-material response handler.
     */
    public final int kind;
    public final SecurityControllerImpl owner;

    public EcuCommandConsumer(SecurityControllerImpl source, int i) {
        this.kind = i;
        this.owner = source;
    }

    @Override
    public final void accept(Object obj) {
        // The cast runs before the call, so a value of the wrong type throws ClassCastException
        // without reaching any handler.
        switch (this.kind) {
            case 0:
                SecurityControllerImpl.onSecurityUpdate(this.owner, (SecurityUpdate) obj);
                return;
            case 1:
                SecurityControllerImpl.onAuthenticationState(this.owner, (DesfireAuthenticationState) obj);
                return;
            default:
                SecurityControllerImpl.onResponse(this.owner, (com.solraria.kaas.core.security.c.KeyMaterial) obj);
                return;
        }
    }
}
