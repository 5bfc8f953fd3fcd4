/*
 * Drives the app with the phone's own broadcasts (phone-state changes, new outgoing calls and a
 * received SMS), then checks the rows saved, the notifications posted, the alarms set, the popup's
 * dialog and the caller-ID overlay. incomingCall sends RINGING then IDLE, and outgoingCall sends
 * the outgoing-call broadcast then OFFHOOK then IDLE, idling after each one so the receivers
 * finish before the next state arrives. notification(number) looks a notification up by the phone
 * number as its tag and 0 as its id. startPopup replays a notification's PendingIntent into
 * TagPopupActivity, so tapping it and its actions can be checked. setting writes the default
 * shared preferences the receivers read, so it has to run before the call it should affect.
 */
package com.apps.sreeni.qcktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.RemoteInput;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Calls and texts as the phone broadcasts them, and what the notification's actions then do.
 */
public class CallTest extends QckTagTestCase {
    /**
     * A number that no test seeds as a contact or a tag before it calls, so the app treats it as a
     * caller it has not seen.
     */
    private static final String UNKNOWN = "+12025550160";

    /**
     * The number is null for OFFHOOK and IDLE, as in incomingCall and outgoingCall, so only
     * RINGING says who is calling. Idling after the broadcast lets the receiver's work finish
     * before the caller asserts.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * The ringing number is the only one sent. Rows and notifications exist after IDLE, so the app
     * has to pair the end of the call with the number it kept from RINGING.
     */
    private void incomingCall(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * The number arrives only with ACTION_NEW_OUTGOING_CALL, so that broadcast must come before
     * OFFHOOK. The OFFHOOK and IDLE that follow carry no number, and the saved row is marked OUT.
     */
    private void outgoingCall(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        idle();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * Returns null when no notification with this tag and id 0 is showing. The tests use that null
     * to show a notification was never posted or has been cleared.
     */
    private Notification notification(String number) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(number, 0);
    }

    /**
     * A Boolean is stored as a boolean and anything else is cast to String. Numeric settings such
     * as the auto-remove minutes must therefore be passed as text like "5"; an Integer would throw
     * ClassCastException. commit writes at once, before the next broadcast reads the value.
     */
    private void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * Every view added through the window manager, in the order added. The newest overlay is read
     * from the end of this list.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Joins the action titles with single spaces and trims the last one. Three actions titled
     * Delete, Ignore and Open give "Delete Ignore Open", which lets order and presence be checked
     * in a single assert.
     */
    private static String actionTitles(Notification notification) {
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            titles.append(action.title).append(' ');
        }
        return titles.toString().trim();
    }

    /**
     * Starts the activity with the intent stored inside the PendingIntent, as a tap on the
     * notification or one of its actions would. setup runs the lifecycle up to resume, so the
     * dialog is already showing.
     */
    private TagPopupActivity startPopup(PendingIntent pendingIntent) {
        return Robolectric.buildActivity(TagPopupActivity.class, shadowOf(pendingIntent).getSavedIntent()).setup().get();
    }

    /**
     * One ringing call and one outgoing call leave two untagged rows. A row is "IN" when it came
     * from RINGING and "OUT" when it came from the outgoing broadcast.
     */
    @Test
    public void endedCallsFromUnknownNumbersAreSavedUntaggedAndNotified() {
        incomingCall(UNKNOWN);
        outgoingCall("+14155550187");

        List<QckTagBean> beans = DBUtil.getTagsFromDB(app, "#");
        assertEquals(2, beans.size());
        for (QckTagBean bean : beans) {
            assertEquals("-DEF-", bean.getTag());
            assertEquals(UNKNOWN.equals(bean.getPhoneNumber()) ? "IN" : "OUT", bean.getInOutFlag());
        }
        Notification notification = notification(UNKNOWN);
        assertNotNull(notification);
        // Delete comes first because a row was saved for this call. Its intent is the actions[0]
        // that a later test taps.
        assertEquals("Delete Ignore Open", actionTitles(notification));
        assertNotNull(notification.contentIntent);
        assertNotNull(notification("+14155550187"));

        // A second call from the same number before the notification is tapped: the tag is saved
        // with that latest call's direction.
        outgoingCall(UNKNOWN);
        // The notification was posted for the first, incoming call. An outgoing call from the same
        // number came in between, and the tagged row ends up "OUT", the direction of the latest
        // call.
        startPopup(notification(UNKNOWN).contentIntent);
        android.app.AlertDialog dialog = latestDialog();
        type(dialog, "Bank");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("OUT", DBUtil.getTagsFromDB(app, "#").stream()
                .filter(bean -> bean.getTag().equals("Bank")).findFirst().get().getInOutFlag());
    }

    /**
     * With sp_popup_vs_notification false, the end of the call starts TagPopupActivity directly.
     * The number and direction travel as extras, and no notification is posted.
     */
    @Test
    public void withNotificationsOffThePopupOpensAtOnce() {
        setting("sp_popup_vs_notification", false);
        incomingCall(UNKNOWN);

        Intent intent = nextActivity();
        assertEquals(TagPopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UNKNOWN, intent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER"));
        assertEquals("IN", intent.getStringExtra("INTENT_EXTRA_INOUT_FLAG"));
        assertNull(notification(UNKNOWN));

        ActivityController<TagPopupActivity> controller = Robolectric.buildActivity(TagPopupActivity.class, intent).setup();
        // Switching away and back keeps the one dialog.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TagPopupActivity popup = controller.get();
        android.app.AlertDialog dialog = latestDialog();
        type(dialog, "Bank");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bank", DBUtil.getTagForPhone(popup, UNKNOWN));
        // One row in total: the tag went onto the row saved at the end of the call rather than
        // into a new row.
        assertEquals(1, DBUtil.getNumberOfTags(popup));
    }

    /**
     * Six saved tags reach the free limit. A seventh call saves nothing and shows the
     * free_limit_reached toast. Once a package named GeneralUtil.PRO_PACKAGE_NAME is installed,
     * the next call is saved, giving 7.
     */
    @Test
    public void freeLimitStopsSavingUntilTheProAppIsInstalled() {
        for (int i = 0; i < 6; i++) {
            // i from 0 to 5 appends one digit to the prefix, so the numbers run from +12025550100
            // to +12025550105 and never equal UNKNOWN.
            saveTag("Tag " + i, "+1202555010" + i, "IN", null);
        }
        incomingCall(UNKNOWN);
        assertEquals(6, DBUtil.getNumberOfTags(app));
        assertEquals(app.getString(R.string.free_limit_reached), ShadowToast.getTextOfLatestToast());
        // Nothing was saved, so there is nothing to delete.
        assertEquals("Ignore Open", actionTitles(notification(UNKNOWN)));

        // Tagging from the notification is refused the same way.
        startPopup(notification(UNKNOWN).contentIntent);
        // The popup still opens under the limit, but OK leaves the count at 6.
        android.app.AlertDialog dialog = latestDialog();
        type(dialog, "Seventh");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, DBUtil.getNumberOfTags(app));

        PackageInfo pro = new PackageInfo();
        pro.packageName = GeneralUtil.PRO_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(pro);
        incomingCall("+14155550187");
        assertEquals(7, DBUtil.getNumberOfTags(app));
    }

    @Test
    public void contactsTaggedAndIgnoredNumbersAreLeftAlone() {
        // The contact is stored formatted, yet the later call from +12025550115 is treated as that
        // contact and gets no notification.
        PhoneProvider.contacts.add("(202) 555-0115");
        saveTag("Taxi", "+12025550199", "IN", null);
        saveTag("-IGN-", "+16465550142", "IN", null);

        incomingCall("+12025550115");
        incomingCall("+12025550199");
        incomingCall("+16465550142");
        assertNull(notification("+12025550115"));
        assertNull(notification("+12025550199"));
        assertNull(notification("+16465550142"));
        // Only the two seeded rows remain. None of the three calls added a row: not the contact,
        // not the tagged number and not the ignored one.
        assertEquals(2, DBUtil.getTagsFromDB(app, "#").size());

        // Not only unknown numbers: the contact is tagged too.
        setting("sp_only_unknown_numbers", false);
        // With sp_only_unknown_numbers false, the same contact's call now gets a notification and
        // one new untagged row.
        incomingCall("+12025550115");
        assertNotNull(notification("+12025550115"));

        // A number that is stored untagged is asked again, with no second row.
        incomingCall("+12025550115");
        // Still three rows after the second call. The untagged row is reused, and Delete is
        // offered because a row exists.
        assertEquals(3, DBUtil.getTagsFromDB(app, "#").size());
        assertEquals("Delete Ignore Open", actionTitles(notification("+12025550115")));
    }

    @Test
    public void withTagAllOffNoUntaggedRowIsKept() {
        // With sp_tag_all false, no untagged row is written. getTagsFromDB then returns null
        // rather than an empty list, and the notification lacks Delete.
        setting("sp_tag_all", false);
        incomingCall(UNKNOWN);
        assertNull(DBUtil.getTagsFromDB(app, "#"));
        assertEquals("Ignore Open", actionTitles(notification(UNKNOWN)));
    }

    @Test
    public void notificationActionsTagDeleteIgnoreAndVoiceReplyEachClearTheNotification() {
        // Four calls give four notifications to handle one by one. sp_wear_notifications is
        // switched on only before the fourth, which is the one whose watch actions are read.
        incomingCall("+12025550101");
        incomingCall("+12025550102");
        incomingCall("+12025550103");
        setting("sp_wear_notifications", true);
        incomingCall("+12025550104");

        // Tag: the popup asks for the text.
        startPopup(notification("+12025550101").contentIntent);
        android.app.AlertDialog dialog = latestDialog();
        type(dialog, "Plumber");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Plumber", DBUtil.getTagForPhone(app, "+12025550101"));
        assertNull(notification("+12025550101"));

        // Delete.
        startPopup(notification("+12025550102").actions[0].actionIntent);
        assertNull(DBUtil.getTagsFromDB(app, "#").stream()
                .filter(bean -> bean.getPhoneNumber().equals("+12025550102")).findFirst().orElse(null));
        assertNull(notification("+12025550102"));

        // Ignore.
        startPopup(notification("+12025550103").actions[1].actionIntent);
        assertEquals("+12025550103", DBUtil.getIgnoreList(app).get(0).getPhoneNumber());
        assertNull(notification("+12025550103"));

        // A voice reply from a watch is saved without the popup.
        Notification.Action watchAction =
                new Notification.WearableExtender(notification("+12025550104")).getActions().get(0);
        // A copy of the watch action's intent gets the spoken text as a RemoteInput result under
        // "extra_voice_reply", as a watch would add it. Starting the activity with it saves
        // "Courier" without showing a dialog.
        Intent reply = new Intent(shadowOf(watchAction.actionIntent).getSavedIntent());
        Bundle results = new Bundle();
        results.putCharSequence("extra_voice_reply", "Courier");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("extra_voice_reply").build()},
                reply, results);
        Robolectric.buildActivity(TagPopupActivity.class, reply).setup();
        assertEquals("Courier", DBUtil.getTagForPhone(app, "+12025550104"));
        assertNull(notification("+12025550104"));
    }

    @Test
    public void autoRemoveClearsEachNotificationWhenItsOwnAlarmFires() {
        // Auto-remove is set to 5 minutes. The first call ends at time t and the second at t plus
        // 1 minute, so each notification gets its own alarm and two are scheduled.
        setting("sp_auto_remove_notification", "5");
        incomingCall(UNKNOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        incomingCall("+12025550161");
        assertNotNull(notification(UNKNOWN));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(alarmManager).peekNextScheduledAlarm();
        // The earliest alarm belongs to the first call. It is due 5 minutes after t, and 1 minute
        // has passed, so it is about 4 minutes away, within 1000 ms.
        assertEquals(4 * 60 * 1000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 1000);
        shadowOf(alarmManager).fireAlarm(alarm);
        idle();
        assertNull(notification(UNKNOWN));
        assertNotNull(notification("+12025550161"));

        // Only the second call's alarm is left. No clock time passed after that call, so it is
        // still about 5 minutes away.
        alarm = shadowOf(alarmManager).getScheduledAlarms().get(0);
        assertEquals(5 * 60 * 1000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 1000);
        shadowOf(alarmManager).fireAlarm(alarm);
        idle();
        assertNull(notification("+12025550161"));
    }

    @Test
    public void callerIdShowsTheTagWhileATaggedNumberRingsAndGoesAtIdle() {
        // Overlay permission is granted and the number is tagged, so RINGING starts
        // CallerIDTagService with the tag.
        ShadowSettings.setCanDrawOverlays(true);
        saveTag("Taxi", "+12025550199", "IN", null);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+12025550199");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CallerIDTagService.class.getName(), start.getComponent().getClassName());
        ServiceController<CallerIDTagService> service =
                Robolectric.buildService(CallerIDTagService.class, start).create().startCommand(0, 1);
        List<View> views = overlays();
        View overlay = views.get(views.size() - 1);
        assertEquals("Taxi", ((TextView) overlay.findViewById(R.id.caller_id_tag)).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // No gravity or position was set, so these are the defaults: the top, 200 pixels in.
        assertEquals(Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(200, params.y);

        // IDLE asks the service to stop. Destroying it must remove the overlay it added.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallerIDTagService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(!overlays().contains(overlay));

        // A sticky restart after the system killed it brings no intent: the service stops itself.
        CallerIDTagService restarted = Robolectric.buildService(CallerIDTagService.class).create().get();
        // A null intent with start id 2 stands for a system restart. The service stops itself
        // instead of showing anything.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void callerIdFollowsItsSettingsAndShowsAtPickupOfAnOutgoingCall() {
        saveTag("Taxi", "+12025550199", "IN", null);
        // No overlay permission: nothing is shown.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+12025550199");
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Gravity "2" puts the overlay at the bottom, and position "40" becomes its y offset.
        setting("sp_caller_id_gravity", "2");
        setting("sp_caller_id_position", "40");
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+12025550199"));
        // For an outgoing call the service starts at OFFHOOK, that is at pickup, with the tag
        // taken from the number broadcast just before.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Taxi", start.getStringExtra(CallerIDTagService.INTENT_EXTRA_TAG));
        CallerIDTagService service = Robolectric.buildService(CallerIDTagService.class, start).create().get();
        List<View> views = overlays();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(40, params.y);

        // Removed 5 seconds after pickup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void smsFromAnUnknownNumberIsHandledAsACall() {
        // An SMS-DELIVER PDU from +31641600986.
        String hex = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        // Each pair of hex digits becomes one byte, so the byte array is half the string's length.
        // Values above 127 wrap when cast: "F0" is 240 and becomes -16.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu});
        // The "format" extra names the PDU encoding, 3gpp, for the receiver's decoding.
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();

        QckTagBean bean = DBUtil.getTagsFromDB(app, "#").get(0);
        assertEquals("+31641600986", bean.getPhoneNumber());
        assertEquals("IN", bean.getInOutFlag());
        assertNotNull(notification("+31641600986"));

        // With SMS tagging off, a text is left alone.
        setting("sp_tag_sms", false);
        // The same PDU is sent again with sp_tag_sms off, and the row count stays at 1.
        app.sendBroadcast(intent.putExtra("pdus", new Object[]{pdu}));
        idle();
        assertEquals(1, DBUtil.getTagsFromDB(app, "#").size());
    }
}
