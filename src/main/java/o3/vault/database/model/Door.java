/*
 * Plain record for one door: a controller ID, tag name, description and the MAC addresses of its
 * entry and exit beacons, with table and column name constants beside them. Fields are public and
 * mutable, so they can be read or set directly as well as through the accessors.
 */
package o3.vault.database.model;

public class Door {

    /**
     * The five column constants pair one-to-one with the five fields below, in the same order.
     */
    public static final String TABLE_NAME = "DoorData";

    public static final String COLUMN_CONTROLLER_ID = "ControllerID";
    public static final String COLUMN_TAG_NAME = "TagName";
    public static final String COLUMN_DESCRIPTION = "Desc";
    public static final String COLUMN_ENTRY_BEACON_MAC = "EntryBeaconMAC";
    public static final String COLUMN_EXIT_BEACON_MAC = "ExitBeaconMAC";

    /**
     * controllerID is a primitive int, so a new Door reads 0 until set, while the string fields
     * start as null.
     */
    public int controllerID;
    public String tagName;
    public String Desc;
    public String entryBeaconMac;
    public String exitBeaconMac;


    public int getControllerID() {
        return controllerID;
    }

    public void setControllerID(int controllerID) {
        this.controllerID = controllerID;
    }

    public String getTagName(){return tagName;}

    public void setTagName(String tagName){this.tagName = tagName;}

    public String getDesc(){return Desc;}

    public void setDesc(String desc){this.Desc = desc;}

    public String getEntryBeaconMac() {
        return entryBeaconMac;
    }

    public void setEntryBeaconMac(String entryBeaconMac) {
        this.entryBeaconMac = entryBeaconMac;
    }

    public String getExitBeaconMac() {
        return exitBeaconMac;
    }

    public void setExitBeaconMac(String exitBeaconMac) {
        this.exitBeaconMac = exitBeaconMac;
    }

}
