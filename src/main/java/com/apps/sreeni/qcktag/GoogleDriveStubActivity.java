/*
 * Connects to Google Drive and performs a single backup or restore, chosen by the start intent's
 * operation extra, then finishes with a result. Once connected, an AsyncTask runs the Drive calls
 * off the main thread, because each call blocks on await for up to 10 seconds. A backup serializes
 * the preferences and all tags to JSON and writes them to "qcktag.json" inside a "qcktag" folder,
 * creating the folder or file if missing. A restore reads that file and applies it through
 * GeneralUtil.restoreBackup, either merging or replacing. Connection failures go through the
 * resolution flow, and onActivityResult then reconnects or cancels.
 */
package com.apps.sreeni.qcktag;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.FileUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.GoogleDriveUtil;
import com.apps.sreeni.qcktag.util.L;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class GoogleDriveStubActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleDriveStubActivity";
    /**
     * This request code matches the resolution activity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;

    public static final String INTENT_EXTRA_OPERATION = "INTENT_EXTRA_OPERATION";
    public static final String INTENT_EXTRA_MERGE = "INTENT_EXTRA_MERGE";
    /**
     * A missing operation extra defaults to 0, which matches neither constant, so the task does no
     * Drive work but still finishes with RESULT_OK.
     */
    public static final int OPERATION_BACKUP = 1;
    public static final int OPERATION_RESTORE = 2;

    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive_stub);
        mGoogleApiClient = GoogleDriveUtil.getDriveClient(this, this, this);
        // connect is asynchronous and is followed by a call to either onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // Every path ends by finishing, so the Drive connection is released here.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_google_drive_stub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e(TAG, "Connected");
        // The Drive calls below use await, which blocks and must not run on the main thread, so
        // they run in the AsyncTask. A reconnect after resolution calls onConnected again and
        // starts a new task.
        new GoogleDriveTask().execute();
    }

    private void restoreFromDrive(boolean isMerge) {
        // Each lookup returns null when the item is absent or a call fails, and the restore
        // silently stops at the first null; the activity still finishes with RESULT_OK.
        DriveFolder folder = getQckTagFolder();
        if(folder != null) {
            DriveFile driveFile = getQckTagFile(folder);
            if(driveFile != null) {
                String driveJSON = getFileContent(driveFile);
                if(driveJSON != null) {
                    QckTagBackup driveBackup = FileUtil.getBackupFromJSON(driveJSON);
                    if(driveBackup != null) {
                        restoreBackupFromDrive(driveBackup, isMerge);
                    }
                }
            }
        }
    }

    private void restoreBackupFromDrive(QckTagBackup driveBackup, boolean isMerge) {
        // Applying the backup read from Drive
        GeneralUtil.restoreBackup(this, driveBackup, isMerge);
        Log.d(TAG, "Restored local contents from Drive");
    }

    private String getFileContent(DriveFile driveFile) {
        String contents = null;
        // A timeout or failure shows up as a non-success status, and the method then returns null.
        DriveApi.DriveContentsResult driveContentsResult = driveFile.open(
                mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await(10, TimeUnit.SECONDS);
        if(driveContentsResult != null && driveContentsResult.getStatus().isSuccess()) {
            DriveContents driveContents = driveContentsResult.getDriveContents();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(driveContents.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                // readLine drops line breaks, so the lines are joined with no separator. This is
                // harmless for JSON, where newlines only appear as whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                contents = builder.toString();
            } catch (IOException e) {
                Log.e(TAG, "IOException while reading from the stream", e);
            }

            // discard releases the opened contents without committing anything, which is enough
            // for a read.
            driveContents.discard(mGoogleApiClient);
        }

        return contents;
    }

    private void backupToDrive() {
        DriveFolder folder = getQckTagFolder();
        // If the folder is null, getQckTagFile also returns null, and saveLocalToDrive then
        // creates both the folder and the file.
        DriveFile file = getQckTagFile(folder);

        saveLocalToDrive(folder, file);
    }

    private DriveFolder getQckTagFolder() {
        // Getting the qcktag folder, filtering by title
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "qcktag"))
                .build();
        // The title filter searches the whole Drive and can match files as well as folders, which
        // is why isFolder is checked below.
        DriveApi.MetadataBufferResult result = Drive.DriveApi.query(mGoogleApiClient, query)
                .await(10, TimeUnit.SECONDS);
        if(result != null && result.getStatus().isSuccess()) {
            MetadataBuffer metadataBuffer = result.getMetadataBuffer();
            if(metadataBuffer != null && metadataBuffer.getCount() > 0) {
                // The first matching folder in buffer order is used, so if several folders are
                // named "qcktag", only one of them is ever read or written.
                for(Metadata metadata : metadataBuffer) {
                    // Verifying if the searched folder is a folder
                    if(metadata.isFolder()) {
                        DriveFolder folder = metadata.getDriveId().asDriveFolder();
                        // The folder handle is taken from the DriveId before the buffer is
                        // released.
                        metadataBuffer.release();
                        return folder;
                    }
                }
            }
            // No folder among the matches, or no match at all.
            if(metadataBuffer != null) {
                metadataBuffer.release();
            }
        }

        return null;
    }

    private DriveFile getQckTagFile(DriveFolder folder) {
        if(folder != null) {
            Query query = new Query.Builder()
                    .addFilter(Filters.eq(SearchableField.TITLE, "qcktag.json"))
                    .build();
            // queryChildren limits the search to the folder's direct children, so a "qcktag.json"
            // elsewhere in Drive is ignored.
            DriveApi.MetadataBufferResult mdResult = folder.queryChildren(mGoogleApiClient, query)
                    .await(10, TimeUnit.SECONDS);
            if(mdResult != null && mdResult.getStatus().isSuccess()) {
                MetadataBuffer mdBuffer = mdResult.getMetadataBuffer();
                if(mdBuffer != null && mdBuffer.getCount() > 0) {
                    // Return the first result
                    DriveFile driveFile = mdBuffer.get(0).getDriveId().asDriveFile();
                    mdBuffer.release();
                    return driveFile;
                }
                // The folder holds no backup file yet.
                if(mdBuffer != null) {
                    mdBuffer.release();
                }
            }
        }

        return null;
    }

    private void saveLocalToDrive(DriveFolder folder, DriveFile file) {
        // If both the folder and the file exist, the file is overwritten. If the folder is
        // missing, the file is necessarily missing too, so a new folder and then a new file are
        // created. If only the file is missing, it is created in the existing folder.
        if(file != null && folder != null) {
            // File and folder present, then update file
            updateDriveFile(file);
        } else {
            // If folder does not exist, then create it
            if(folder == null) {
                folder = createDriveFolder();
            }

            // If file does not exist
            if(file == null && folder != null) {
                // Creating the file and storing the new data
                createAndUpdateDriveFile(folder);
            }
        }
    }

    private DriveFolder createDriveFolder() {
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                .setTitle("qcktag")
                .build();
        DriveFolder.DriveFolderResult result = Drive.DriveApi.getRootFolder(mGoogleApiClient)
                .createFolder(mGoogleApiClient, metadataChangeSet)
                .await(10, TimeUnit.SECONDS);
        // Returns null on failure, and saveLocalToDrive then creates no file.
        return result.getStatus().isSuccess() ? result.getDriveFolder() : null;
    }

    private void updateDriveFile(DriveFile file) {
        DriveApi.DriveContentsResult driveContentsResult = file.open(
                mGoogleApiClient, DriveFile.MODE_WRITE_ONLY, null).await(10, TimeUnit.SECONDS);
        if(driveContentsResult != null && driveContentsResult.getStatus().isSuccess()) {
            DriveContents driveContents = writeDriveContents(driveContentsResult);
            if(driveContents != null) {
                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                        .setMimeType("text/plain")
                        .setTitle("qcktag.json")
                        .build();
                // The commit saves the new bytes and also resets the title and MIME type on the
                // existing file.
                com.google.android.gms.common.api.Status status = driveContents.commit(
                        mGoogleApiClient, metadataChangeSet).await(10, TimeUnit.SECONDS);
                if(status.isSuccess()) {
                    Log.d(TAG, "File in Drive backed up");
                } else {
                    Log.d(TAG, "Unable to update file in drive");
                }
            }
        }
    }

    private DriveContents writeDriveContents(DriveApi.DriveContentsResult driveContentsResult) {
        DriveContents driveContents = driveContentsResult.getDriveContents();
        OutputStream os = driveContents.getOutputStream();
        QckTagBackup backup = new QckTagBackup();
        backup.setPreferences(SharedPreferenceHelper.getAllPreferences(this));
        // The backup holds every stored tag together with every preference, so a restore can bring
        // back both.
        backup.setBeans(DBUtil.getTagsFromDB(this, "#"));
        String json = FileUtil.getBackupJSON(backup);
        try {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            os.write(json.getBytes());
        } catch (IOException e) {
            // The opened contents are discarded, and returning null tells both callers to skip
            // the commit or file creation, so a failed write never reaches Drive.
            driveContents.discard(mGoogleApiClient);
            driveContents = null;
        }

        return driveContents;
    }

    private void createAndUpdateDriveFile(DriveFolder folder) {
        // newDriveContents provides empty contents that are not yet attached to any file;
        // createFile attaches them as the new file's body.
        DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(
                mGoogleApiClient).await(10, TimeUnit.SECONDS);

        if(driveContentsResult != null && driveContentsResult.getStatus().isSuccess()) {
            // Write Data
            DriveContents driveContents = writeDriveContents(driveContentsResult);
            if(driveContents != null) {
                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                        .setMimeType("text/plain")
                        .setTitle("qcktag.json")
                        .build();
                // Creating the file
                DriveFolder.DriveFileResult driveFileResult = folder.createFile(mGoogleApiClient,
                        metadataChangeSet, driveContents).await(10, TimeUnit.SECONDS);
                if(driveFileResult != null && driveFileResult.getStatus().isSuccess()) {
                    Log.d(TAG, "Created file in Drive and backed up");
                } else {
                    Log.d(TAG, "Unable to write to drive file");
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection turns off the drive sync preference, and once the user dismisses
        // the alert, the activity finishes with RESULT_CANCELED.
        SharedPreferenceHelper.setDriveSync(this, false);
        L.alert(this, "Unable to connect to Google Drive", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable failure shows the Play services error dialog and returns without
        // finishing the activity.
        if (!connectionResult.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            return;
        }
        // The failure has a resolution. Resolve it.
        // Called typically when the app is not yet authorized, and an
        // authorization dialog is displayed to the user.
        try {
            // The resolution activity returns to onActivityResult with REQUEST_CODE_RESOLUTION.
            connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                if (resultCode == RESULT_OK) {
                    // Reconnecting after the user resolves the problem leads to onConnected, which
                    // starts the Drive task.
                    mGoogleApiClient.connect();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

    private class GoogleDriveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int operation = getIntent().getIntExtra(INTENT_EXTRA_OPERATION, 0);
            // Merge is the default, so a restore started without this extra merges instead of
            // replacing.
            boolean isMerge = getIntent().getBooleanExtra(INTENT_EXTRA_MERGE, true);

            if(operation == OPERATION_BACKUP) { // Backup
                backupToDrive();
            } else if(operation == OPERATION_RESTORE) { // Restore
                restoreFromDrive(isMerge);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // RESULT_OK is set whether or not the Drive work succeeded, since failures are only
            // logged.
            setResult(RESULT_OK);
            finish();
        }
    }
}
