/*
 * Callback interface whose one method hands its receiver a message string.
 */
package com.yd.ydlink;

public interface Notification {

    void sentNotification(String msg);
}
