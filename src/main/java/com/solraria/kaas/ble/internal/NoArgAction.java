package com.solraria.kaas.ble.internal;

import io.reactivex.functions.Action;

/**
 * Action without captured state that forwards to the {@link KaasDeviceImpl} callback selected by {@code kind}.
 */
public final class NoArgAction implements Action {
    /**
     * Shared instances: kind 0 calls logMainCompleted, any other kind calls logMainFinalized.
     */
    public static final NoArgAction PRIMARY_ACTION = new NoArgAction(0);
    public static final NoArgAction SECONDARY_ACTION = new NoArgAction(1);

    public final int kind;

    public NoArgAction(int i) {
        this.kind = i;
    }

    @Override
    public final void run() throws Exception {
        switch (this.kind) {
            case 0:
                KaasDeviceImpl.logMainCompleted();
                return;
            default:
                KaasDeviceImpl.logMainFinalized();
        }
    }
}
