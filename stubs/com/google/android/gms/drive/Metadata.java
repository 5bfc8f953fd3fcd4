/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
