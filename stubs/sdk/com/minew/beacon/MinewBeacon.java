/*
 * Stand-in for the beacon scan SDK (com.minew.beacon), which no registry serves: a ranged beacon whose
 * values are read by index.
 */
package com.minew.beacon;

public class MinewBeacon {
    private final com.minew.beaconset.MinewBeacon beacon;

    MinewBeacon(com.minew.beaconset.MinewBeacon beacon) {
        this.beacon = beacon;
    }

    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        switch (index) {
            case MinewBeaconValueIndex_MAC:
                return new MinewBeaconValue(beacon.getMacAddress(), 0);
            case MinewBeaconValueIndex_RSSI:
                return new MinewBeaconValue(String.valueOf(beacon.getRssi()), beacon.getRssi());
            default:
                return new MinewBeaconValue(beacon.getName(), 0);
        }
    }
}
