/*
 * Reports whether notifications are enabled for this app, through the support library's
 * NotificationManagerCompat.
 */
package com.ixronor.partner.Utiils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    /**
     * 检测通知是否开启
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
