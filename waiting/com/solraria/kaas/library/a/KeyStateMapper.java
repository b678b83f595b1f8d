/*
 * An RxJava Function that converts virtual-key values through the injected VirtualKeyMapper, with
 * the selector chosen at construction deciding whether one key or a list is mapped.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;

import io.reactivex.functions.Function;

import java.util.List;

public final class KeyStateMapper implements Function {
    public final int selector;
    public final VirtualKeyMapper keyStateProvider;

    public KeyStateMapper(VirtualKeyMapper keyStateProvider, int i) {

        this.selector = i;
        this.keyStateProvider = keyStateProvider;
    }

    // The selector picks the mapping applied to the emitted value
    @Override
    public final Object apply(Object obj) {
        // Selectors 0, 1, 2 and any unlisted value all call map on a single VirtualKeyPrivate;
        // only selector 3 expects a List and calls mapList, so pairing a selector with the wrong
        // input type throws ClassCastException.
        switch (this.selector) {
            case 0:
                return this.keyStateProvider.map((VirtualKeyPrivate) obj);
            case 1:
                return this.keyStateProvider.map((VirtualKeyPrivate) obj);
            case 2:
                return this.keyStateProvider.map((VirtualKeyPrivate) obj);
            case 3:
                return this.keyStateProvider.mapList((List) obj);
            default:
                return this.keyStateProvider.map((VirtualKeyPrivate) obj);
        }
    }
}
