/*
 * Lets an RxJava chain pass key material to one of two static SecurityControllerImpl steps,
 * authenticate or sendAuthenticated. The communication, virtual key, payload and Single are
 * captured when the object is built. apply receives only the key material, and every other
 * argument comes from the fields.
 */
package app.ecu.dispatch;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.c.SecurityControllerImpl;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class EcuAuthFunction implements Function {
    public final DesfireCommunication communication;
    public final int kind;
    public final byte[] payload;
    public final SecurityControllerImpl owner;
    public final Single source;
    public final VirtualKeyPrivate virtualKey;

    /**
     * The parameter named source is stored as owner, and the Single parameter is what ends up in
     * the source field.
     */
    public EcuAuthFunction(SecurityControllerImpl source, DesfireCommunication desfireCommunication,
        VirtualKeyPrivate virtualKeyImpl, byte[] payload, Single single, int i) {
        this.kind = i;
        this.owner = source;
        this.communication = desfireCommunication;
        this.virtualKey = virtualKeyImpl;
        this.payload = payload;
        this.source = single;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 authenticates. Every other value, not just 1, takes the sendAuthenticated path.
        // The input must be KeyMaterial or the cast throws.
        switch (this.kind) {
            case 0:
                return SecurityControllerImpl.authenticate(this.owner, this.communication, this.virtualKey,
                    this.payload, this.source, (com.solraria.kaas.core.security.c.KeyMaterial) obj);
            default:
                return SecurityControllerImpl.sendAuthenticated(this.owner, this.communication, this.virtualKey,
                    this.payload, this.source, (com.solraria.kaas.core.security.c.KeyMaterial) obj);
        }
    }
}
