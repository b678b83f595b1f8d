/*
 * Wraps two static SecurityControllerImpl builders as one RxJava Function, pairing a byte payload
 * captured here with the upstream value.
 */
package app.ecu.dispatch;

import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.core.security.c.SecurityControllerImpl;

import io.reactivex.functions.Function;

public final class EcuBytesFunction implements Function {
    public final int kind;
    public final byte[] payload;
    public final SecurityControllerImpl owner;

    public EcuBytesFunction(SecurityControllerImpl source, byte[] payload, int i) {
        this.kind = i;
        this.owner = source;
        this.payload = payload;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 expects a byte[] and calls combinePayloads. Any other kind expects a
        // TlsStatusMessage and calls buildMessage, so the upstream type must match the kind chosen
        // at construction.
        switch (this.kind) {
            case 0:
                return SecurityControllerImpl.combinePayloads(this.owner, this.payload, (byte[]) obj);
            default:
                return SecurityControllerImpl.buildMessage(this.owner, this.payload, (TlsStatusMessage) obj);
        }
    }
}
