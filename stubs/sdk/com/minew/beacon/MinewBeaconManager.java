/*
 * Stand-in for the beacon scan SDK (com.minew.beacon), which no registry serves: its own scanner of the
 * com.minew.beaconset stand-in, handing on its ranged beacons.
 */
package com.minew.beacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MinewBeaconManager {
    private static MinewBeaconManager instance;

    private final com.minew.beaconset.MinewBeaconManager scanner = new com.minew.beaconset.MinewBeaconManager();

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager();
        }
        return instance;
    }

    public void setDeviceManagerDelegateListener(final MinewBeaconManagerListener listener) {
        // Only ranged beacons reach the listener here; onAppearBeacons, onDisappearBeacons and
        // onUpdateState are never called, unlike the SDK, which reports those events too.
        scanner.setMinewbeaconManagerListener(new com.minew.beaconset.MinewBeaconManagerListener() {
            @Override
            public void onUpdateBluetoothState(com.minew.beaconset.BluetoothState bluetoothState) {
            }

            @Override
            public void onRangeBeacons(List<com.minew.beaconset.MinewBeacon> beacons) {
                List<MinewBeacon> ranged = new ArrayList<>();
                for (com.minew.beaconset.MinewBeacon beacon : beacons) {
                    ranged.add(new MinewBeacon(beacon));
                }
                listener.onRangeBeacons(ranged);
            }

            @Override
            public void onAppearBeacons(List<com.minew.beaconset.MinewBeacon> beacons) {
            }

            @Override
            public void onDisappearBeacons(List<com.minew.beaconset.MinewBeacon> beacons) {
            }
        });
    }

    public void startScan() {
        scanner.startScan();
    }

    public void stopScan() {
        scanner.stopScan();
    }
}
