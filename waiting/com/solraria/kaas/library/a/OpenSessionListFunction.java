/*
 * Captures a list at construction so a later stream value can be paired with it. Kind 0 merges it
 * with an incoming List, and any other kind matches an incoming VirtualKeyPrivate against it.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.functions.Function;

import java.util.List;

public final class OpenSessionListFunction implements Function {

    public final int kind;
    /**
     * Kept as given, and apply passes this same list on every call.
     */
    public final List list;

    public OpenSessionListFunction(List list, int kind) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return SyncVirtualKeys.mergeKeys(list, (List) o);
            default:
                return SyncVirtualKeys.matchKey(list, (VirtualKeyPrivate) o);
        }
    }
}
