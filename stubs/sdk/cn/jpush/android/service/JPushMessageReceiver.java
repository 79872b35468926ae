/*
 * Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (JPush client SDK; no
 * registry serves it): the base of the app's main.activity.MyJpushReciver, which overrides none
 * of its callbacks. There is no push service here, so nothing is sent to it; a broadcast that
 * reaches it anyway is ignored.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
