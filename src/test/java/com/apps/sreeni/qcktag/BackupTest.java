/*
 * Robolectric tests that drive backup and restore through the main activity's menu and dialogs,
 * and also call GeneralUtil.restoreBackup directly. Each test starts with three stored tags, one
 * of them ignored, and the activity already set up. changeTags renames one tag, deletes one and
 * adds one, so each restore's effect shows in the listed tags. Drive runs build
 * GoogleDriveStubActivity from the intent the main screen started, with AsyncTask work run on the
 * test thread, then pause and resume the main activity so it reloads. Device tests set the
 * external storage state first.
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
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.FileUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Back up and restore, to Google Drive (the stand-in) and to device storage, from the main menu.
 */
public class BackupTest extends QckTagTestCase {
    /**
     * Row 0 of the backup options, matching BACKUP_GOOGLE_DRIVE in the activity; any other row
     * means device storage.
     */
    private static final int GOOGLE_DRIVE = 0;
    private static final int DEVICE_STORAGE = 1;

    private ActivityController<QckTagUIActivity> main;

    @Before
    public void setUpTags() {
        // The Drive task runs at once instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable runnable) {
                runnable.run();
            }
        });
        saveTag("Taxi", "+12025550199", "IN", "2024-01-01T10:00:00Z");
        saveTag("Vet", "5550100", "OUT", "2024-01-02T10:00:00Z");
        saveTag("-IGN-", "+16465550142", "IN", "2024-01-03T10:00:00Z");
        // setup() takes the activity through onResume, so the three tags are already listed.
        main = Robolectric.buildActivity(QckTagUIActivity.class).setup();
    }

    private void changeTags() {
        // Beans carry only the tag and number: Taxi becomes Cab, Vet is deleted and Baker is
        // added.
        QckTagBean taxi = new QckTagBean();
        taxi.setTag("Cab");
        taxi.setPhoneNumber("+12025550199");
        DBUtil.updateExistingTag(app, taxi, "Taxi");
        QckTagBean vet = new QckTagBean();
        vet.setTag("Vet");
        vet.setPhoneNumber("5550100");
        DBUtil.deleteTagFromDB(app, vet);
        saveTag("Baker", "+14155550187", "MAN", "2024-01-04T10:00:00Z");
    }

    /**
     * Picks back up or restore from the menu, then where; a restore is asked merge or replace.
     */
    private void choose(int menuItem, int where, int mergeButton) {
        shadowOf(main.get()).clickMenuItem(menuItem);
        clickItem(fragmentDialog(main.get(), "backup_options"), where);
        // Backups never ask merge or replace, so the tests pass 0 as mergeButton for them.
        if (menuItem == R.id.action_restore) {
            click(latestDialog(), mergeButton);
        }
    }

    private void runGoogleDrive() {
        // Uses the intent the main activity actually started, so its operation and merge extras
        // are the values under test.
        Intent intent = nextActivity();
        GoogleDriveStubActivity drive = Robolectric.buildActivity(GoogleDriveStubActivity.class, intent).setup().get();
        idle();
        // The Drive activity finishes only after its work is done.
        assertTrue(drive.isFinishing());
        // Back on the main screen.
        main.pause().resume();
    }

    private String listedTags() {
        ListView listView = (ListView) main.get().findViewById(R.id.qcktag_ui_list_view);
        StringBuilder tags = new StringBuilder();
        // Reads the adapter from the view after the resume, because loadTags replaced it.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            tags.append(((QckTagBean) listView.getAdapter().getItem(i)).getTag()).append(' ');
        }
        return tags.toString().trim();
    }

    @Test
    public void googleDriveBackupThenReplaceRestoreBringsBackTheTags() {
        choose(R.id.action_backup, GOOGLE_DRIVE, 0);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(GoogleDriveStubActivity.OPERATION_BACKUP,
                intent.getIntExtra(GoogleDriveStubActivity.INTENT_EXTRA_OPERATION, 0));
        runGoogleDrive();
        // The Drive backup lands under the app's files dir in drive/qcktag.
        assertTrue(new File(app.getFilesDir(), "drive/qcktag/qcktag.json").exists());

        changeTags();
        choose(R.id.action_restore, GOOGLE_DRIVE, DialogInterface.BUTTON_NEGATIVE);
        // The default is true, so reading false proves that replace was sent.
        assertFalse(shadowOf(app).peekNextStartedActivity().getBooleanExtra(GoogleDriveStubActivity.INTENT_EXTRA_MERGE, true));
        runGoogleDrive();
        // Replace clears Cab and Baker and brings Taxi and Vet back from the backup.
        assertEquals("Vet Taxi", listedTags());
        // The ignored number survives the replace and is still the only one.
        assertEquals(1, DBUtil.getIgnoreList(app).size());

        // A second backup updates the file that is there.
        changeTags();
        // This backup holds Cab and Baker, taken after changeTags ran again.
        choose(R.id.action_backup, GOOGLE_DRIVE, 0);
        runGoogleDrive();
        // Later is added after that backup, so it is not in the file.
        saveTag("Later", "+14155550100", "IN", "2024-01-05T10:00:00Z");
        choose(R.id.action_restore, GOOGLE_DRIVE, DialogInterface.BUTTON_NEGATIVE);
        runGoogleDrive();
        // Later is gone and Cab and Baker are back, which shows the restore read the updated file.
        assertEquals("Baker Cab", listedTags());
    }

    @Test
    public void deviceStorageBackupThenMergeRestoreKeepsNewerTags() {
        // Mounted storage makes FileUtil report external storage as writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choose(R.id.action_backup, DEVICE_STORAGE, 0);
        assertEquals(app.getString(R.string.message_backup_done), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app.getExternalFilesDir(null), "qcktag.json").exists());

        changeTags();
        choose(R.id.action_restore, DEVICE_STORAGE, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.message_restore_done), ShadowToast.getTextOfLatestToast());
        // Merge keeps Baker and Cab and brings Vet back. Taxi is skipped because its number is
        // still stored, now as Cab.
        assertEquals("Baker Vet Cab", listedTags());
        // The ignored number is in the backup but skipped, since it is still stored.
        assertEquals(1, DBUtil.getIgnoreList(app).size());
    }

    @Test
    public void withoutStorageOrABackupFileItSaysSoAndChangesNothing() {
        // With storage removed, backupToDevice writes nothing and shows the error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(R.id.action_backup, DEVICE_STORAGE, 0);
        assertEquals(app.getString(R.string.message_backup_error), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted, but no file was ever written, so the restore fails and the list
        // stays as it was.
        choose(R.id.action_restore, DEVICE_STORAGE, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.message_restore_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Vet Taxi", listedTags());
    }

    private QckTagBackup backupOf(int count) {
        List<QckTagBean> beans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            QckTagBean bean = new QckTagBean();
            bean.setTag("Backup " + i);
            // Numbers differ only in the last digit, so they stay unique for counts up to 10.
            bean.setPhoneNumber("+1415555020" + i);
            bean.setInOutFlag("IN");
            bean.setDate("2023-05-0" + (i + 1) + "T10:00:00Z");
            beans.add(bean);
        }
        QckTagBackup backup = new QckTagBackup();
        backup.setPreferences(SharedPreferenceHelper.getAllPreferences(app));
        // Turning TagSMS off makes it visible when restoreBackup writes back the settings.
        backup.getPreferences().setTagSMS(false);
        backup.setBeans(beans);
        return backup;
    }

    @Test
    public void restoreRulesMergeReplaceFreeLimitAndSettings() {
        GeneralUtil.restoreBackup(app, backupOf(3), true);
        // None of the three numbers is stored yet, so the merge saves all three.
        assertEquals(5, DBUtil.getNumberOfTags(app));
        assertFalse(SharedPreferenceHelper.isTagSMS(app));

        // Merging stops at the free limit.
        GeneralUtil.restoreBackup(app, backupOf(8), true);
        // Backup 0 to 2 are skipped as already stored. From 5 tags, one more is saved before the
        // limit check ends the loop.
        assertEquals(6, DBUtil.getNumberOfTags(app));

        // Replacing drops the stored tags, keeps the ignored number and the limit.
        GeneralUtil.restoreBackup(app, backupOf(8), false);
        // The replace clears the stored tags, then fills back up to the same limit.
        assertEquals(6, DBUtil.getNumberOfTags(app));
        assertNull(DBUtil.getTagForPhone(app, "+12025550199"));
        // The ignored row is still there after removeAllTags, and its number is not in this
        // backup.
        assertEquals(1, DBUtil.getIgnoreList(app).size());

        PackageInfo pro = new PackageInfo();
        pro.packageName = GeneralUtil.PRO_PACKAGE_NAME;
        // Installing the pro package makes isProInstalled true, so the limit check no longer stops
        // the loop.
        shadowOf(app.getPackageManager()).installPackage(pro);
        GeneralUtil.restoreBackup(app, backupOf(8), false);
        // With the limit lifted, all 8 backup tags are saved after the replace.
        assertEquals(8, DBUtil.getNumberOfTags(app));
    }

    @Test
    public void everyChangeRecordsTheLastModifiedTimeThatBackupsCarry() {
        // Clears the default preferences, so no last-modified time exists before the save.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertNull(SharedPreferenceHelper.getLastModTime(app));

        // Saving a tag records a last-modified time.
        saveTag("Baker", "+14155550187", "MAN", "2024-01-04T10:00:00Z");
        String modified = SharedPreferenceHelper.getLastModTime(app);
        assertNotNull(modified);
        QckTagBackup backup = new QckTagBackup();
        backup.setPreferences(SharedPreferenceHelper.getAllPreferences(app));
        // The time survives a round trip through getBackupJSON and getBackupFromJSON.
        assertEquals(modified, FileUtil.getBackupFromJSON(FileUtil.getBackupJSON(backup)).getPreferences().getLastModDate());
    }
}
