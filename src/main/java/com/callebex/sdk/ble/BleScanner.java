package com.callebex.sdk.ble;

/**
 * Scans for one box by its advertised name.
 */
interface BleScanner {
    boolean startScan(String bleName, boolean limitedScan);

    boolean stopScanning();
}
