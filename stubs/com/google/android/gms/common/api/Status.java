/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.common.api;

public class Status {
    public static final Status SUCCESS = new Status(true);
    public static final Status FAILURE = new Status(false);

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
