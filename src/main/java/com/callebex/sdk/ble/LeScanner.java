package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Wrapper class for Bluetooth Low Energy scan
 */
public final class LeScanner extends ScanCallback implements BleScanner {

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
    private final BluetoothLeScannerCompat scanner;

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
        // The shared scanner instance, created on first use
        this.scanner = BluetoothLeScannerCompat.getScanner();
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
            ScanCallback leScanCallback = this;

            // Low latency scan mode (2)
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().build());

            scanner.startScan(filters, scanSettings, leScanCallback);
        } else {
            scanning = false;
            // Stopping always ends the cycle, so each stop produces exactly one listener callback.
            scanner.stopScan(this);
            onCycleEnded(errorCode);
        }
    }

    @Override
    public boolean startScan(final String bleName, boolean limitedScan) {
        synchronized (lock) {
            // A second request while scanning is refused and keeps the first target.
            if (!scanning) {
                OtaLogger.log(Log.VERBOSE, LOG_TAG, "scan for device " + bleName + " with " + (limitedScan ? "limited time" : "unlimited time"));
                scanning = true;
                limited = limitedScan;
                target = bleName;
                deviceFound = false;
                // Start limit timer if needed
                if (limitedScan) {
                    final Timer timer = new Timer();
                    limitTimer = timer;
                    limitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                // Skipped if the limited flag was cleared or this timer was replaced before it fired.
                                if (limited && limitTimer == timer) {
                                    OtaLogger.log(Log.DEBUG, LOG_TAG, "Timer stop for scanning");
                                    stopScanInternal(true, null);
                                }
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
        ScanRecord scanRecord = result.getScanRecord();

        if (scanRecord == null) {
            Log.w(LOG_TAG, "processResult, cannot process null scan record");
            return;
        }
        String dName = scanRecord.getDeviceName();

        if (dName == null) {
            Log.w(LOG_TAG, "processResult, cannot process null device name");
            return;
        }

        // Results from any other device are ignored. The match is on the advertised name and is
        // case-insensitive.
        if (target == null || !target.equalsIgnoreCase(dName)) {
            return;
        }

        byte[] scanRecordBytes = scanRecord.getBytes();
        // Bytes 25 to 29 are read below, so at least 30 bytes are required.
        if (scanRecordBytes == null || scanRecordBytes.length < 30) {
            Log.w(LOG_TAG, "processResult, cannot process scan record with invalid length");
            return;
        }

        // we found the device we were looking for, stopping scan
        synchronized (lock) {
            if (!scanning) {
                return;
            }
            deviceFound = true;
            stopScanInternal(true, null);
        }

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
        listener.onDeviceFound(result.getDevice(), result.getRssi(), ver, battery);
    }

    /**
     * Called when the scan fails
     */
    @Override
    public void onScanFailed(int errorCode) {
        Log.e(LOG_TAG, "LE Scan Failed: " + errorCode);
        // Forced so that even a limited scan stops. The code reaches the listener only in the
        // limited branch.
        synchronized (lock) {
            stopScanInternal(true, errorCode);
        }
    }

    /**
     * Called with a single scan result
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        OtaLogger.log(Log.DEBUG, LOG_TAG, "onScanResult with single result");
        processResult(result);
    }

    /**
     * Called with a batch of scan results
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        OtaLogger.log(Log.DEBUG, LOG_TAG, "onBatchScanResults with " + results.size() + " result(s)");
        for (ScanResult result : results) {
            processResult(result);
        }
    }

}
