/*
 * Holds one service log entry: an action name, an integer status and a long time, each public and
 * with a getter and setter. Nothing here checks or converts the values.
 */
package o3.vault.database.model;

public class ServiceLog {

    public String action;
    public int status;
    public long dateTime;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
