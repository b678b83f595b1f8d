/*
 * Binds a use case and a key id into an RxJava Function. apply passes both, together with the
 * stream value, to one of two static lookups chosen by kind.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;

import io.reactivex.functions.Function;

public final class SelectVirtualKeyFunction implements Function {

    public final int kind;
    public final SelectVirtualKeyUseCase owner;
    public final String keyId;

    public SelectVirtualKeyFunction(SelectVirtualKeyUseCase owner, String keyId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.keyId = keyId;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return SelectVirtualKeyUseCase.checkSelectionUnchecked(owner, keyId, (String) o);
            // Every kind other than 0 lands here and expects a Boolean input, while kind 0 expects
            // a String.
            default:
                return SelectVirtualKeyUseCase.lookupVirtualKeyUnchecked(owner, keyId, (Boolean) o);
        }
    }
}
