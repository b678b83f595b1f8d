package app.ecu.dispatch;

import com.solraria.kaas.core.security.core.EcuMessagePrivate;
import com.solraria.kaas.core.security.c.EcuCommandPrivate;

import io.reactivex.functions.Function;

/**
 * Binds a fixed payload, then either merges it with incoming bytes (kind 0) or builds a message
 * from it.
 */
public final class EcuBytesFunction implements Function {
    public final int kind;
    public final byte[] payload;
    public final EcuCommandPrivate owner;

    public EcuBytesFunction(EcuCommandPrivate source, byte[] payload, int i) {
        this.kind = i;
        this.owner = source;
        // Stores the reference, not a copy, so both branches read the array as it is when apply
        // runs.
        this.payload = payload;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return EcuCommandPrivate.combinePayloads(this.owner, this.payload, (byte[]) obj);
            default:
                return EcuCommandPrivate.buildMessage(this.owner, this.payload, (EcuMessagePrivate) obj);
        }
    }
}
