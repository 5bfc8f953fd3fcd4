/*
 * Follows call broadcasts to track one outgoing and one incoming call through shared preferences,
 * shows a caller-id overlay service for numbers that already have a tag, and offers tagging when a
 * call ends. The outgoing number and start time are stored on ACTION_NEW_OUTGOING_CALL and the
 * incoming ones on RINGING. OFFHOOK and IDLE read those stored values back, and IDLE resets the
 * indicators and hands a QckTagBean to doProcess. doProcess, which SMSReceiver also calls, checks
 * the number's DB code and the user's preferences, may store a "-DEF-" placeholder tag, and then
 * posts a notification or starts TagPopupActivity.
 */
package com.apps.sreeni.qcktag;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.ContactsUtil;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class is the phone call change receiver. Listens to the phone changes and decides to display/hide tag dialog.
 *
 */
public class PhoneCallReceiver extends BroadcastReceiver {

	private static final String TAG = "QckTag";

	// Listen for any phone state or out going call and start service
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, intent.getAction());
        GeneralUtil.dumpIntent(intent);
		// This broadcast comes before the dial; the dialled number is kept so that the later IDLE
		// and OFFHOOK states, which do not carry it, can read it back.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Calendar now = new GregorianCalendar();
            SharedPreferenceHelper.setOutgoingDetails(context, phoneNumber, GeneralUtil.fromCalendar(now));
			Log.d(TAG,
                  "Outgoing call started. Setting outgoing flag and saving phone number.");

		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED
				.equals(intent.getAction())) {
			String state = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				String incomingNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // The overlay is started on ringing, before the incoming details are stored, using
                // the number straight from the broadcast.
                checkAndStartCallerIdService(context, incomingNumber);
                Calendar now = new GregorianCalendar();
                SharedPreferenceHelper.setIncomingDetails(context, incomingNumber, GeneralUtil.fromCalendar(now));
                Log.d(TAG,
                      "Incoming call started. Setting incoming flag and saving phone number.");

			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Every IDLE first removes any caller-id overlay, whatever kind of call just
                // ended.
                stopCallerIdService(context);

                // The outgoing and incoming checks are independent, so both can run on one IDLE.
                // Each indicator is reset before its bean is processed.
                if (SharedPreferenceHelper.isOutgoingInProgress(context)) {
                    SharedPreferenceHelper.setOutgoingInd(context, false);
                    Log.d(TAG,
                          "Outgoing call ended. Attempting to start popup activity.");
                    QckTagBean bean = new QckTagBean();
                    bean.setPhoneNumber(SharedPreferenceHelper.getOutgoingNumber(context));
                    // Both branches take the call time from getCallTime, the value saved by
                    // setOutgoingDetails or setIncomingDetails when the call began.
                    bean.setDate(SharedPreferenceHelper.getCallTime(context));
                    bean.setInOutFlag("OUT");
                    doProcess(context, bean);
                }
                if (SharedPreferenceHelper.isIncomingInProgress(context)) {
					SharedPreferenceHelper.setIncomingInd(context, false);
					Log.d(TAG,
                          "Incoming call ended. Attempting to start popup activity.");
					QckTagBean bean = new QckTagBean();
					bean.setPhoneNumber(SharedPreferenceHelper.getIncomingNumber(context));
					bean.setInOutFlag("IN");
                    bean.setDate(SharedPreferenceHelper.getCallTime(context));
                    // The incoming number can be missing or empty, for example for a withheld
                    // caller; in that case no prompt is made. The outgoing branch does no such
                    // check.
                    if (bean.getPhoneNumber() != null
                            && !TextUtils.isEmpty(bean.getPhoneNumber())) {
                        doProcess(context, bean);
                    }
				}
                // On pick up caller id
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				// When an outgoing call is answered the overlay is shown and removed 5000 ms
				// later. When an incoming call is picked up, the overlay started on ringing is
				// removed.
				if (SharedPreferenceHelper.isOutgoingInProgress(context)) {
                    checkAndStartCallerIdService(context, SharedPreferenceHelper.getOutgoingNumber(context));
                    // For outgoing calls, remove view after 5 seconds
                    stopServiceAfterDelay(context, 5000);
                }
				if (SharedPreferenceHelper.isIncomingInProgress(context)) {
                    stopCallerIdService(context);
                }
            }
		}
	}

    /**
     * new Handler() binds to the looper of the thread running onReceive. The runnable then stops
     * the service after the given delay, provided the process is still alive.
     */
    private void stopServiceAfterDelay(final Context context, int mills) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCallerIdService(context);
            }
        }, mills);
    }

    /**
     * The service starts only if canDrawOverlays allows it and the inexact lookup finds a
     * non-empty tag for the number. The tag is passed to the service under "INTENT_EXTRA_TAG".
     */
    private void checkAndStartCallerIdService(Context context, String phoneNumber) {
        if (canDrawOverlays(context)) {
            String tag = ContactsUtil.getTagForPhoneNumberInexact(context, phoneNumber);
            if (tag != null && !"".equals(tag)) {
                Log.d(TAG,
                      "Phone number is existing tag. Attempting to start caller id service");
                Intent pickupIntent = new Intent(context, CallerIDTagService.class);
                pickupIntent.putExtra("INTENT_EXTRA_TAG", tag);
                context.startService(pickupIntent);
            }
        }
    }

	/**
	 * True only when the show-caller-id preference is on and either the device runs below API 23
	 * (Marshmallow) or the user has granted overlay permission. Example: preference on, API 22,
	 * gives true without querying Settings.
	 */
	private boolean canDrawOverlays(Context context) {
        return (SharedPreferenceHelper.isShowCallerId(context) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)));
	}

    /**
     * Guarded only by the preference, not by overlay permission; stopService on a service that is
     * not running just returns false.
     */
    private void stopCallerIdService(Context context) {
        if (SharedPreferenceHelper.isShowCallerId(context)) {
            Log.d(TAG, "Attempting to stop caller id service");

            Intent pickupIntent = new Intent(context, CallerIDTagService.class);
            context.stopService(pickupIntent);
        }
    }


	/**
	 * Builds the tagging prompt for one call or SMS bean. It can also store a placeholder tag, and
	 * it either posts a notification with extra actions or opens TagPopupActivity directly. It is
	 * static so SMSReceiver can call it without an instance.
	 */
	public static void doProcess(Context context, QckTagBean bean) {

		String phoneNumber = bean.getPhoneNumber();
		String inOutFlag = bean.getInOutFlag();

		// Check to see if the number exists in the DB
		int existingTagCode = ContactsUtil
				.isExistingTag(context, phoneNumber);

		boolean isExistingContact = ContactsUtil.contactExists(
				context, phoneNumber);

        // If unknown number settings for contact and is a contact or feature not set, do not show popup
        // Or if the number already has a real tag or is ignored, do not show popup
		if (  (SharedPreferenceHelper.isUnknownNumbersOnly(context) && 
            (!SharedPreferenceHelper.isUnknownNumbersOnly(context) || isExistingContact)) 
            || (existingTagCode != ContactsUtil.NOT_IN_DB && existingTagCode != ContactsUtil.IN_DB_DEFAULT_TAG)
            || existingTagCode == ContactsUtil.IN_DB_IGNORE) {
            // The first clause reduces to: unknown-numbers-only is on and the number is already a
            // contact. The prompt is also skipped when the DB code is anything but NOT_IN_DB or
            // IN_DB_DEFAULT_TAG, or is IN_DB_IGNORE. So only numbers that are absent from the DB
            // or hold just the default tag reach the else branch.
            Log.d(TAG, "Call ended. Not showing dialog.");
        } else {

			// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
			// makes the popup the only activity in its task.
			Intent myPopupIntent = new Intent(context, TagPopupActivity.class);
            myPopupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                           | Intent.FLAG_ACTIVITY_NEW_TASK);
            myPopupIntent.putExtra("INTENT_EXTRA_PHONE_NUMBER",
                    phoneNumber);
            myPopupIntent.putExtra("INTENT_EXTRA_INOUT_FLAG",
                    inOutFlag);
            myPopupIntent.putExtra("INTENT_EXTRA_INOUT_CALL_TIME", bean.getDate());
            boolean tagsaved = false;

            // With tag-all on, a number new to the DB gets a "-DEF-" row at once if the pro app is
            // installed or fewer than 6 tags exist. Example: with 5 stored tags it saves (5 < 6);
            // with 6 it shows the limit toast and marks the tag as not existing.
            if (existingTagCode == ContactsUtil.NOT_IN_DB && SharedPreferenceHelper.isTagAll(context)) {
				if     (GeneralUtil.isProInstalled(context)
						|| DBUtil.getNumberOfTags(context) < 6) {
                    if (DBUtil.saveTagToDB(context, "-DEF-",
                            phoneNumber, inOutFlag, bean.getDate()) != -1L) {
                        // tagsaved turns true only when the insert succeeded, but IS_EXISTING_TAG
                        // below is set to true either way.
                        tagsaved = true;
					}
					myPopupIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG",
                            true);
				} else {
					myPopupIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG",
                            false);
					Toast.makeText(context, context.getString(R.string.free_limit_reached), Toast.LENGTH_SHORT).show();
                }
                // Number in DB but only default tag, we are not set to Tag All
            } else if (existingTagCode == ContactsUtil.IN_DB_DEFAULT_TAG) {
				myPopupIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG",
                        true);
                // A stored default tag counts as saved, so the notification will offer a delete
                // action for it.
                tagsaved = true;

			} else {
				// Reached when the number is not in the DB and tag-all is off; nothing has been
				// stored for it yet.
				myPopupIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG",
                        false);
			}
			// The encoded number as data makes each number's intent distinct for PendingIntent
			// matching, which compares data but not extras.
			Uri data = Uri.withAppendedPath(Uri.EMPTY, Uri.encode(phoneNumber));
			myPopupIntent.setData(data);

            // A notification requires both notification and auto-tag to be on; otherwise auto-tag
            // alone opens the popup at once. With auto-tag off nothing is shown, though a "-DEF-"
            // row may already have been saved above.
            if (SharedPreferenceHelper.isNotification(context) && SharedPreferenceHelper.isAutoTag(context)) {
                Log.d(TAG, "Adding Notification.");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context);

                builder.setSmallIcon(R.drawable.ic_action_labels);
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_action_labels));

                builder.setContentTitle("Qcktag " + phoneNumber);
                builder.setContentText(context.getString(R.string.messgae_touch_to_tag));

                // FLAG_ONE_SHOT lets the content intent fire only once; the same PendingIntent is
                // reused for the Wear voice reply action. FLAG_UPDATE_CURRENT gives a number's
                // untapped PendingIntent the extras of its latest call.
                PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, myPopupIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(notifyIntent);
                builder.setAutoCancel(true);

                // The voice reply is collected under the key "extra_voice_reply" and delivered
                // with the same popup intent, so TagPopupActivity receives the Wear input.
                if (SharedPreferenceHelper.isWearEnabled(context)) {
                    String replyLabel = context.getString(R.string.messgae_voice_tag);
                    RemoteInput remoteInput = new RemoteInput.Builder(
                            "extra_voice_reply").setLabel(replyLabel).build();
                    NotificationCompat.Action action =
                            new NotificationCompat.Action.Builder(
                                    R.drawable.ic_action_labels,
                                    "Qcktag", notifyIntent)
                                    .addRemoteInput(remoteInput)
                                    .build();
                    builder.extend(new NotificationCompat.WearableExtender().addAction(action));
                }

                addOtherButtons(context, builder, tagsaved, phoneNumber, inOutFlag, bean.getDate());

                Notification notification = builder.build();

                /* Send the notification. */
                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // The number is the notification tag and the id is always 0, so a new prompt for
                // the same number replaces the earlier one. The same number is passed to
                // setAutoRemoveNotification.
                notificationManager.notify(phoneNumber, 0, notification);

                setAutoRemoveNotification(context, phoneNumber);

            } else if (SharedPreferenceHelper.isAutoTag(context)) {

                Log.d(TAG, "Adding Popup Dialog.");
                // Used when notifications are off; the popup opens on top of whatever is on
                // screen.
                context.startActivity(myPopupIntent);
            }
        }
    }

    /**
     * Sets an alarm that broadcasts to AutoRemoveNotificationReceiver after the preferred number
     * of minutes; a value of 0 or less sets no alarm. Example: 15 minutes gives elapsedRealtime()
     * + 900000 ms. ELAPSED_REALTIME does not wake the device, and the int product stays exact up
     * to 35791 minutes.
     */
    private static void setAutoRemoveNotification(Context context, String tag) {
        int notifyMinutes = SharedPreferenceHelper.getAutoRemoveNotifyTime(context);
        if (notifyMinutes > 0) {
            // The number's own data URI gives each number its own PendingIntent and alarm; the
            // receiver is named, as its filter matches no data.
            Intent notifyIntent = new Intent(AutoRemoveNotificationReceiver.INTENT_ACTION_AUTO_CLEAR_NOTIFICATION,
                    Uri.withAppendedPath(Uri.EMPTY, Uri.encode(tag)), context, AutoRemoveNotificationReceiver.class);
            notifyIntent.putExtra("INTENT_EXTRA_TAG", tag);
            PendingIntent pendingNotificationintent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
                         SystemClock.elapsedRealtime() +
                         notifyMinutes * 60 * 1000,
                         pendingNotificationintent);
        }
    }

    /**
     * Strips every non-digit and parses the rest, so "12-34" gives 1234. An empty result or a
     * value past Integer.MAX_VALUE throws and falls back to the clock; the cast applies before the
     * division, so the millisecond time is cut to int and then divided by 100.
     */
    private int getNotifyId(String phoneNumber) {
        int id;
        try {
            String tmp = phoneNumber.replaceAll("[^\\d]", "");
            id = Integer.valueOf(tmp);
        } catch (Exception e) {
            id = (int) System.currentTimeMillis() / 100;
        }
        return id;
    }


    /**
     * Adds up to three actions: Delete only when a tag row exists, Ignore always, and Launch
     * always. The suffixes "D" and "I" on the data keep the first two PendingIntents apart from
     * each other and from the content intent. FLAG_CANCEL_CURRENT replaces any older match so its
     * extras are current.
     */
    private static void addOtherButtons(Context context, NotificationCompat.Builder builder,
                                 boolean tagsaved, String phoneNumber, String inOutFlag, String callTime) {
        // Allow delete on existing tags / auto tag all
        if (tagsaved) {
            Intent deleteIntent = new Intent(context, TagPopupActivity.class);
            deleteIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                      | Intent.FLAG_ACTIVITY_NEW_TASK);
            deleteIntent.putExtra("INTENT_EXTRA_PHONE_NUMBER", phoneNumber);
            deleteIntent.putExtra("INTENT_EXTRA_ACTION", "DELETE");
            Uri deletedata = Uri.withAppendedPath(Uri.EMPTY,
                    Uri.encode(phoneNumber + "D"));
            deleteIntent.setData(deletedata);
            PendingIntent deleteNotifyIntent = PendingIntent.getActivity(
                    context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.ic_backspace_white_24dp, context.getString(R.string.notif_action_delete), deleteNotifyIntent);
        }
        // Always allow ignore
        Intent ignoreIntent = new Intent(context, TagPopupActivity.class);
        ignoreIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                  | Intent.FLAG_ACTIVITY_NEW_TASK);
        ignoreIntent
                .putExtra("INTENT_EXTRA_PHONE_NUMBER", phoneNumber);
        ignoreIntent.putExtra("INTENT_EXTRA_INOUT_FLAG", inOutFlag);
        ignoreIntent.putExtra("INTENT_EXTRA_INOUT_CALL_TIME", callTime);
        ignoreIntent.putExtra("INTENT_EXTRA_ACTION", "IGNORE");
        // The Ignore intent passes the same existing-tag state that decided whether Delete was
        // shown.
        if (tagsaved) {
            ignoreIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG", true);
        } else {
            ignoreIntent.putExtra("INTENT_EXTRA_IS_EXISTING_TAG", false);
        }
        Uri ignoredata = Uri.withAppendedPath(Uri.EMPTY,
                Uri.encode(phoneNumber + "I"));
        ignoreIntent.setData(ignoredata);
        PendingIntent ignoreNotifyIntent = PendingIntent.getActivity(context,
                0, ignoreIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_highlight_remove_white_24dp, context.getString(R.string.notif_action_ignore), ignoreNotifyIntent);

        // Add launch button to notification
        Intent launchIntent = new Intent(context, QckTagUIActivity.class);
        launchIntent.putExtra("INTENT_EXTRA_PHONE_NUMBER", phoneNumber);
        launchIntent.putExtra("INTENT_EXTRA_ACTION", "DELETE");
        Uri launchData = Uri.withAppendedPath(Uri.EMPTY,
                Uri.encode(phoneNumber));
        launchIntent.setData(launchData);
        PendingIntent launchNotifyIntent = PendingIntent.getActivity(context,
                0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_launch_white_24dp, context.getString(R.string.notif_action_launch), launchNotifyIntent);
    }


    // Background task that does no work
    private class ProcessTask extends AsyncTask<QckTagBean, Integer, Void> {


        @Override
        protected Void doInBackground(QckTagBean... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

}
