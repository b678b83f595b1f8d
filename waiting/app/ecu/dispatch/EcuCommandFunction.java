package app.ecu.dispatch;

import com.solraria.kaas.core.security.c.EcuCommandPrivate;

import io.reactivex.functions.Function;

/**
 * Maps an upstream value through one of three static mappers on EcuCommandPrivate, chosen by kind.
 */
public final class EcuCommandFunction implements Function {
    public final int kind;
    public final EcuCommandPrivate owner;

    public EcuCommandFunction(EcuCommandPrivate source, int i) {
        this.kind = i;
        this.owner = source;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 and 2 expect a Boolean, and kind 1 expects an EcuCommandPrivate. Any unknown
        // kind is treated as 2.
        switch (this.kind) {
            case 0:
                return EcuCommandPrivate.mapCheckResult(this.owner, (Boolean) obj);
            case 1:
                return EcuCommandPrivate.mapResponse(this.owner, (com.solraria.kaas.core.security.c.EcuCommandPrivate) obj);
            default:
                return EcuCommandPrivate.mapConfirmResult(this.owner, (Boolean) obj);
        }
    }
}
