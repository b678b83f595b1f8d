package app.ecu.dispatch;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.core.SecurityUpdate;
import com.solraria.kaas.core.security.c.EcuCommandPrivate;

import io.reactivex.functions.Consumer;

/**
 * Routes one RxJava consumer slot to one of three static handlers on EcuCommandPrivate, chosen by
 * kind.
 */
public final class EcuCommandConsumer implements Consumer {
    public final int kind;
    public final EcuCommandPrivate owner;

    public EcuCommandConsumer(EcuCommandPrivate source, int i) {
        this.kind = i;
        this.owner = source;
    }

    @Override
    public final void accept(Object obj) {
        // Any kind other than 0 or 1 falls to the response handler, and obj must match that
        // branch's cast or a ClassCastException is thrown.
        switch (this.kind) {
            case 0:
                EcuCommandPrivate.onSecurityUpdate(this.owner, (SecurityUpdate) obj);
                return;
            case 1:
                EcuCommandPrivate.onAuthenticationState(this.owner, (DesfireAuthenticationState) obj);
                return;
            default:
                EcuCommandPrivate.onResponse(this.owner, (com.solraria.kaas.core.security.c.EcuCommandPrivate) obj);
                return;
        }
    }
}
