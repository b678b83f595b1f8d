/*
 * Routes an RxJava Function to a VirtualKeyInvoker step by index. Index 0 calls
 * invokeSharedDevicePublisher, and any other value calls invokeSharedDeviceSingle. The argument is
 * cast to List in both cases, so a non-list input throws ClassCastException.
 */
package com.solraria.kaas.core.repository.data.e;

import io.reactivex.functions.Function;

import java.util.List;

public final class VirtualKeyFlatMapper implements Function {

    public final int index;
    public final VirtualKeyInvoker target;

    public VirtualKeyFlatMapper(VirtualKeyInvoker command, int i) {
        this.index = i;
        this.target = command;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.index) {
            case 0:
                return VirtualKeyInvoker.invokeSharedDevicePublisher(
                        this.target, (List) obj);
            default:
                return VirtualKeyInvoker.invokeSharedDeviceSingle(
                        this.target, (List) obj);
        }
    }
}
