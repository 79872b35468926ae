/*
 * Switches status bar icons between dark and light, choosing the mechanism by platform level: the
 * standard light-status-bar flag from Android 6.0, two reflective vendor hooks on 4.4 through 5.x,
 * and nothing below 4.4. getDarkModeType probes the vendor hooks by calling them with dark set. On
 * those versions both public toggles therefore apply dark icons once during detection before
 * applying their own setting.
 */
package com.ixronor.partner.Utiils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DarkModeUtils {

    /**
     * 获取浅色模式的类型
     */
    private static int getDarkModeType(Window window) {
        // Returns 0 for no support, 1 when setMiuiDarkMode succeeded, 2 when setMeizuDarkMode
        // succeeded, and 3 for the platform flag; the vendor probes run only below 6.0 and from
        // 4.4 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return 3;
        }

        boolean isSet = setMiuiDarkMode(window, true);
        if (isSet) {
            return 1;
        }

        isSet = setMeizuDarkMode(window, true);
        if (isSet) {
            return 2;
        }
        return 0;
    }

    /**
     * 浅色模式，字体颜色
     */
    public static void setDarkStatusBarIcons(Window window) {

        int type = getDarkModeType(window);
        if (type == 1) {
            setMiuiDarkMode(window, true);
        } else if (type == 2) {
            setMeizuDarkMode(window, true);
        } else if (type == 3) {
            //Android6.0设置字体颜色
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 深色模式，字体颜色
     */
    public static void clearDarkStatusBarIcons(Window window) {

        int type = getDarkModeType(window);
        if (type == 1) {
            setMiuiDarkMode(window, false);
        } else if (type == 2) {
            setMeizuDarkMode(window, false);
        } else if (type == 3) {
            // Setting visibility to 0 clears the light-status-bar flag along with every other
            // system UI flag the decor view had.
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * 设置魅族手机状态栏模式为浅色模式
     */
    public static boolean setMeizuDarkMode(Window window, boolean dark) {
        // Any reflection failure, such as a missing field, is swallowed and leaves the result
        // false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null receiver, and the flags word
                // comes from this window's LayoutParams; dark ORs the bit in, light masks it out,
                // and other bits stay as they were.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the params back makes the window apply the changed flags.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean setMiuiDarkMode(Window window, boolean darkmode) {

        boolean result = false;

        if (window != null) {
            Class clazz = window.getClass();

            try {
                int darkModeFlag = 0;
                Class layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Both calls pass the flag as the second argument; only the first argument
                // differs, the flag for dark icons and 0 to clear them.
                if (darkmode) {
                    // 黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // 清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;

    }
}
