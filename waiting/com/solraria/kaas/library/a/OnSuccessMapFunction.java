/*
 * Lets an InitializeSecurity instance act as an RxJava mapping step. With kind 0 the input must be
 * a SecurityController.InitResult, and with any other kind it must be an InitState. In each case
 * the input is passed with owner to the matching static handler.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.functions.Function;

public final class OnSuccessMapFunction implements Function {

    public final int kind;
    public final InitializeSecurity owner;

    public OnSuccessMapFunction(InitializeSecurity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return InitializeSecurity.onInitResult(owner, (SecurityController.InitResult) o);
            default:
                return InitializeSecurity.onInitState(owner, (InitializeSecurity.InitState) o);
        }
    }
}
