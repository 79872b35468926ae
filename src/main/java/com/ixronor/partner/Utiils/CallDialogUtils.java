/*
 * Builds a call-confirmation dialog from the dialog_kefunumber layout in three variants: a service
 * number from AppConfig.systemConfig, a given number, and a given number whose dial also sends a
 * call record to the server. Each variant wires the cancel view to dismiss and the call view to
 * open the system dialer with a tel: URI. It then stores the dialog in the shared static field
 * before showing it. The recording variant requires a logged-in user up front and, after the
 * dialer opens, posts the record asynchronously through ApiClient.
 */
package com.ixronor.partner.Utiils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//拨打电话服务
public class CallDialogUtils {

    /**
     * Holds the most recently shown dialog of any variant; each show call overwrites it, and
     * nothing here clears it after dismissal.
     */
    private static AlertDialog dialog;

    public static void showServiceDialog(final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        // The local dialog is final so the click listeners can capture it and dismiss exactly this
        // instance, not whatever the static field holds later.
        final AlertDialog dialog = builder.create();
        View contentView = View
                .inflate(context, R.layout.dialog_kefunumber, null);
        final TextView phoneView = (TextView) contentView.findViewById(R.id.telephonenumber);

        // If the config map or its company_phone entry is missing, the number that comes with the
        // layout stays as shown.
        if (AppConfig.systemConfig != null && AppConfig.systemConfig.get("company_phone") != null) {
            phoneView.setText(AppConfig.systemConfig.get("company_phone"));
        }
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.call_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The number is read from the view at click time, so it is whatever the
                        // dialog displays, configured or default.
                        String phone = phoneView.getText().toString();
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call itself; NEW_TASK lets the activity start from a context
                        // that is not an Activity.
                        Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        dialog.setView(contentView);
        CallDialogUtils.dialog = dialog;
        dialog.show();
    }

    public static void showPhoneDialog(final Context context, final String phone) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        final AlertDialog dialog = builder.create();
        View contentView = View
                .inflate(context, R.layout.dialog_kefunumber, null);
        TextView phoneView = (TextView) contentView.findViewById(R.id.telephonenumber);
        phoneView.setText(phone);

        contentView.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.call_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        dialog.setView(contentView);
        CallDialogUtils.dialog = dialog;
        dialog.show();
    }

    //查看电话
    public static void showPhoneDialogWithRecord(final Context context, final String phone,
                                                 final int id, final int type) {
        // Without a logged-in user no dialog appears and the login prompt is shown instead;
        // recordCall later reads loginUser's id at click time without a null check of its own.
        if (myapplication.loginUser == null) {
            ShareUtils.showLoginDialog(context);
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        final AlertDialog dialog = builder.create();
        View contentView = View
                .inflate(context, R.layout.dialog_kefunumber, null);
        TextView phoneView = (TextView) contentView.findViewById(R.id.telephonenumber);
        phoneView.setText(phone);

        contentView.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.call_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        // The record is sent only after startActivity returns, so if no dialer can
                        // handle the intent the exception is thrown before any record goes out.
                        recordCall(id, type);
                        dialog.dismiss();
                    }
                });

        dialog.setView(contentView);
        CallDialogUtils.dialog = dialog;
        dialog.show();
    }

    /**
     * Builds the record JSON: type 1 sends call=dial with myMarriageSeekingId, type 2 sends
     * call=call with recruitmentId, and any other type sends only userId.
     */
    private static void recordCall(int id, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == 1) {
                jsonObject.put("call", "dial");
                jsonObject.put("myMarriageSeekingId", id);
            } else if (type == 2) {
                jsonObject.put("call", "call");
                jsonObject.put("recruitmentId", id);
            }
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string passes through RequestEncoder.encode before sending; the request runs on
        // the IO scheduler, its callbacks run on the main thread, and failures are ignored.
        ApiClient.getApiServiceWithoutInit()
                .addCallRecord(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> objectBaseBean) {
                        CommonUtils.toJsonString(objectBaseBean);
                    }
                });
    }
}
