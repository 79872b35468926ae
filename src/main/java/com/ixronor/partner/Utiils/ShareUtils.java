/*
 * Static UI helpers: window dimming, toasts centred or in the default place, the sign-in prompt
 * and the share popup. showSharePopup builds one link, title and summary from the entry and passes
 * them with SEEKING_SHARE_TYPE to ShareUtils2 from each of three buttons. It dims an Activity's
 * window while the popup is open, and only the QQ call receives a picture from photoUrl.
 */
package com.ixronor.partner.Utiils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;

/**
 * Dialogs and popups shared by the screens; showLoginDialog is the way to the sign-in screen.
 */
public class ShareUtils {

    /** The share-link type of a matchmaking entry (AppConfig.shareUrls). */
    private static final int SEEKING_SHARE_TYPE = 5;

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // alpha 1 is opaque and 0.5 lets what is behind show through; setAttributes is needed for
        // the change to take effect.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centred, unlike showToastNoGravity, which keeps the default toast position through
        // CommonUtils.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastNoGravity(Context context, String message) {
        CommonUtils.showToast(context, message);
    }

    /** Asks the user to sign in; "登录" opens the sign-in screen. */
    public static void showLoginDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("您还没有登录，请先登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("登录", (dialog, which) -> {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Starting an Activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                })
                .show();
    }

    /** Shares a matchmaking entry to WeChat friends, the WeChat timeline or QQ. */
    public static void showSharePopup(View anchor, final BlinddateBean.MyMarriageSeeking seeking, final Context context, final int currentPhoto) {
        View view = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // Focusable and outside-touchable with a background set, so Back or a tap outside
        // dismisses the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Only a query such as "?marriageSeekingId=12"; no host is added here.
        final String url = "?marriageSeekingId=" + seeking.getMy_marriage_seeking_id();
        final String title = seeking.getUser_name();
        final String summary = seeking.getAdvantage();
        view.findViewById(R.id.wechat_frends).setOnClickListener(v -> {
            // The two WeChat buttons differ only in this boolean.
            ShareUtils2.shareWebpageToWechat(context, null, SEEKING_SHARE_TYPE, true, url, title, summary, null);
            popup.dismiss();
        });
        view.findViewById(R.id.wechat_share).setOnClickListener(v -> {
            ShareUtils2.shareWebpageToWechat(context, null, SEEKING_SHARE_TYPE, false, url, title, summary, null);
            popup.dismiss();
        });
        view.findViewById(R.id.qq_friends).setOnClickListener(v -> {
            ShareUtils2.shareLinkToQq(context, AppConfig.tencentApi, null, SEEKING_SHARE_TYPE, url, title, summary, photoUrl(seeking, currentPhoto));
            popup.dismiss();
        });
        // For other contexts nothing is dimmed and no dismiss listener is set, so there is nothing
        // to restore.
        if (context instanceof Activity) {
            setWindowAlpha((Activity) context, 0.5f);
            popup.setOnDismissListener(() -> setWindowAlpha((Activity) context, 1f));
        }
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private static String photoUrl(BlinddateBean.MyMarriageSeeking seeking, int index) {
        // null for a missing list or an index outside it, e.g. currentPhoto 3 with three photos.
        if (seeking.getMarriageSeekingUserPhoto() == null || index < 0 || index >= seeking.getMarriageSeekingUserPhoto().size()) {
            return null;
        }
        return seeking.getMarriageSeekingUserPhoto().get(index).getUser_compress_photo_url();
    }
}
