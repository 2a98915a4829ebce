/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves: one ranged beacon.
 */
package com.minew.beaconset;

public class MinewBeacon {
    private final String macAddress;
    private String name;
    private int rssi;

    public MinewBeacon(String macAddress) {
        this.macAddress = macAddress;
    }

    void update(String name, int rssi) {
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
