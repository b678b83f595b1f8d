package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class managing timers
 * It can track multiple different timers using their ID
 */
abstract class TimerManager {

    /**
     * Log tag
     */
    private String logTag = "SdkBleTimer";

    /**
     * Map of stored timers
     */
    private HashMap<Integer, Timer> timers = new HashMap<>();

    /**
     * The tag replaces the default one, so every log line from this manager uses the caller's tag.
     */
    public TimerManager(String tag) {
        logTag = tag;
    }

    /**
     * Stop the timer with the given ID if found
     *
     * @param id timer ID
     */
    public final synchronized void stopTimer(int id) {
        // An ID that was never registered and an ID stored with a null timer are logged as
        // different warnings; neither changes the map.
        if (!timers.containsKey(id)) {
            OtaLogger.log(Log.WARN, logTag, "Cannot stop timer because ID#" + id + " has not been registered");
        } else if (timers.get(id) != null) {
            OtaLogger.log(Log.VERBOSE, logTag, "Stop timer with ID#" + id);
            timers.get(id).cancel();
            timers.remove(id);
        } else {
            OtaLogger.log(Log.WARN, logTag, "Cannot stop timer because ID#" + id + " is null");
        }
    }

    /**
     * Start the timer with the given ID
     *
     * @param id    timer ID
     * @param delay delay before execution
     */
    public final synchronized void startTimer(int id, int delay) {
        // A running ID is not restarted. The caller must stop it first to get a new delay.
        if (timers.containsKey(id)) {
            OtaLogger.log(Log.WARN, logTag, "Timer already started with this ID");
        } else {
            OtaLogger.log(Log.VERBOSE, logTag, "Start timer with ID#" + id);
            // Each ID gets its own Timer, so every active ID has its own background thread until
            // it is cancelled.
            final Timer timer = new Timer();
            timers.put(id, timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OtaLogger.log(Log.WARN, logTag, "Timeout reached for ID#" + id);
                    // This runs on that Timer's thread. The entry is removed only after onTimeout
                    // returns, so calling startTimer with the same ID from inside onTimeout is
                    // refused as a duplicate.
                    onTimeout(id);
                    synchronized (TimerManager.this) {
                        if (timers.get(id) == timer)
                            timers.remove(id);
                    }
                    timer.cancel();
                }
            }, delay);
        }
    }

    /**
     * Null entries are skipped. The map is cleared afterwards so every ID can be started again.
     */
    public final synchronized void stopAllTimers() {
        OtaLogger.log(Log.VERBOSE, logTag, "Stop all timers");
        for (Timer t : timers.values()) {
            if (t != null)
                t.cancel();
        }
        timers.clear();
    }

    /**
     * Callback triggered when a timer reaches its timeout
     *
     * @param id ID of timed out timer
     */
    public abstract void onTimeout(int id);

}
