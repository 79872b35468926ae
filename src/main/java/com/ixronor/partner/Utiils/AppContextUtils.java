/*
 * Static shortcuts to the application-wide Context held by myapplication, plus a dp-to-pixel
 * conversion that uses that context's display density.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.content.res.Resources;

import com.ixronor.partner.application.myapplication;

public class AppContextUtils {

    public static Context getAppContext() {
        return myapplication.getAppContext();
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static String getAppPackageName() {
        return getAppContext().getPackageName();
    }

    public static int dpToPx(int dp) {
        final float scale = getAppResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * scale + 0.5f);
    }
}
