package app.ecu.dispatch;

import com.solraria.kaas.core.security.c.SecurityControllerImpl;

import io.reactivex.functions.Function;

/**
 * Maps an upstream value through one of three static mappers on SecurityControllerImpl, chosen by kind.
 */
public final class EcuCommandFunction implements Function {
    public final int kind;
    public final SecurityControllerImpl owner;

    public EcuCommandFunction(SecurityControllerImpl source, int i) {
        this.kind = i;
        this.owner = source;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 and 2 expect a Boolean, and kind 1 expects an SecurityControllerImpl. Any unknown
        // kind is treated as 2.
        switch (this.kind) {
            case 0:
                return SecurityControllerImpl.mapCheckResult(this.owner, (Boolean) obj);
            case 1:
                return SecurityControllerImpl.mapResponse(this.owner, (com.solraria.kaas.core.security.c.KeyMaterial) obj);
            default:
                return SecurityControllerImpl.mapConfirmResult(this.owner, (Boolean) obj);
        }
    }
}
