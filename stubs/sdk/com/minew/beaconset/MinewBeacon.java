/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves: one ranged beacon.
 */
package com.minew.beaconset;

public class MinewBeacon {
    private final String macAddress;
    private final String name;
    private final int rssi;

    MinewBeacon(String macAddress, String name, int rssi) {
        this.macAddress = macAddress;
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }
}
