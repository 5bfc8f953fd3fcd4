/*
 * Single-method callback that hands one string result back to its implementer.
 */
package com.apps.sreeni.qcktag.util;

public interface InputListener {
    public void inputResult(String val);
}
