/*
 * Wraps a focusable PopupWindow around a given content view, defaulting to wrap-content size, and
 * closes it on the back key or on a touch that the content view itself receives. show and dismiss
 * check the current showing state first, so repeated calls do nothing extra.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

//popupwindow帮助类
public class PopupHelper {

    private Context context;
    private PopupWindow popupWindow;

    /**
     * @param contentView 子View
     */
    public PopupHelper(Context context, View contentView) {
        this(context, contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param contentView 子View
     * @param width       宽
     * @param height      高
     */
    public PopupHelper(Context context, View contentView, int width, int height) {

        init(context, contentView, width, height);
    }

    private void init(Context context, View contentView, int width, int height) {

        this.context = context;

        // The content view must be able to take focus, and the window must be focusable, for the
        // back key to reach the key listener below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setFocusable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;
                // Only the back key is consumed; all other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // A touch handled by the content view itself dismisses the popup and consumes the event;
        // touches that a child view consumes first do not reach this listener.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;
                if (popupWindow != null && popupWindow.isShowing()) {

                    popupWindow.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * @param gravity 位置
     */
    public void show(View view, int gravity, int x, int y) {
        // Skips the call when the popup is already showing, so the first position stays in effect.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view, gravity, x, y);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
