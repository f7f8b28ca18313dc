/*
 * Told about each newly installed app that the install monitor flags.
 */
package com.misarel.acsdk.api;

public interface AcInstallListener {
    void findOne(CheatingItem item);
}
