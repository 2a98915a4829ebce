/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves: a small scanner over
 * Android's BluetoothLeScanner. As a ranging SDK does, once a second while scanning it hands the
 * listener the beacons read in that second (the last reading of each MAC), an empty list when none was.
 */
package com.minew.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MinewBeaconManager {
    private static MinewBeaconManager instance;

    private final Map<String, MinewBeacon> beacons = new LinkedHashMap<>();
    private MinewBeaconManagerListener listener;
    private BluetoothLeScanner scanner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable range = new Runnable() {
        @Override
        public void run() {
            // Only onRangeBeacons is ever called on the listener, unlike the SDK, which also
            // reports appearing and disappearing beacons.
            if (listener != null) {
                listener.onRangeBeacons(new ArrayList<>(beacons.values()));
            }
            beacons.clear();
            handler.postDelayed(this, 1000);
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = result.getDevice().getAddress();
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            beacons.put(mac, new MinewBeacon(mac, name != null ? name : mac, result.getRssi()));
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
            handler.removeCallbacks(range);
            handler.postDelayed(range, 1000);
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(callback);
            scanner = null;
        }
        handler.removeCallbacks(range);
        beacons.clear();
    }

}
