/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (not served by any registry).
 * A plain share: shareToQQ hands the link (title, summary, target URL as text) or the local image
 * of the Bundle (keys in com.tencent.connect.share.QQShare) to the installed QQ app
 * (com.tencent.mobileqq or com.tencent.qqlite) with an ACTION_SEND intent and then reports
 * onComplete; with no QQ installed (the case on these machines) or when QQ cannot take it, it
 * reports onError. Local images travel as content URIs of the app's FileProvider
 * (authority "<package>.fileprovider"). Nothing is pending afterwards, so onActivityResult has
 * nothing to deliver.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.qqlite"};
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final int ERROR_SHARE_FAILED = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String qq = installedQq(activity);
        if (qq == null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "没有安装QQ", null));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(qq);
        try {
            if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                File image = new File(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, ""));
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                String title = params.getString(QQShare.SHARE_TO_QQ_TITLE, "");
                StringBuilder text = new StringBuilder(title);
                appendLine(text, params.getString(QQShare.SHARE_TO_QQ_SUMMARY));
                appendLine(text, params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            activity.startActivity(send);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            listener.onError(new UiError(ERROR_SHARE_FAILED, "分享失败", e.getMessage()));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("appid", appId);
        } catch (JSONException ignored) {
        }
        listener.onComplete(response);
    }

    /** Always false: the stand-in's shares finish inside shareToQQ. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line != null && !line.isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    private static String installedQq(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : QQ_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}
