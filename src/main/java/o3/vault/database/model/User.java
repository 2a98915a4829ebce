/*
 * Holds the stored details of one user: card number, mobile number, IP and SSID, device serial and
 * name, and GPS coordinates kept as strings. It is Serializable, so a whole User can go into an
 * Intent or Bundle as one extra.
 */
package o3.vault.database.model;

import java.io.Serializable;

public class User implements Serializable {

    public String cardNo;
    public String mobileNo;
    public String ip;
    public String ssid;
    /**
     * wifiLock is the only numeric field and defaults to 0 until set.
     */
    public int wifiLock;
    public String serialNo;
    /**
     * FaceRecognizeActivity uses this name as the file name of the registered face, so renaming a
     * user separates them from an existing face file.
     */
    public String name;
    public String gpsLng;
    public String gpsLat;
    public String deviceName;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getWifiLock() {
        return wifiLock;
    }

    public void setWifiLock(int wifiLock) {
        this.wifiLock = wifiLock;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGpsLng() {
        return gpsLng;
    }

    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
