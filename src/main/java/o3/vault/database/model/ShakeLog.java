/*
 * Carries one shake event: when the shake happened, which beacon was chosen and its RSSI, a server
 * status flag, a status text and a message ID, plus five numbered slots that each pair a
 * timestamp, a beacon MAC and an RSSI. Table and column name constants sit beside the fields, one
 * constant per field. Fields are public and also have getters and setters, and several accessors
 * take or return boxed types while the field is primitive, so values convert on each call. It is
 * Serializable, so a whole log can pass through Java serialization.
 */
package o3.vault.database.model;

import java.io.Serializable;

public class ShakeLog implements Serializable {

    /**
     * Each COLUMN_NAME constant pairs with the field of the same meaning below, for example
     * COLUMN_NAME_BEACONRSSI3 with beaconRSSI3 and COLUMN_NAME_BEACONCHOOSENRSSI with
     * beaconChoosenRssi.
     */
    public static final String TABLE_NAME = "AccessLog";

    public static final String COLUMN_NAME_LOGID = "LogId";

    public static final String COLUMN_NAME_SHAKEN_DATETIME = "ShakenDateTime";
    public static final String COLUMN_NAME_BEACONCHOOSEN = "BeaconChoosen";
    public static final String COLUMN_NAME_BEACONCHOOSENRSSI="BeaconChoosenRSSI";
    public static final String COLUMN_NAME_SERVERSTATUS = "ServerStatus";
    public static final String COLUMN_NAME_STATUS = "Status";

    /**
     * Five numbered slot groups: slot n uses DateTimen, BeaconMacn and BeaconRSSIn together, so
     * adding a slot needs a constant, a field and a getter and setter pair in each of the three
     * groups.
     */
    public static final String COLUMN_NAME_MSGID = "MsgId";
    public static final String COLUMN_NAME_DATETIME1 = "DateTime1";
    public static final String COLUMN_NAME_DATETIME2 = "DateTime2";
    public static final String COLUMN_NAME_DATETIME3 = "DateTime3";
    public static final String COLUMN_NAME_DATETIME4 = "DateTime4";
    public static final String COLUMN_NAME_DATETIME5 = "DateTime5";
    public static final String COLUMN_NAME_BEACONMAC1 = "BeaconMac1";
    public static final String COLUMN_NAME_BEACONMAC2 = "BeaconMac2";
    public static final String COLUMN_NAME_BEACONMAC3 = "BeaconMac3";
    public static final String COLUMN_NAME_BEACONMAC4 = "BeaconMac4";
    public static final String COLUMN_NAME_BEACONMAC5 = "BeaconMac5";
    public static final String COLUMN_NAME_BEACONRSSI1 = "BeaconRSSI1";
    public static final String COLUMN_NAME_BEACONRSSI2 = "BeaconRSSI2";
    public static final String COLUMN_NAME_BEACONRSSI3 = "BeaconRSSI3";
    public static final String COLUMN_NAME_BEACONRSSI4 = "BeaconRSSI4";
    public static final String COLUMN_NAME_BEACONRSSI5 = "BeaconRSSI5";

    /**
     * logId is a boxed Integer, so it stays null until set, unlike msgId, which is a primitive int
     * and defaults to 0.
     */
    public Integer logId;
    public long shakenDateTime;
    public String beaconChoosen;
    public Integer beaconChoosenRssi;
    /**
     * serverStatus is a primitive boolean and starts as false.
     */
    public boolean serverStatus;
    public String status;
    public int msgId;
    /**
     * Slot timestamps are primitive longs and read 0 when a slot was never filled, while slot MACs
     * and RSSIs read null in that case.
     */
    public long dateTime1;
    public long dateTime2;
    public long dateTime3;
    public long dateTime4;
    public long dateTime5;
    public String beaconMac1;
    public String beaconMac2;
    public String beaconMac3;
    public String beaconMac4;
    public String beaconMac5;
    public Integer beaconRSSI1;
    public Integer beaconRSSI2;
    public Integer beaconRSSI3;
    public Integer beaconRSSI4;
    public Integer beaconRSSI5;

    //getter and setter

    public Integer getLogId() {
        return logId;
    }

    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    /**
     * Boxes the primitive msgId, so this never returns null.
     */
    public Integer getMsgId() {
        return msgId;
    }

    /**
     * Unboxes the argument into the int field, so passing null throws NullPointerException.
     */
    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public long getDateTime1() {
        return dateTime1;
    }

    public void setDateTime1(long dateTime1) {
        this.dateTime1 = dateTime1;
    }

    public String getBeaconMac1() {
        return beaconMac1;
    }

    public void setBeaconMac1(String beaconMac1) {
        this.beaconMac1 = beaconMac1;
    }

    public Integer getBeaconRSSI1() {
        return beaconRSSI1;
    }

    public void setBeaconRSSI1(Integer beaconRSSI1) {
        this.beaconRSSI1 = beaconRSSI1;
    }

    public long getDateTime2() {
        return dateTime2;
    }

    public void setDateTime2(long dateTime2) {
        this.dateTime2 = dateTime2;
    }

    public String getBeaconMac2() {
        return beaconMac2;
    }

    public void setBeaconMac2(String beaconMac2) {
        this.beaconMac2 = beaconMac2;
    }

    public Integer getBeaconRSSI2() {
        return beaconRSSI2;
    }

    public void setBeaconRSSI2(Integer beaconRSSI2) {
        this.beaconRSSI2 = beaconRSSI2;
    }

    public long getDateTime3() {
        return dateTime3;
    }

    public void setDateTime3(long dateTime3) {
        this.dateTime3 = dateTime3;
    }

    public String getBeaconMac3() {
        return beaconMac3;
    }

    public void setBeaconMac3(String beaconMac3) {
        this.beaconMac3 = beaconMac3;
    }

    public Integer getBeaconRSSI3() {
        return beaconRSSI3;
    }

    public void setBeaconRSSI3(Integer beaconRSSI3) {
        this.beaconRSSI3 = beaconRSSI3;
    }

    public long getDateTime4() {
        return dateTime4;
    }

    public void setDateTime4(long dateTime4) {
        this.dateTime4 = dateTime4;
    }

    public String getBeaconMac4() {
        return beaconMac4;
    }

    public void setBeaconMac4(String beaconMac4) {
        this.beaconMac4 = beaconMac4;
    }

    public Integer getBeaconRSSI4() {
        return beaconRSSI4;
    }

    public void setBeaconRSSI4(Integer beaconRSSI4) {
        this.beaconRSSI4 = beaconRSSI4;
    }

    public long getDateTime5() {
        return dateTime5;
    }

    public void setDateTime5(long dateTime5) {
        this.dateTime5 = dateTime5;
    }

    public String getBeaconMac5() {
        return beaconMac5;
    }

    public void setBeaconMac5(String beaconMac5) {
        this.beaconMac5 = beaconMac5;
    }

    public Integer getBeaconRSSI5() {
        return beaconRSSI5;
    }

    public void setBeaconRSSI5(Integer beaconRSSI5) {
        this.beaconRSSI5 = beaconRSSI5;
    }

    public String getBeaconChoosen() {
        return beaconChoosen;
    }

    public void setBeaconChoosen(String beaconChoosen) {
        this.beaconChoosen = beaconChoosen;
    }

    /**
     * The accessor names spell RSSI in capitals while the field they read and write is
     * beaconChoosenRssi.
     */
    public Integer getBeaconChoosenRSSI() {
        return beaconChoosenRssi;
    }

    public void setBeaconChoosenRSSI(Integer beaconChoosenRssi) {
        this.beaconChoosenRssi = beaconChoosenRssi;
    }

    public long getShakenDateTime() {
        return shakenDateTime;
    }

    public void setShakenDateTime(long shakenDateTime) {
        this.shakenDateTime = shakenDateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Boxes the primitive flag, so a log whose status was never set returns false, not null.
     */
    public Boolean getServerStatus() {
        return serverStatus;
    }

    /**
     * Unboxing here throws NullPointerException when the argument is null.
     */
    public void setServerStatus(Boolean serverStatus) {
        this.serverStatus = serverStatus;
    }
}
