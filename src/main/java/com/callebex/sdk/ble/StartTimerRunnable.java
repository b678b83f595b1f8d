package com.callebex.sdk.ble;

/**
 * Runnable that starts a timer using the given ID
 */
final class StartTimerRunnable implements Runnable {

    private TimerHost owner;
    private int timerId;

    public StartTimerRunnable(TimerHost owner, int id) {
        this.owner = owner;
        this.timerId = id;
    }

    @Override
    public final void run() {
        // Uses the ID given at construction and the delay the owner's manager is currently
        // configured with.
        BleManager.getTimerManager(owner.manager).startTimer(timerId, BleManager.getTimerDelay(owner.manager));
    }
}
