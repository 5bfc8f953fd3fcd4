/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * The Drive is kept as real folders and files under the app's files directory, in "drive".
 */
public class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();
}
