/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What is written is kept in memory and lands in the file on commit or DriveFolder.createFile.
 */
public class DriveContents {
    private final File file;
    private final InputStream inputStream;
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    DriveContents(File file, InputStream inputStream) {
        this.file = file;
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void discard(GoogleApiClient client) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // Nothing was written, so nothing is lost.
        }
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        return new PendingResult<>(writeTo(file));
    }

    Status writeTo(File target) {
        try {
            FileOutputStream os = new FileOutputStream(target);
            outputStream.writeTo(os);
            os.close();
            return Status.SUCCESS;
        } catch (IOException e) {
            return Status.FAILURE;
        }
    }
}
