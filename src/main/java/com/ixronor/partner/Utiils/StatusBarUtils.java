/*
 * Draws its own colored status bar: it pads the window's content by the status bar height and lays
 * a view of that height at the top of the decor view. Each call adds another such view and applies
 * the padding again.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixronor.partner.R;

public class StatusBarUtils {
    /**
     * 获取通知栏的高度
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimension by name and returns 0 when the
        // resource is not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId)
                : 0;
    }

    /**
     * 重新在通知栏添加一个相同high的view，颜色去设置
     */
    public static void addStatusBarView(int statusColor, Window window) {
        ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        contentView.setPadding(0, getStatusBarHeight(window.getContext()), 0, 0);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        int statusBarHeight = getStatusBarHeight(window.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        // statusColor is a color resource id, not a color value; 0 selects R.color.black_60.
        if (statusColor == 0) {
            statusBarView.setBackgroundResource(R.color.black_60);
        } else {
            statusBarView.setBackgroundResource(statusColor);
        }
        decorView.addView(statusBarView);
    }
}
