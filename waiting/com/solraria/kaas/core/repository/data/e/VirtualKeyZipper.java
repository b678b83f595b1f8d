/*
 * Adapts a two-argument zip callback to VirtualKeyInvoker.invokeMergeNewVirtualKeys. apply
 * delegates to c, which casts both inputs to List and passes them with the target. The index has
 * no effect, because the switch has only a default branch.
 */
package com.solraria.kaas.core.repository.data.e;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class VirtualKeyZipper implements BiFunction {

    public final int index;
    public final VirtualKeyInvoker target;

    public VirtualKeyZipper(VirtualKeyInvoker command, int i) {
        this.index = i;
        this.target = command;
    }

    @Override
    public final Object apply(Object object, Object object2) {
        return c(object, object2);
    }

    public final Object c(Object object, Object object2) {
        switch (this.index) {
            default:
                return VirtualKeyInvoker.invokeMergeNewVirtualKeys(
                        this.target, (List) object, (List) object2);
        }
    }
}
