/*
 * Wraps one InitState so that a stream of String values can be routed to one of three static
 * InitializeSecurity steps picked by kind: 0 starts, 1 verifies, and any other value completes.
 */
package com.solraria.kaas.library.a;

import io.reactivex.functions.Function;

public final class OnSuccessFunction implements Function {

    public final int kind;

    public final InitializeSecurity.InitState initState;

    /**
     * Both branches keep the same initState, so kind affects only which step apply runs.
     */
    public OnSuccessFunction(InitializeSecurity.InitState initState, int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.initState = initState;
            return;
        }
        this.initState = initState;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return InitializeSecurity.startWithValue(initState, (String) o);
            case 1:
                return InitializeSecurity.verifyValue(initState, (String) o);
            default:
                return InitializeSecurity.completeWithValue(initState, (String) o);
        }
    }
}
