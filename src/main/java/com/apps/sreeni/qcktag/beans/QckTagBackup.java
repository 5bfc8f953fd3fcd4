/*
 * Plain holder that pairs a list of QckTagBean records with one QckTagPreferences snapshot, so
 * both travel together as a single backup object.
 */
package com.apps.sreeni.qcktag.beans;

import java.util.List;

public class QckTagBackup {
    private List<QckTagBean> beans;
    private QckTagPreferences preferences;

    public List<QckTagBean> getBeans() {
        return beans;
    }

    public void setBeans(List<QckTagBean> beans) {
        this.beans = beans;
    }

    public QckTagPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(QckTagPreferences preferences) {
        this.preferences = preferences;
    }
}
