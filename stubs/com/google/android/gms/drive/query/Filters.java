/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive.query;

/**
 * A filter on one field; the stand-in's Drive only knows titles.
 */
public class Filters {
    final String field;
    final String value;

    private Filters(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public static Filters eq(String field, String value) {
        return new Filters(field, value);
    }
}
