/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
}
