/*
 * Adapts three use case calls to one RxJava Function. Each constructor fixes a kind code and
 * stores its target. apply switches on that code, casts the target and the incoming value, and
 * hands both to a matching static method.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;
import android.util.Pair;

import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;

import io.reactivex.functions.Function;

public final class DispatchFunction2 implements Function {

    /**
     * Only the constructors set this, to 2, 3 or 5, so the constructor picked by argument type
     * decides which arm apply takes.
     */
    public final int kind;
    public final Object target;

    /**
     * Only the arm whose target is in the build is here (2, 3, 5). Arms 0, 1, 4, 6 and 7 (security init,
     * authentication error, safe disconnect, key refresh and validation) wait with their
     * use cases.
     */
    public DispatchFunction2(VirtualKeyPrivate safeDisconnect) {
        this.kind = 2;
        this.target = safeDisconnect;
    }

    public DispatchFunction2(OpenSessionUseCase openSession) {
        this.kind = 5;
        this.target = openSession;
    }

    public DispatchFunction2(CloseSessionUseCase evictCachesAndReset) {
        this.kind = 3;
        this.target = evictCachesAndReset;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 2:
                // The value given to apply must be a Boolean here and in case 3, and a Pair in
                // case 5. Any other type fails with ClassCastException before the static method
                // runs.
                return SignatureVerifier.callCheckSignature((VirtualKeyPrivate) target, (Boolean) o);
            case 3:
                return CloseSessionUseCase.evictCachesAndResetSafe((CloseSessionUseCase) target, (Boolean) o);
            case 5:
                return OpenSessionUseCase.configureSessionUnchecked((OpenSessionUseCase) target, (Pair) o);
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
