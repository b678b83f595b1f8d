package com.solraria.kaas.library.a;

import io.reactivex.functions.Function;

public final class SelectVirtualKeyFunction implements Function {

    public final int kind;
    public final SelectVirtualKey owner;
    public final String keyId;

    public SelectVirtualKeyFunction(SelectVirtualKey owner, String keyId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.keyId = keyId;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return SelectVirtualKey.checkSelectionUnchecked(owner, keyId, (String) o);
            default:
                return SelectVirtualKey.lookupVirtualKeyUnchecked(owner, keyId, (Boolean) o);
        }
    }
}
