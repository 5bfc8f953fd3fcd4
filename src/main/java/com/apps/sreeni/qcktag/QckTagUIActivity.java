/*
 * Keeps a swipe-to-dismiss list of stored tags in step with the database and sends menu choices to
 * dialogs, other screens, and backup or restore. The list is read again on every resume. A swiped
 * row leaves the adapter at once, but its database row is deleted only when the undo is discarded.
 * Popup edits, deletes and ignores write to the database first, then patch the adapter entry at
 * the bean's position. A device backup writes one JSON file; a device restore reads that file,
 * applies it through GeneralUtil.restoreBackup and reloads the list. Drive work goes to
 * GoogleDriveStubActivity, and onResume picks up its result.
 */
package com.apps.sreeni.qcktag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.sreeni.qcktag.adapters.QckTagListAdapter;
import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.dialog.BackupOptionsFragment;
import com.apps.sreeni.qcktag.dialog.DialogHelper;
import com.apps.sreeni.qcktag.dialog.NewTagOptionsDialogFragment;
import com.apps.sreeni.qcktag.dialog.SortOptionsDialogFragment;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.FileUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.InputListener;
import com.apps.sreeni.qcktag.util.L;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;
import com.apps.sreeni.qcktag.util.apprate.AppRateConstants;
import com.apps.sreeni.qcktag.util.apprate.PreferenceUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import de.timroes.android.listview.EnhancedListView;

/**
 * The main screen: lists the stored tags, ignored ones left out, in the saved sort order, and
 * leads to every other screen from its menu.
 */
public class QckTagUIActivity extends ActionBarActivity implements PopupDialogFragment.PopupDialogFragmentListener,
        NewTagOptionsDialogFragment.NewTagOptionsDialogFragmentListener,
        SortOptionsDialogFragment.SortOptionsDialogFragmentListener,
        BackupOptionsFragment.BackupOptionsFragmentListener,
        RateDialogFragment.RateDialogFragmentListener {
    private static final String TAG = "QckTag";
    /**
     * Rows of R.array.new_tag_options and R.array.backup_options.
     */
    private static final int NEW_TAG_MANUAL = 0;
    /**
     * Any other row of the backup options is treated as device storage, in both
     * onBackupOptionSelected and restore.
     */
    private static final int BACKUP_GOOGLE_DRIVE = 0;
    /**
     * Request code passed to startActivityForResult for the Drive screen.
     */
    private static final int REQUEST_CODE_DRIVE = 1;
    /**
     * Created in getExternalFilesDir(null). Backup and restore use this single path, so each new
     * device backup overwrites the previous one.
     */
    private static final String BACKUP_FILE_NAME = "qcktag.json";

    private EnhancedListView listView;
    /**
     * Each loadTags call replaces this adapter, so the callbacks below read the field when they
     * run rather than holding an earlier adapter.
     */
    private QckTagListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcktag_ui);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // Must run before onResume, because loadTags sets the adapter on the listView found here.
        initializeUIElements();

        if (SharedPreferenceHelper.isFirstLaunch(this)) {
            DialogHelper.showDialog(getString(R.string.welcome_title), getString(R.string.welcome_message),
                    getSupportFragmentManager());
            // The flag is cleared as soon as the welcome is shown, so it appears on one launch
            // only.
            SharedPreferenceHelper.setFirstLaunch(this, false);
        }
        // Runs on every onCreate, so a recreated activity also counts as a launch.
        checkAndShowRateDialog();
    }

    private void initializeUIElements() {
        listView = (EnhancedListView) findViewById(R.id.qcktag_ui_list_view);

        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        // Shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyText);

        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(final EnhancedListView enhancedListView, final int pos) {
                // The bean is captured before removal, so undo and discard can still use it after
                // its row is gone.
                final QckTagBean bean = (QckTagBean) adapter.getItem(pos);
                // The database row stays until discard() runs, so an undo only puts the adapter
                // entry back.
                adapter.remove(pos);

                return new EnhancedListView.Undoable() {

                    @Override
                    public void undo() {
                        // Puts the bean back at its old index, which pushes later rows down one.
                        adapter.insert(pos, bean);
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.messgae_deleted_tag) + " '" + bean.getTag() + "'";
                    }

                    @Override
                    public void discard() {
                        // The database delete happens only here, when the undo is no longer
                        // offered.
                        DBUtil.deleteTagFromDB(QckTagUIActivity.this, bean);
                    }
                };
            }
        });

        listView.enableSwipeToDismiss();
        listView.setUndoHideDelay(2000);
        listView.setRequireTouchBeforeDismiss(false);
    }

    /**
     * Reads the tags again, so the list shows what other screens and restores changed.
     */
    private void loadTags() {
        // Passes the stored sort option to the same DBUtil query that backupToDevice calls with
        // "#" instead of "*".
        adapter = new QckTagListAdapter(this, DBUtil.getTagsFromDB(this, "*", SharedPreferenceHelper.getSortOption(this)));
        // After this, positions taken from beans of the old adapter refer to this new list.
        listView.setAdapter(adapter);
    }

    private void checkAndShowRateDialog() {
        // 0 means no install time has been stored yet, so the first run records the current time.
        if (PreferenceUtils.getInstallDate(this) == 0) {
            PreferenceUtils.setInstallDate(this);
        }
        // The count is raised and saved before the check, so the launch that reaches the threshold
        // is the one that shows the prompt.
        int launchTimes = PreferenceUtils.getLaunchTimes(this) + 1;
        PreferenceUtils.setLaunchTimes(this, launchTimes);
        // Whole days since install, rounded down by integer division: 36 hours gives 1.
        long days = (System.currentTimeMillis() - PreferenceUtils.getInstallDate(this)) / DateUtils.DAY_IN_MILLIS;
        // All three conditions must hold. The agree flag reads true until the user turns it off.
        if (PreferenceUtils.getIsAgreeShowDialog(this)
                && launchTimes >= AppRateConstants.LAUNCH_TIMES_THRESHOLD
                && days >= AppRateConstants.INSTALL_DAYS_THRESHOLD) {
            new RateDialogFragment().show(getSupportFragmentManager(), "rate_dialog");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qcktag_ui, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_tag) {
            new NewTagOptionsDialogFragment().show(getSupportFragmentManager(), "new_tag_options");
        } else if (id == R.id.action_search) {
            // The typed text is passed on as it is, even when empty.
            L.inputDialog(this, getString(R.string.title_search), new InputListener() {
                @Override
                public void inputResult(String value) {
                    Intent intent = new Intent(QckTagUIActivity.this, SearchResultsActivity.class);
                    intent.putExtra("query", value);
                    startActivity(intent);
                }
            });
        } else if (id == R.id.action_sort) {
            new SortOptionsDialogFragment().show(getSupportFragmentManager(), "sort_options");
        } else if (id == R.id.action_remove_all) {
            L.confirmDialog(this, getString(R.string.remove_all_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The database and the adapter are both cleared, so the list matches without a
                    // reload.
                    DBUtil.removeAllTags(QckTagUIActivity.this);
                    adapter.removeAll();
                }
            });
        } else if (id == R.id.action_remove_untagged) {
            L.confirmDialog(this, getString(R.string.remove_untagged_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    DBUtil.removeAllTagsUntagged(QckTagUIActivity.this);
                    adapter.removeAllUntagged();
                }
            });
        } else if (id == R.id.action_ignore_list) {
            startActivity(new Intent(this, IgnoreListActivity.class));
        } else if (id == R.id.action_backup) {
            // Backup and restore use the same options fragment; the operation argument tells them
            // apart and comes back in onBackupOptionSelected.
            showBackupOptions(BackupOptionsFragment.OPERATION_BACKUP);
        } else if (id == R.id.action_restore) {
            showBackupOptions(BackupOptionsFragment.OPERATION_RESTORE);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showBackupOptions(int operation) {
        BackupOptionsFragment backupOptions = new BackupOptionsFragment();
        Bundle myBundle = new Bundle();
        myBundle.putInt(BackupOptionsFragment.ARGUMENT_OPERATION, operation);
        backupOptions.setArguments(myBundle);
        backupOptions.show(getSupportFragmentManager(), "backup_options");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Commits any swipe still waiting for undo.
        listView.discardUndo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made by other screens, restores and the Drive screen.
        loadTags();
    }

    public void showPopup(QckTagBean bean) {
        PopupDialogFragment popup = new PopupDialogFragment();

        Bundle myBundle = new Bundle();
        // updateTagToDB looks up the adapter's entry by the bean's position rather than relying on
        // this bean object.
        myBundle.putSerializable("BUNDLE_ARG_BEAN", bean);
        popup.setArguments(myBundle);
        popup.show(getSupportFragmentManager(), "qcktag_popup");
    }

    private void updateTagToDB(String newTag, QckTagBean bean) {
        // updateExistingTag receives the changed bean and the old tag, so the old value must be
        // read before setTag.
        String oldTag = bean.getTag();

        bean.setTag(newTag);

        // A result of -1 means the update failed; the list is then left as it is.
        if (DBUtil.updateExistingTag(this, bean, oldTag) == -1) {
            Toast.makeText(this, getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
            // A position of -1 means the bean did not come from this list. Only the database
            // changes, and the list catches up on the next resume.
            if (bean.getPosition() != -1) {
                QckTagBean myAdapterBean = (QckTagBean) adapter.getItem(bean.getPosition());
                myAdapterBean.setTag(newTag);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void deleteTag(final QckTagBean bean) {
        L.confirmDialog(this, getString(R.string.remove_one_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.d(TAG, "User clicked Yes. Removing tag.");
                // As with updates, -1 means the delete failed and the list is not touched.
                if (DBUtil.deleteTagFromDB(QckTagUIActivity.this, bean) == -1) {
                    Toast.makeText(QckTagUIActivity.this, getString(R.string.message_qcktag_deleted_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QckTagUIActivity.this, getString(R.string.message_qcktag_deleted), Toast.LENGTH_SHORT).show();
                    adapter.remove(bean.getPosition());
                }
            }
        });
    }

    public void ignoreTag(final QckTagBean bean) {
        L.confirmDialog(this, getString(R.string.ignore_overflow_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String oldTag = bean.getTag();

                // The row stays in the database with this tag, which moves it to the ignore list.
                bean.setTag("-IGN-");

                if (DBUtil.updateExistingTag(QckTagUIActivity.this, bean, oldTag) == -1) {
                    Toast.makeText(QckTagUIActivity.this, getString(R.string.message_added_ignore_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QckTagUIActivity.this, getString(R.string.message_added_ignore), Toast.LENGTH_SHORT).show();
                    if (bean.getPosition() != -1) {
                        // Ignored numbers are not listed here.
                        adapter.remove(bean.getPosition());
                    }
                }
            }
        });
    }

    @Override
    public void onPopupOKSelected(String value, QckTagBean bean) {
        updateTagToDB(value, bean);
    }

    @Override
    public void onNewTagOptionSelection(int where) {
        // Only row 0 opens manual entry; any other index opens the call log picker.
        if (where == NEW_TAG_MANUAL) {
            startActivity(new Intent(this, ManualTagActivity.class));
        } else {
            startActivity(new Intent(this, CallLogPickerActivity.class));
        }
    }

    @Override
    public void onSortOptionSelected(int where) {
        // Saved before the reload, because loadTags reads the sort option back from preferences.
        SharedPreferenceHelper.setSortOption(this, where);
        loadTags();
    }

    @Override
    public void onBackupOptionSelected(int operation, final int where) {
        // Only a restore asks merge or replace; a backup starts at once.
        if (operation == BackupOptionsFragment.OPERATION_RESTORE) {
            // Ask whether the backup is merged with the stored tags or replaces them.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.restore_merge_question)
                    .setPositiveButton(R.string.restore_merge, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button merges. The tests press BUTTON_NEGATIVE to
                            // replace.
                            restore(where, true);
                        }
                    })
                    .setNegativeButton(R.string.restore_replace, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            restore(where, false);
                        }
                    })
                    .show();
        } else if (where == BACKUP_GOOGLE_DRIVE) {
            startGoogleDrive(GoogleDriveStubActivity.OPERATION_BACKUP, true);
        } else {
            backupToDevice();
        }
    }

    private void restore(int where, boolean isMerge) {
        if (where == BACKUP_GOOGLE_DRIVE) {
            startGoogleDrive(GoogleDriveStubActivity.OPERATION_RESTORE, isMerge);
        } else {
            restoreFromDevice(isMerge);
        }
    }

    /**
     * The list is read again in onResume once the Drive screen returns.
     */
    private void startGoogleDrive(int operation, boolean isMerge) {
        Intent intent = new Intent(this, GoogleDriveStubActivity.class);
        intent.putExtra(GoogleDriveStubActivity.INTENT_EXTRA_OPERATION, operation);
        intent.putExtra(GoogleDriveStubActivity.INTENT_EXTRA_MERGE, isMerge);
        startActivityForResult(intent, REQUEST_CODE_DRIVE);
    }

    private File getBackupFile() {
        // Both backupToDevice and restoreFromDevice go through this, so they always use the same
        // file.
        return new File(getExternalFilesDir(null), BACKUP_FILE_NAME);
    }

    private void backupToDevice() {
        // This becomes true only after the write and close succeed. Unwritable storage or any
        // IOException leaves it false and shows the error toast.
        boolean isDone = false;
        if (FileUtil.isExternalStorageWritable()) {
            QckTagBackup backup = new QckTagBackup();
            backup.setPreferences(SharedPreferenceHelper.getAllPreferences(this));
            backup.setBeans(DBUtil.getTagsFromDB(this, "#"));
            try {
                FileOutputStream os = new FileOutputStream(getBackupFile());
                // Encoded as UTF-8, the same charset restoreFromDevice decodes with.
                os.write(FileUtil.getBackupJSON(backup).getBytes("UTF-8"));
                os.close();
                isDone = true;
            } catch (IOException e) {
                Log.e(TAG, "Unable to write the backup file", e);
            }
        }
        Toast.makeText(this, getString(isDone ? R.string.message_backup_done : R.string.message_backup_error),
                Toast.LENGTH_SHORT).show();
    }

    private void restoreFromDevice(boolean isMerge) {
        QckTagBackup backup = null;
        File file = getBackupFile();
        // If storage is unreadable or no file exists, backup stays null: nothing is restored and
        // the error toast appears.
        if (FileUtil.isExternalStorageReadable() && file.exists()) {
            try {
                DataInputStream is = new DataInputStream(new FileInputStream(file));
                // The buffer is sized to the file length, and readFully fills it completely or
                // throws.
                byte[] bytes = new byte[(int) file.length()];
                is.readFully(bytes);
                is.close();
                // A null result from getBackupFromJSON is handled the same as a read failure.
                backup = FileUtil.getBackupFromJSON(new String(bytes, "UTF-8"));
            } catch (IOException e) {
                Log.e(TAG, "Unable to read the backup file", e);
            }
        }
        if (backup != null) {
            GeneralUtil.restoreBackup(this, backup, isMerge);
            // No resume happens on this path, so the list is reloaded here to show the restored
            // tags.
            loadTags();
        }
        Toast.makeText(this, getString(backup != null ? R.string.message_restore_done : R.string.message_restore_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRateSelected() {
        // Opens the store listing for this app's own package name.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    @Override
    public void onEmailSelected() {
        // The mailto: URI has no address, so the user picks the recipient in the mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        startActivity(intent);
    }
}
