/*
 * Holds one daily report row per card: who it is (card name, number, department), which day, and
 * the times and totals for that day. Every value is kept as a String exactly as set, with no
 * parsing or checking.
 */
package o3.vault.database.model;

public class DailyCombineAllReport {

    /**
     * Fields are public and also have getters and setters, so reading or writing either way has
     * the same effect.
     */
    public String cardName;
    public String cardNo;
    public String department;
    public String date;
    public String day;
    public String dayType;
    /**
     * timeIn, timeOut, work, ot and timeShort are strings, so any arithmetic on them needs parsing
     * by the caller.
     */
    public String timeIn;
    public String timeOut;
    public String work;
    public String ot;
    public String timeShort;
    /**
     * reason and remarks are free text and, like every field here, start as null until set.
     */
    public String reason;
    public String remarks;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getOt() {
        return ot;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public String getTimeShort() {
        return timeShort;
    }

    public void setTimeShort(String timeShort) {
        this.timeShort = timeShort;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
