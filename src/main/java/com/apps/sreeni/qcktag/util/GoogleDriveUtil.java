/*
 * Builds a GoogleApiClient for the Drive API with the Drive.SCOPE_FILE scope and the caller's
 * connection and failure callbacks; it does not connect, so the caller must call connect and
 * handle the result through those callbacks.
 */
package com.apps.sreeni.qcktag.util;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public class GoogleDriveUtil {

    public static GoogleApiClient getDriveClient(Context context,
                                                 GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                 GoogleApiClient.OnConnectionFailedListener failedListener)
    {
        return new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(failedListener)
                .build();
    }
}
