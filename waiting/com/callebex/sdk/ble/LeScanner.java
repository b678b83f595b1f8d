package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;
import no.nordicsemi.android.support.v18.scanner.u1c3;
import no.nordicsemi.android.support.v18.scanner.u269;
import no.nordicsemi.android.support.v18.scanner.u279;
import no.nordicsemi.android.support.v18.scanner.u399;

/**
 * Wrapper class for Bluetooth Low Energy scan
 */
public final class LeScanner extends u279 implements BleScanner {

    private static final String LOG_TAG = "ScanImpl";

    private final Object lock = new Object();

    /**
     * {@code true} if currently scanning for devices, {@code false} otherwise
     */
    private boolean scanning = false;

    /**
     * {@code true} if currently scanning for devices with time limit, {@code false} otherwise
     */
    private boolean limited = false;

    /**
     * {@code true} if the scan has found the device it was looking for, {@code false} otherwise
     */
    private boolean deviceFound = false;

    /**
     * The name of the device the scanner is looking for
     */
    private String target;

    /**
     * Scanner instance used to start and stop scans
     */
    private final u269 scanner;

    /**
     * Listener aware of scan events
     */
    private final ScanListener listener;

    /**
     * Timer used to limit scan time
     */
    private Timer limitTimer;

    public LeScanner(ScanListener l) {
        super();
        // Lazily create the shared scanner instance
        u269 instance = u269.b;
        if (instance == null) {
            instance = new u1c3();
            u269.b = instance;
        }
        this.scanner = instance;
        this.listener = l;
    }

    /**
     * Stop scanning for BLE devices.
     */
    private boolean stopScanInternal(boolean force, Integer errorCode) {
        // A time-limited scan ignores normal stop requests. Only the limit timer, a scan failure
        // or a found device pass force to end it.
        if (limited && !force) {
            OtaLogger.log(Log.WARN, LOG_TAG, "Can't stop scanning as scan is started with limited time");
            return false;
        } else {
            OtaLogger.log(Log.VERBOSE, LOG_TAG, "Stop scanning");
            // Cancelled here so a limit timer left from this scan cannot stop a later one.
            if (limitTimer != null) {
                limitTimer.cancel();
                limitTimer = null;
            }
            scanning = false;
            toggleScan(false, errorCode);
            return true;
        }
    }

    @Override
    public boolean stopScanning() {
        synchronized (lock) {
            if (scanning) {
                return stopScanInternal(false, null);
            } else {
                OtaLogger.log(Log.WARN, LOG_TAG, "Can't stop scanning as scan already stopped");
                return false;
            }
        }

    }

    /**
     * Ends scanning cycle
     */
    private void onCycleEnded(Integer errorCode) {
        // This branch only applies when a limited scan ends without finding its target. The error
        // code is only reported here; the unlimited branch drops it.
        if (limited && !scanning && !deviceFound) {
            OtaLogger.log(Log.DEBUG, LOG_TAG, "Limited scan cycle ended!");
            limited = false;
            if (errorCode != null) {
                listener.onLimitedCycleEndedWithError(errorCode);
            } else {
                listener.onLimitedCycleEnded();
            }
        } else if (!scanning) {
            OtaLogger.log(Log.DEBUG, LOG_TAG, "Unlimited scan cycle ended!");
            // Resetting here keeps a found device from affecting the next cycle.
            deviceFound = false;
            listener.onUnlimitedCycleEnded();
        } else {
            OtaLogger.log(Log.DEBUG, LOG_TAG, "Cycle ended but process still on!");
        }
    }

    /**
     * Starts or Stops the Bluetooth LE scanning
     *
     * @param start true to start scanning, false otherwise
     */
    private void toggleScan(boolean start, Integer errorCode) {
        OtaLogger.log(Log.INFO, LOG_TAG, (start ? "Start" : "Stop") + " scan");
        if (start) {
            scanning = true;
            u279 leScanCallback = this;

            // Low latency scan mode (2)
            new ScanSettings.u269().a = 2;
            ScanSettings scanSettings = new ScanSettings(2, 1, 1, 3, true, true, true, 10000L, 10000L, (byte) 0);

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.u131().a());

            scanner.a(filters, scanSettings, leScanCallback);
        } else {
            scanning = false;
            // Stopping always ends the cycle, so each stop produces exactly one listener callback.
            scanner.b(this);
            onCycleEnded(errorCode);
        }
    }

    @Override
    public boolean startScan(final String address, boolean limiteTime) {
        synchronized (lock) {
            // A second request while scanning is refused and keeps the first target.
            if (!scanning) {
                OtaLogger.log(Log.VERBOSE, LOG_TAG, "scan for device " + address + " with " + (limiteTime ? "limited time" : "unlimited time"));
                scanning = true;
                limited = limiteTime;
                target = address;
                deviceFound = false;
                // Start limit timer if needed
                if (limiteTime) {
                    limitTimer = new Timer();
                    limitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Skipped if the limited flag was cleared before the timer fired.
                            if (limited) {
                                OtaLogger.log(Log.DEBUG, LOG_TAG, "Timer stop for scanning");
                                stopScanInternal(true, null);
                            }
                        }
                    }, 10000L);
                }
                toggleScan(true, null);
                return true;
            } else {
                OtaLogger.log(Log.WARN, LOG_TAG, "Already scanning for device " + target);
                return false;
            }
        }
    }

    private void processResult(ScanResult result) {

        if (result == null) {
            Log.w(LOG_TAG, "processResult, cannot process null result");
            return;
        }
        u399 scanRecord = result.w;

        if (scanRecord == null) {
            Log.w(LOG_TAG, "processResult, cannot process null scan record");
            return;
        }
        String dName = scanRecord.f;

        if (dName == null) {
            Log.w(LOG_TAG, "processResult, cannot process null device name");
            return;
        }

        // Results from any other device are ignored. The match is on the advertised name and is
        // case-insensitive.
        if (target == null || !target.equalsIgnoreCase(dName)) {
            return;
        }

        byte[] scanRecordBytes = result.w.g;
        // Bytes 25 to 29 are read below, so at least 30 bytes are required.
        if (scanRecordBytes == null || scanRecordBytes.length < 30) {
            Log.w(LOG_TAG, "processResult, cannot process scan record with invalid length");
            return;
        }

        // we found the device we were looking for, stopping scan
        deviceFound = true;
        stopScanInternal(true, null);

        byte ver = scanRecordBytes[29];
        float battery;
        try {
            // The two decoded pairs are joined with a dot. For example, "3" and "65" parse as
            // 3.65.
            battery = Float.valueOf(HexCodec.toAscii(Arrays.copyOfRange(scanRecordBytes, 25, 27))
                    + "." +
                    HexCodec.toAscii(Arrays.copyOfRange(scanRecordBytes, 27, 29)));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "processResult, cannot parse battery level");
            battery = 0;
        }
        // Values above 10 and unparsable values are both reported as 0.
        if (battery > 10) {
            battery = 0;
        }
        listener.onDeviceFound(result.v, result.x, ver, battery);
    }

    /**
     * Called when the scan fails
     */
    @Override
    public void ॱ(int errorCode) {
        Log.e(LOG_TAG, "LE Scan Failed: " + errorCode);
        // Forced so that even a limited scan stops. The code reaches the listener only in the
        // limited branch.
        stopScanInternal(true, errorCode);
    }

    /**
     * Called with a single scan result
     */
    @Override
    public void ˊ(ScanResult result) {
        OtaLogger.log(Log.DEBUG, LOG_TAG, "onScanResult with single result");
        processResult(result);
    }

    /**
     * Called with a batch of scan results
     */
    @Override
    public void ˊ(List<ScanResult> results) {
        OtaLogger.log(Log.DEBUG, LOG_TAG, "onBatchScanResults with " + results.size() + " result(s)");
        for (ScanResult result : results) {
            processResult(result);
        }
    }

}
