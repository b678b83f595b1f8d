package com.callebex.sdk.ble;

/**
 * The manager's timers: a running action that times out fails with TIME_OUT_ACTION.
 */
final class TimerHost extends TimerManager {
    final BleManager manager;

    TimerHost(BleManager manager) {
        super("BleManager");
        this.manager = manager;
    }

    @Override
    public void onTimeout(int id) {
        BleManager.getHandler(manager).post(() -> BleManager.onActionTimeout(manager));
    }
}
