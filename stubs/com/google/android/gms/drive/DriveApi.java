/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public class DriveApi {
    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    public static class MetadataBufferResult {
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(MetadataBuffer metadataBuffer) {
            this.metadataBuffer = metadataBuffer;
        }

        /**
         * This stub always reports success, unlike Play services, which returns the query's actual
         * status.
         */
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    /**
     * Searches the whole Drive.
     */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        MetadataBuffer buffer = new MetadataBuffer();
        addMatches(getRootFolder(client).getFile(), query, buffer);
        return new PendingResult<>(new MetadataBufferResult(buffer));
    }

    private void addMatches(File folder, Query query, MetadataBuffer buffer) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (query.matches(child.getName())) {
                    buffer.add(new Metadata(child));
                }
                addMatches(child, query, buffer);
            }
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return new DriveFolder(root);
    }

    /**
     * Contents of no file yet; DriveFolder.createFile gives them one.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(Status.SUCCESS, new DriveContents(null, null)));
    }
}
