/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public class DriveFolder {
    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    File getFile() {
        return folder;
    }

    /**
     * Searches this folder's direct children only.
     */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        MetadataBuffer buffer = new MetadataBuffer();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (query.matches(child.getName())) {
                    buffer.add(new Metadata(child));
                }
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(buffer));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File child = new File(folder, changeSet.getTitle());
        // mkdirs returns false when the folder already exists, so this stub fails on a repeated
        // title, unlike Drive, which allows several folders with one title.
        boolean isCreated = child.mkdirs();
        return new PendingResult<>(new DriveFolderResult(new Status(isCreated),
                isCreated ? new DriveFolder(child) : null));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        // A file with the same title is overwritten here, whereas Drive adds a second file with
        // that title.
        return new PendingResult<>(new DriveFileResult(contents.writeTo(new File(folder, changeSet.getTitle()))));
    }
}
