/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
    }

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    /**
     * Ignores the listener and opens at once; Play services works in the background, reporting
     * download progress to the listener.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        try {
            DriveContents contents = new DriveContents(file,
                    mode == MODE_READ_ONLY ? new FileInputStream(file) : null);
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS, contents));
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.FAILURE, null));
        }
    }
}
