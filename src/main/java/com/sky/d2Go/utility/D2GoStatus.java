/*
 * Lists the states a download can be in.
 */
package com.sky.d2Go.utility;

public enum D2GoStatus
{
    DOWNLOADING,
    DOWNLOADED,
    FAILED,
    PAUSED;
}
