/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves.
 */
package com.minew.beaconset;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onUpdateBluetoothState(BluetoothState bluetoothState);

    void onRangeBeacons(List<MinewBeacon> beacons);

    void onAppearBeacons(List<MinewBeacon> beacons);

    void onDisappearBeacons(List<MinewBeacon> beacons);
}
