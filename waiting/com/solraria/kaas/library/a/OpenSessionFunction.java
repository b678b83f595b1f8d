/*
 * Carries a SyncVirtualKeys owner into RxJava mapping steps. Kind 0 hands a single
 * VirtualKeyPrivate to handleKey, kind 1 hands a List to handleKeys, and any other kind hands a
 * List to storeKeys.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.functions.Function;

import java.util.List;

public final class OpenSessionFunction implements Function {

    public final int kind;
    public final SyncVirtualKeys owner;

    public OpenSessionFunction(SyncVirtualKeys owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return SyncVirtualKeys.handleKey(owner, (VirtualKeyPrivate) o);
            case 1:
                return SyncVirtualKeys.handleKeys(owner, (List) o);
            default:
                return SyncVirtualKeys.storeKeys(owner, (List) o);
        }
    }
}
