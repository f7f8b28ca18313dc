/*
 * Which apps a scan covers: every installed app, the non-system ones, or the packages of the
 * running processes.
 */
package com.misarel.acsdk.api;

public enum ScanRange {
    ALL, THIRD, RUNNING
}
