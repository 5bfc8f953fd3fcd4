package com.apps.sreeni.qcktag.beans;

import java.io.Serializable;

/**
 * One stored row of the tag table. Serializable so it can travel in a Bundle; position is the
 * row in a list, or -1 when it has none.
 */
public class QckTagBean implements Serializable {
    private String tag;
    private String phoneNumber;
    private String inOutFlag;
    /**
     * Kept in the stored ISO 8601 text form.
     */
    private String date;
    private int position = -1;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getInOutFlag() {
        return inOutFlag;
    }

    public void setInOutFlag(String inOutFlag) {
        this.inOutFlag = inOutFlag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
