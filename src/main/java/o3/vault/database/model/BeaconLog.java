/*
 * Holds one beacon log row: the beacon's MAC, its RSSI and a time. BeaconSearchActivity sets the
 * time in epoch milliseconds and leaves logId at its default of 0.
 */
package o3.vault.database.model;

public class BeaconLog {

    public int logId;
    public String mac;
    public int rssi;
    public long dateTime;

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
