/*
 * Holds one call from the phone's call log: its number, its time as a Date, and a direction flag.
 * Each field is set and read through plain accessors and stays null until set.
 */
package com.apps.sreeni.qcktag.beans;

import java.util.Date;

/**
 * One call read from the phone's call log.
 */
public class CallLogBean {
    private String phoneNumber;
    private Date dateTime;
    private String inOutFlag;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getInOutFlag() {
        return inOutFlag;
    }

    public void setInOutFlag(String inOutFlag) {
        this.inOutFlag = inOutFlag;
    }
}
