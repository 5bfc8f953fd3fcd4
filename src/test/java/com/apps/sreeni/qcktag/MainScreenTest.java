/*
 * Seeds rows with saveTag, launches QckTagUIActivity through Robolectric and exercises the main
 * list and what it opens: renaming by tap, swipe deletion with undo, each row's overflow menu, and
 * the options menu's search, sort, remove, ignore-list and settings items, plus the rating prompt.
 * day(n) fixes each row's time, so the default newest-first order is known in advance. row and
 * rowTag inflate a fresh adapter view per position to read what a position would show.
 * chooseOverflow and enter open popup menus and preference dialogs by clicks, as a finger would.
 * Activities the screen starts are only recorded, so each is taken from the next started intent
 * and rebuilt to be checked.
 */
package com.apps.sreeni.qcktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.constants.QckTagConstants;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.FileUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;
import com.apps.sreeni.qcktag.util.apprate.AppRateConstants;
import com.apps.sreeni.qcktag.util.apprate.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The main screen, QckTagUIActivity, as the launcher starts it. This class is also the README's
 * start command.
 */
public class MainScreenTest extends QckTagTestCase {

    /**
     * Each day is at 10:00 in the same month, so a higher day is later: rows seeded on days 3, 2
     * and 1 list in that order newest first.
     */
    private static String day(int day) {
        return GeneralUtil.fromCalendar(new GregorianCalendar(2024, 0, day, 10, 0));
    }

    private QckTagUIActivity launch() {
        return Robolectric.buildActivity(QckTagUIActivity.class).setup().get();
    }

    private static ListView list(QckTagUIActivity activity) {
        return (ListView) activity.findViewById(R.id.qcktag_ui_list_view);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row on every call. The row
     * therefore shows the current data whether or not the list has laid out its children.
     */
    private static View row(ListView listView, int pos) {
        return listView.getAdapter().getView(pos, null, listView);
    }

    private static String rowTag(ListView listView, int pos) {
        return ((TextView) row(listView, pos).findViewById(R.id.list_item_tag)).getText().toString();
    }

    /**
     * The untagged "-DEF-" row is newest (day 3), then plumber (day 2), then Taxi (day 1).
     * Newest-first gives the order untagged, plumber, Taxi, and oldest-first puts Taxi on top.
     */
    private void seedThreeTags() {
        saveTag("Taxi", "+12025550199", "IN", day(1));
        saveTag("-DEF-", "+14155550187", "OUT", day(3));
        saveTag("plumber", "4960000", "MAN", day(2));
    }

    @Test
    public void launcherListsTagsWithoutIgnoredAndWelcomesOnce() {
        seedThreeTags();
        // The "-IGN-" row is newest of all, yet the list holds 3 rows, so ignored numbers are left
        // out.
        saveTag("-IGN-", "+16465550142", "IN", day(4));

        QckTagUIActivity activity = launch();
        ListView listView = list(activity);
        assertEquals(3, listView.getAdapter().getCount());
        // Newest first by default; the untagged call asks to be tagged, on its own background.
        assertEquals("Touch to tag", rowTag(listView, 0));
        View untagged = row(listView, 0).findViewById(R.id.list_item_layout);
        assertEquals(activity.getResources().getColor(R.color.list_item_background_untagged),
                ((ColorDrawable) untagged.getBackground()).getColor());
        assertEquals("plumber", rowTag(listView, 1));
        assertEquals("Taxi", rowTag(listView, 2));
        assertEquals(activity.getString(R.string.welcome_message),
                shadowOf(latestDialog()).getMessage().toString());

        // A second launch has no "temp" fragment, so the welcome dialog appears only on the first
        // launch.
        QckTagUIActivity second = launch();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("temp"));
    }

    @Test
    public void noTagsShowsTheEmptyView() {
        QckTagUIActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void tappingATagRenamesIt() {
        seedThreeTags();
        QckTagUIActivity activity = launch();
        ListView listView = list(activity);

        // Position 0 is the untagged row for +14155550187, so the new tag lands on that number.
        row(listView, 0).findViewById(R.id.list_item_tag).performClick();
        android.app.AlertDialog dialog = fragmentDialog(activity, "qcktag_popup");
        type(dialog, "Courier");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Courier", DBUtil.getTagForPhone(activity, "+14155550187"));
        assertEquals("Courier", rowTag(listView, 0));
    }

    @Test
    public void swipedRowGoesAtOnceUndoBringsItBackOtherwiseItIsDeleted() {
        seedThreeTags();
        QckTagUIActivity activity = launch();
        de.timroes.android.listview.EnhancedListView listView =
                (de.timroes.android.listview.EnhancedListView) list(activity);

        // Position 2 is Taxi. It leaves the adapter at once, while the row stays in the database
        // until undo is no longer possible.
        listView.delete(2);
        idle();
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(de.timroes.android.listview.R.id.undo).performClick();
        idle();
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Taxi", DBUtil.getTagForPhone(activity, "+12025550199"));

        listView.delete(2);
        // No undo this time. Three seconds later the deletion is final and the row is gone from
        // the database.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(2, listView.getAdapter().getCount());
        assertNull(DBUtil.getTagForPhone(activity, "+12025550199"));
    }

    /**
     * Opens the row's overflow menu and picks the item at index, as a finger would.
     */
    private static void chooseOverflow(ListView listView, int pos, int index) {
        // Uses getChildAt, the view the list actually holds, so the click reaches a real row
        // rather than a freshly inflated copy. The menu then opens in the app's latest popup
        // window.
        listView.getChildAt(pos).findViewById(R.id.list_item_overflow).performClick();
        idle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, index, index);
        idle();
    }

    /**
     * Depth first, returning the first ListView found, or null when none exists. A root that is
     * neither a ListView nor a ViewGroup would throw ClassCastException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup && findList(group.getChildAt(i)) != null) {
                return findList(group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void rowOverflowMenuCallsTextsDeletesIgnoresAndShares() {
        // Vet (day 2) sits at position 0 and Taxi (day 1) at position 1. Menu indexes 0 to 6 are
        // dial, text, delete, ignore, calendar, share and add contact.
        saveTag("Taxi", "+12025550199", "IN", day(1));
        saveTag("Vet", "555 0100", "OUT", day(2));
        QckTagUIActivity activity = launch();
        ListView listView = list(activity);

        chooseOverflow(listView, 1, 0);
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The number is URI-encoded, so "+" appears as %2B.
        assertEquals("tel:%2B12025550199", intent.getData().toString());
        chooseOverflow(listView, 1, 1);
        assertEquals("smsto:%2B12025550199", nextActivity().getData().toString());
        chooseOverflow(listView, 1, 4);
        assertEquals("Taxi", nextActivity().getStringExtra(CalendarContract.Events.TITLE));
        chooseOverflow(listView, 1, 5);
        // Share starts a chooser, so the shared text sits in the wrapped intent under
        // EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Taxi +12025550199", share.getStringExtra(Intent.EXTRA_TEXT));
        chooseOverflow(listView, 1, 6);
        intent = nextActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, intent.getAction());
        assertEquals("Taxi", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+12025550199", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Ignore, after Yes: the row leaves the list and shows in the ignore list.
        chooseOverflow(listView, 1, 3);
        // Taxi leaves the list, which leaves Vet alone at position 0 for the delete steps.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("+12025550199", DBUtil.getIgnoreList(activity).get(0).getPhoneNumber());

        // Delete: No keeps the row, Yes deletes it.
        chooseOverflow(listView, 0, 2);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Vet", DBUtil.getTagForPhone(activity, "555 0100"));
        chooseOverflow(listView, 0, 2);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(DBUtil.getTagForPhone(activity, "555 0100"));
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void searchFromTheMenuListsTagsContainingTheText() {
        seedThreeTags();
        saveTag("Taxi cab", "+16465550142", "IN", day(5));
        QckTagUIActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_search);
        android.app.AlertDialog dialog = latestDialog();
        // The query is passed on exactly as typed, in upper case. The results still hold "Taxi
        // cab" and "Taxi", so matching ignores case. The newer "Taxi cab" (day 5) comes before
        // "Taxi" (day 1).
        type(dialog, "TAXI");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextActivity();
        assertEquals("TAXI", intent.getStringExtra("query"));

        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        ListView listView = (ListView) results.findViewById(R.id.qcktag_ui_list_view);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Taxi cab", ((QckTagBean) listView.getAdapter().getItem(0)).getTag());
        assertEquals("Taxi", ((QckTagBean) listView.getAdapter().getItem(1)).getTag());
    }

    @Test
    public void sortChoiceOrdersTheListAndIsKeptAcrossLaunches() {
        seedThreeTags();
        QckTagUIActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        clickItem(fragmentDialog(activity, "sort_options"), QckTagConstants.SORT_OPTION_OLDEST_FIRST);
        // Oldest first puts Taxi, the day 1 row, on top.
        assertEquals("Taxi", rowTag(list(activity), 0));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        clickItem(fragmentDialog(activity, "sort_options"), QckTagConstants.SORT_OPTION_ALPHA);
        // A new launch, so the alphabetical choice was stored. The untagged row comes first, then
        // plumber ahead of Taxi despite the lower-case p.
        ListView listView = list(launch());
        assertEquals("Touch to tag", rowTag(listView, 0));
        assertEquals("plumber", rowTag(listView, 1));
        assertEquals("Taxi", rowTag(listView, 2));
    }

    @Test
    public void removeAllKeepsIgnoredAndRemoveUntaggedKeepsTags() {
        seedThreeTags();
        saveTag("-IGN-", "+16465550142", "IN", day(4));
        QckTagUIActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_remove_untagged);
        // Four rows were seeded. Removing the one untagged row leaves Taxi, plumber and the
        // ignored row, yet the count is 2, so getNumberOfTags leaves the ignored row out.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(2, DBUtil.getNumberOfTags(activity));

        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, DBUtil.getNumberOfTags(activity));
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        // Yes empties the list and the tag count. The ignored number survives with its single
        // entry.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(0, DBUtil.getNumberOfTags(activity));
        assertEquals(1, DBUtil.getIgnoreList(activity).size());
    }

    @Test
    public void ignoreListShowsIgnoredNumbersAndSwipingOneStopsIgnoringIt() {
        saveTag("Taxi", "+12025550199", "IN", day(1));
        saveTag("-IGN-", "+16465550142", "IN", day(4));
        QckTagUIActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_ignore_list);
        Intent intent = nextActivity();
        IgnoreListActivity ignoreList = Robolectric.buildActivity(IgnoreListActivity.class, intent).setup().get();
        de.timroes.android.listview.EnhancedListView listView =
                (de.timroes.android.listview.EnhancedListView) ignoreList.findViewById(R.id.ignore_list);
        assertEquals(1, listView.getAdapter().getCount());

        // After the swipe and 4 seconds of idle time, the ignore list is null, meaning empty, and
        // the tagged Taxi row is untouched.
        listView.delete(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertNull(DBUtil.getIgnoreList(ignoreList));
        assertEquals("Taxi", DBUtil.getTagForPhone(ignoreList, "+12025550199"));
    }

    @Test
    public void settingsScreenHoldsEveryOptionWithTheHelpersKeysAndDefaults() {
        // The preferences as the helper reads them before the settings screen has ever opened. The
        // comparison below shows that opening it changed nothing.
        String before = FileUtil.getBackupJSON(preferencesBackup());
        QckTagUIActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextActivity()).setup().get();
        String[] keys = {"sp_popup_vs_notification", "sp_auto_tag", "sp_only_unknown_numbers", "sp_tag_all",
                "sp_tag_sms", "sp_auto_show_keyboard", "sp_wear_notifications", "sp_caller_id_enabled",
                "sp_caller_id_animate", "sp_caller_id_gravity", "sp_caller_id_position",
                "sp_auto_remove_notification"};
        for (String key : keys) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The screen stored its defaults: the helper reads what it read before.
        assertEquals(before, FileUtil.getBackupJSON(preferencesBackup()));
        assertTrue(SharedPreferenceHelper.isAutoTag(settings));
        assertEquals(0, SharedPreferenceHelper.getAutoRemoveNotifyTime(settings));

        ((CheckBoxPreference) settings.findPreference("sp_popup_vs_notification")).setChecked(false);
        ((ListPreference) settings.findPreference("sp_caller_id_gravity")).setValue("2");
        enter(settings, "sp_auto_remove_notification", "5");
        assertFalse(SharedPreferenceHelper.isNotification(settings));
        assertFalse(SharedPreferenceHelper.isShowCallerIdAtTop(settings));
        assertEquals(5, SharedPreferenceHelper.getAutoRemoveNotifyTime(settings));

        // An emptied number field keeps the stored number.
        enter(settings, "sp_auto_remove_notification", "");
        enter(settings, "sp_caller_id_position", "");
        assertEquals(5, SharedPreferenceHelper.getAutoRemoveNotifyTime(settings));
        // 200 is the position read when no value of its own has been entered. An empty entry left
        // it there, just as it left the stored 5 minutes.
        assertEquals(200, SharedPreferenceHelper.getCallerIdPosition(settings));
    }

    /**
     * Finds the preference's position in the list by identity, then clicks it to open its dialog,
     * types the text and presses OK. Idling first lets the preference list fill before it is
     * searched.
     */
    private static void enter(SettingsActivity settings, String key, String text) {
        idle();
        ListView preferences = settings.getListView();
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            if (preferences.getAdapter().getItem(i) == preference) {
                preferences.performItemClick(null, i, i);
            }
        }
        preference.getEditText().setText(text);
        click((android.app.AlertDialog) preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Wraps all preferences in a backup, so getBackupJSON can turn the whole set into one
     * comparable string.
     */
    private QckTagBackup preferencesBackup() {
        QckTagBackup backup = new QckTagBackup();
        backup.setPreferences(SharedPreferenceHelper.getAllPreferences(app));
        return backup;
    }

    @Test
    public void ratingPromptOnceCountersPassTheirThresholds() {
        // Installed now, with two launches so far, which is below both thresholds, so no prompt.
        PreferenceUtils.setInstallDate(app);
        launch();
        assertNull(launch().getSupportFragmentManager().findFragmentByTag("rate_dialog"));

        // Installed long enough ago and launched often enough.
        app.getSharedPreferences("qcktag_app_rate", 0).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS)
                .putInt("rate_launch_times", AppRateConstants.LAUNCH_TIMES_THRESHOLD).commit();
        QckTagUIActivity activity = launch();
        // Later restarts the counters.
        click(fragmentDialog(activity, "rate_dialog"), DialogInterface.BUTTON_NEUTRAL);
        // Later resets the launch count to 0 and keeps the prompt allowed, and the app's own
        // settings are untouched.
        assertEquals(0, PreferenceUtils.getLaunchTimes(app));
        assertTrue(PreferenceUtils.getIsAgreeShowDialog(app));
        assertTrue(SharedPreferenceHelper.isAutoTag(app));

        app.getSharedPreferences("qcktag_app_rate", 0).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS)
                .putInt("rate_launch_times", AppRateConstants.LAUNCH_TIMES_THRESHOLD).commit();
        activity = launch();
        // Rate opens the store page with ACTION_VIEW. Afterwards the prompt does not appear even
        // on a new launch.
        click(fragmentDialog(activity, "rate_dialog"), DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.sreeni.qcktag", intent.getDataString());
        assertNull(launch().getSupportFragmentManager().findFragmentByTag("rate_dialog"));
    }

    @Test
    public void feedbackFromTheRatingPromptOpensAnEmail() {
        app.getSharedPreferences("qcktag_app_rate", 0).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS)
                .putInt("rate_launch_times", AppRateConstants.LAUNCH_TIMES_THRESHOLD).commit();
        QckTagUIActivity activity = launch();
        // The negative button sends feedback by email through ACTION_SENDTO and turns the prompt
        // off.
        click(fragmentDialog(activity, "rate_dialog"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_SENDTO, nextActivity().getAction());
        assertFalse(PreferenceUtils.getIsAgreeShowDialog(app));
    }
}
