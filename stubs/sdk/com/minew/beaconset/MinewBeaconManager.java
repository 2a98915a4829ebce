/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves: a small scanner over
 * Android's BluetoothLeScanner. Each scan result updates the beacon of that MAC and hands the
 * listener the current list.
 */
package com.minew.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MinewBeaconManager {
    private static MinewBeaconManager instance;

    private final Map<String, MinewBeacon> beacons = new LinkedHashMap<>();
    private MinewBeaconManagerListener listener;
    private BluetoothLeScanner scanner;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = result.getDevice().getAddress();
            MinewBeacon beacon = beacons.get(mac);
            if (beacon == null) {
                beacon = new MinewBeacon(mac);
                beacons.put(mac, beacon);
            }
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            beacon.update(name != null ? name : mac, result.getRssi());
            if (listener != null) {
                listener.onRangeBeacons(new ArrayList<>(beacons.values()));
            }
        }
    };

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager();
        }
        return instance;
    }

    public BluetoothState checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        return adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff;
    }

    public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(callback);
            scanner = null;
        }
        beacons.clear();
    }

}
