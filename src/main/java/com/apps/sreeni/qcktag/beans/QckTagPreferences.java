/*
 * Mutable settings record with one private field per option and a getter/setter pair for each.
 * Nothing is validated and no defaults are set beyond Java's own, so a new instance reports every
 * boolean as false and both position strings and the date as null.
 */
package com.apps.sreeni.qcktag.beans;

public class QckTagPreferences {
    /**
     * Held as a String, so no date format is checked here; whatever text a caller stores is
     * returned unchanged.
     */
    private String lastModDate;
    private boolean showNotifications;
    private boolean unknownOnly;
    private boolean tagAll;
    private boolean showKB;
    private boolean wearEnabled;
    private boolean enableCallerId;
    private boolean animateCallerID;
    /**
     * Position and gravity are free-form strings; any value, including null, is accepted and
     * nothing here checks it against a known set.
     */
    private String callerIdPosition;
    private String callerIdGravity;
    /**
     * Unlike most other fields, this one has no key named after it among the SHARED_PREF_NAME_*
     * constants in QckTagConstants.
     */
    private boolean tagSMS;

    public String getLastModDate() {
        return lastModDate;
    }

    public void setLastModDate(String lastModDate) {
        this.lastModDate = lastModDate;
    }

    public boolean isShowNotifications() {
        return showNotifications;
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    public boolean isUnknownOnly() {
        return unknownOnly;
    }

    public void setUnknownOnly(boolean unknownOnly) {
        this.unknownOnly = unknownOnly;
    }

    public boolean isTagAll() {
        return tagAll;
    }

    public void setTagAll(boolean tagAll) {
        this.tagAll = tagAll;
    }

    public boolean isShowKB() {
        return showKB;
    }

    public void setShowKB(boolean showKB) {
        this.showKB = showKB;
    }

    public boolean isWearEnabled() {
        return wearEnabled;
    }

    public void setWearEnabled(boolean wearEnabled) {
        this.wearEnabled = wearEnabled;
    }

    public boolean isEnableCallerId() {
        return enableCallerId;
    }

    public void setEnableCallerId(boolean enableCallerId) {
        this.enableCallerId = enableCallerId;
    }

    public boolean isAnimateCallerID() {
        return animateCallerID;
    }

    public void setAnimateCallerID(boolean animateCallerID) {
        this.animateCallerID = animateCallerID;
    }

    public String getCallerIdPosition() {
        return callerIdPosition;
    }

    public void setCallerIdPosition(String callerIdPosition) {
        this.callerIdPosition = callerIdPosition;
    }

    public String getCallerIdGravity() {
        return callerIdGravity;
    }

    public void setCallerIdGravity(String callerIdGravity) {
        this.callerIdGravity = callerIdGravity;
    }

    public boolean isTagSMS() {
        return tagSMS;
    }

    public void setTagSMS(boolean tagSMS) {
        this.tagSMS = tagSMS;
    }
}
