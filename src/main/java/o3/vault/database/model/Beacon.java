/*
 * Holds one beacon sighting, fixed at construction: the device MAC, its signal strength and a
 * timestamp, and it is Serializable through Java serialization.
 */
package o3.vault.database.model;

import java.io.Serializable;

public class Beacon implements Serializable {
    private String deviceMac;
    private Integer rssi;
    private long timestamp;

    public Beacon(String deviceMac, Integer rssi, long timestamp) {
        this.deviceMac = deviceMac;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public Integer getRssi() {return rssi;}

    /**
     * Returns the primitive timestamp boxed as a Long.
     */
    public Long getTimestamp(){
        return timestamp;
    }
}
