/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush client SDK; no registry serves
 * it). There is no push service here: setAlias/deleteAlias keep the device's alias in the app's
 * SharedPreferences ("jpush_standin"), where getAlias reads it back (getAlias is the stand-in's
 * own, for tests). The action and extra names are those the app's receivers
 * (main.activity.MyReciver, registered in the manifest) listen for.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    /** Broadcast when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The JSON text of the push's extra fields, e.g. {"type":"2"}. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ALIAS = "alias";

    /** Sets the alias the backend pushes to this device by; sequence only tags the request. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    /** Removes the device's alias. */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
    }

    /** Stand-in only: the alias set last, or null. */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
