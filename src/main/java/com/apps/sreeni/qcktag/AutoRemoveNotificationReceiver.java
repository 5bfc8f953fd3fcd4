/*
 * Cancels a posted notification when a broadcast arrives carrying its tag, so whoever schedules
 * that broadcast can clear the notification later without keeping a reference to it.
 */
package com.apps.sreeni.qcktag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

public class AutoRemoveNotificationReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_AUTO_CLEAR_NOTIFICATION = "com.sreeni.qcktag.clearnotification";
    public static final String INTENT_EXTRA_TAG = "INTENT_EXTRA_TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra(INTENT_EXTRA_TAG);
        if (!TextUtils.isEmpty(tag)) {
            // Notifications are keyed by tag plus id, and id 0 is fixed here, so this only removes
            // a notification posted with this tag and id 0.
            NotificationManagerCompat.from(context).cancel(tag, 0);
        }
    }
}
