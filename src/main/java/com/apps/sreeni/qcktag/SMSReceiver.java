/*
 * Turns each sender of an incoming SMS into a QckTagBean with the current time and "IN", then
 * passes it to PhoneCallReceiver.doProcess. SMS senders therefore follow the same prompt,
 * placeholder and notification rules as calls. It acts only when both the tag-SMS and auto-tag
 * preferences are on.
 */
package com.apps.sreeni.qcktag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

import java.util.GregorianCalendar;

/**
 * This class is the SMS receiver. Listens to incoming SMS and processes the sender numbers for tagging.
 *
 */
public class SMSReceiver extends BroadcastReceiver {

	private static final String TAG = "QckTag";
	final SmsManager sms = SmsManager.getDefault();

	// Listen for incoming SMS and process each sender
	@Override
	public void onReceive(Context context, Intent intent) {
        if (SharedPreferenceHelper.isTagSMS(context) &&
                SharedPreferenceHelper.isAutoTag(context)) {
            // Retrieves a map of extended data from the intent.
            final Bundle bundle = intent.getExtras();
            try {

                if (bundle != null) {

                    // "pdus" holds one byte[] per message part. If it is missing the array is
                    // null, and the resulting exception is caught below.
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");

                    // Each part is handled separately, so a multipart message from one sender
                    // calls doProcess once per part.
                    for (int i = 0; i < pdusObj.length; i++) {

                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                        Log.i(TAG, "SMS Received : senderNum: " + phoneNumber);
                        QckTagBean bean = new QckTagBean();
                        bean.setPhoneNumber(phoneNumber);
                        bean.setDate(GeneralUtil.fromCalendar(new GregorianCalendar()));
                        bean.setInOutFlag("IN");
                        PhoneCallReceiver.doProcess(context, bean);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "SMSReceiver : Exception " + e);
            }
        }

    }

}
