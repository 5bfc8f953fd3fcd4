/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The stand-in does its work when the call is made, so the result is ready at once.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
