package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Consumer that writes into VirtualKeyCache, with the index choosing between a single save and a
 * list save.
 */
public final class VirtualKeyCacheWriter implements Consumer {

    public final int index;
    public final VirtualKeyCache target;

    public VirtualKeyCacheWriter(VirtualKeyCache virtualKeyCache, int i) {
        this.index = i;
        this.target = virtualKeyCache;
    }

    @Override
    public final void accept(Object obj) {
        // Index 1 expects a List and saves it in one call, while every other index expects one
        // VirtualKeyPrivate. A value of the wrong type throws ClassCastException.
        switch (this.index) {
            case 0:
                this.target.saveVirtualKey((VirtualKeyPrivate) obj);
                return;
            case 1:
                this.target.saveVirtualKeys((List) obj);
                return;
            default:
                this.target.saveVirtualKey((VirtualKeyPrivate) obj);
                return;
        }
    }
}
