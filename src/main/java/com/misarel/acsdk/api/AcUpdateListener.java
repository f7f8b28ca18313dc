/*
 * Told the result code and message of a signature-library update.
 */
package com.misarel.acsdk.api;

public interface AcUpdateListener {
    void updateComplete(int code, String msg);
}
