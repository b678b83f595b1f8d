/*
 * Adapts a reactive stream value to one of two static VirtualKeyUseCase handlers, passing the use
 * case and state captured at construction, with mode deciding how the input is cast.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.functions.Function;

/**
 * Mode 0 handles an error, any other mode handles the emitted virtual key.
 */
public final class DispatchFunction implements Function {
    public final int mode;
    public final VirtualKeyUseCase useCase;
    public final VirtualKeyUseCase.State state;

    public DispatchFunction(VirtualKeyUseCase useCase, VirtualKeyUseCase.State state, int mode) {
        this.mode = mode;
        this.useCase = useCase;
        this.state = state;
    }

    @Override
    public final Object apply(Object o) {
        // Mode 0 casts the input to Throwable and any nonzero mode to VirtualKeyPrivate, so a
        // mismatched input raises ClassCastException.
        switch (mode) {
            case 0:
                return VirtualKeyUseCase.onError(useCase, state, (Throwable) o);
            default:
                return VirtualKeyUseCase.onVirtualKey(useCase, state, (VirtualKeyPrivate) o);
        }
    }
}
