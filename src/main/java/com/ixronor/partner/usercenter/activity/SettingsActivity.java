/*
 * Runs the settings screen: it shows whether the signed-in user's phone and WeChat are bound,
 * rebinds the phone through an SMS-code dialog, stores the red-packet switch in local config,
 * signs out, and checks for app updates. initData reads the global login user and the installed
 * version, then asks the server for the latest version; updateVersionView compares the two as
 * integers built by removing the dots. When the user taps the version row and a newer build
 * exists, an update dialog starts one of two downloads. A forced update shows a progress dialog;
 * any other update reports progress in a notification. Both downloads write the APK on a new
 * thread into the shared downloadFile field and open the package installer once it is complete.
 * onDestroy stops any running download and the SMS timer.
 */
package com.ixronor.partner.usercenter.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.SmsCountDownTimer;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.StorageUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.activity.AddressListActivity;
import com.ixronor.partner.splash.bean.VersionBean;
import com.ixronor.partner.usercenter.bean.UserInfoBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置页
 */
public class SettingsActivity extends BaseActivity {

    private LinearLayout bindCellphoneLayout;
    private LinearLayout bindWechatLayout;

    private TextView cellphoneTextView;
    private TextView wechatTextView;

    private TextView quitTextView;

    private LoginBean user;
    private View rootView;
    private LinearLayout fontSetLayout;
    private Switch redParcelSwitch;
    private AlertDialog redParcelDialog;
    /**
     * Stays true until initData has applied the saved state to the switch; while it is true,
     * unchecking the switch opens no confirmation dialog.
     */
    private Boolean redParcelSwitchGuard = true;
    private LinearLayout newVersionLayout;
    private TextView versionTextView;
    private LinearLayout ifVersionNewLayout;

    /**
     * Built by readVersionCode from versionName with the dots removed, so "2.0.5" becomes 205; it
     * stays 0 if the package lookup fails.
     */
    private int currentVersionCode;// 当前版本号

    /**
     * Set only by a tap on the version row, so the automatic check in initData never opens the
     * update dialog. It is cleared after the dialog opens; the up-to-date branch leaves it set.
     */
    private boolean updateRequested;  // 是否手动点击检查版本

    /**
     * Latest server version info, assigned only when a checkVersion response carries non-null
     * data; the update dialog and both downloads read it.
     */
    private VersionBean versionBean;

    private Subscription pendingSubscription;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private Notification notification;
    /**
     * A fixed id, so each progress update replaces the same notification and the 100% branch can
     * cancel it.
     */
    private int notificationId = 12345;

    private android.support.v7.app.AlertDialog updateDialog;

    /**
     * Holds whichever download is running so onDestroy can unsubscribe it.
     */
    private Subscription downloadSubscription;
    private TextView progressTextView;
    private Dialog downloadDialog;
    private ProgressBar downloadProgressBar;
    private TextView cancelTextView;

    /**
     * Points to the APK being written; it is reset to null on a write error, and install only
     * happens when it is non-null and non-empty.
     */
    private File downloadFile;  // 下载的文件

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so the download thread can post percent text here instead of touching the TextView
     * itself.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the percent from updateDownloadProgress, for example 42 shows "42%".
            progressTextView.setText(msg.arg1 + "%");
        }
    };

    private LinearLayout addressManagerLayout;

    @Override
    protected View createContentView() {
        rootView = View.inflate(this, R.layout.activity_settings, null);
        return rootView;
    }

    @Override
    protected void initViews() {

        bindCellphoneLayout = (LinearLayout) this.findViewById(R.id.bind_cellphone);
        bindWechatLayout = (LinearLayout) this.findViewById(R.id.bind_wechat);
        cellphoneTextView = (TextView) this.findViewById(R.id.cellphone_tv);
        wechatTextView = (TextView) this.findViewById(R.id.wechat_tv);
        quitTextView = (TextView) this.findViewById(R.id.quit);
        fontSetLayout = (LinearLayout) this.findViewById(R.id.fontset);
        addressManagerLayout = (LinearLayout) this.findViewById(R.id.address_manager);
        redParcelSwitch = (Switch) this.findViewById(R.id.switchs);
        newVersionLayout = (LinearLayout) this.findViewById(R.id.new_version);
        ifVersionNewLayout = (LinearLayout) this.findViewById(R.id.ifversionnew);

        versionTextView = (TextView) this.findViewById(R.id.version_tv);


    }

    @Override
    protected void initData() {
        // Assumes a signed-in user: the getters called below throw NullPointerException if
        // loginUser is null.
        user = myapplication.loginUser;


        // Must run before the version response arrives, because updateVersionView compares against
        // currentVersionCode; checkVersion is asynchronous, so calling it next is enough.
        readVersionCode();

        // With updateRequested false, this check only fills the version label and the new-version
        // marker.
        checkVersion();

        // An empty WeChat key shows "未认证" in grey; any other value shows "已认证" in green. The phone
        // check below follows the same rule.
        if (CommonUtils.isEmpty(user.getWe_chat_key())) {
            wechatTextView.setText("未认证");
            wechatTextView.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            wechatTextView.setText("已认证");
            wechatTextView.setTextColor(getResources().getColor(R.color.green));
        }

        if (CommonUtils.isEmpty(user.getUser_phone())) {
            cellphoneTextView.setText("未认证");
            cellphoneTextView.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            cellphoneTextView.setText("已认证");
            cellphoneTextView.setTextColor(getResources().getColor(R.color.green));
        }

        // Only the stored string "1" turns the switch on; "0" or any other value leaves it off.
        if (CommonUtils.getConfig(this, "redparcel").equals("1")) {
            redParcelSwitch.setChecked(true);
        } else {
            redParcelSwitch.setChecked(false);
        }

        // From here on, the switch listener shows the confirmation dialog when the switch goes
        // off, so later programmatic changes that uncheck it will prompt.
        redParcelSwitchGuard = false;

    }

    @Override
    protected void initListeners() {
        this.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindCellphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeCellphoneDialog();
            }
        });

        bindWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WeChat login is started only when WeChat is installed, and wechatAuthFrom is set
                // to 2 in the shared AppConfig at that point.
                if (ShareUtils2.isWechatInstalled(SettingsActivity.this)) {
                    ShareUtils2.loginWechat(SettingsActivity.this);
                    AppConfig.wechatAuthFrom = 2;
                } else {
                    Toast.makeText(SettingsActivity.this, "请安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fontSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, FontSetActivity.class));
            }
        });

        addressManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, AddressListActivity.class));
            }
        });

        quitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sign-out clears the in-memory user, the logged-in flag, the push alias and the
                // stored login info, then finishes every activity in activityMap before opening
                // MainActivity.
                myapplication.loginUser = null;
                AppConfig.isLoggedIn = false;
                JPushInterface.deleteAlias(SettingsActivity.this, AppConfig.aliasSequence);
                LoginInfoStore.clearLoginInfo(SettingsActivity.this);

                for (Map.Entry<String, FragmentActivity> entry : myapplication.activityMap.entrySet()) {
                    entry.getValue().finish();
                }

                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                // NEW_TASK lets MainActivity start even though the activities holding the current
                // task have just been told to finish.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        redParcelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Turning the switch on saves "1" at once. Turning it off saves "0" only when the
                // user confirms in the dialog.
                if (b) {
                    CommonUtils.saveConfig(SettingsActivity.this, "redparcel", "1");
                } else {
                    if (!redParcelSwitchGuard) {
                        redParcelDialog = new AlertDialog.Builder(SettingsActivity.this)
                                .setMessage("关闭后将可能错过红包，确认关闭？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        redParcelDialog.dismiss();
                                        CommonUtils.saveConfig(SettingsActivity.this, "redparcel", "0");
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        redParcelDialog.dismiss();
                                        // Re-checking fires this listener again with b true, which
                                        // saves "1" again, so the stored value stays "1" after a
                                        // cancel.
                                        redParcelSwitch.setChecked(true);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Dismissing with back or an outside touch counts as a
                                        // cancel and restores the switch the same way.
                                        redParcelSwitch.setChecked(true);
                                    }
                                }).create();
                        redParcelDialog.show();
                    }

                }
            }
        });

        // A manual check sets the flag so the response either opens the update dialog or shows
        // "已是最新版本".
        newVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRequested = true;
                checkVersion();
            }
        });
    }



    // 换绑手机号
    private AlertDialog cellphoneDialog;
    /**
     * A new timer is created on each valid code request; onDestroy cancels the last one.
     */
    SmsCountDownTimer smsTimer;

    private String smsCode;
    /**
     * Captured when the code is requested, not when OK is tapped, so the bind call uses the number
     * the code was sent to. If no code was requested it stays "" and OK shows the format toast.
     */
    private String phoneNumber = "";
    /**
     * Builds a fresh dialog on every call; its listeners reach the dialog through the
     * cellphoneDialog field, which is assigned before it is shown.
     */
    private void showChangeCellphoneDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_changecellphone, null);
        final EditText cellphoneEdit = (EditText) dialogView.findViewById(R.id.cellphone_edit);
        final EditText smsCodeEdit = (EditText) dialogView.findViewById(R.id.smscode_edit);
        final TextView smsCodeButton = (TextView) dialogView.findViewById(R.id.get_smscode);
        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber  = cellphoneEdit.getText().toString();
                if (!phoneNumber.equals("") ) {
                    // Only length is checked: an 11-character entry passes and a 10-character one
                    // is rejected with the format toast.
                    if (phoneNumber.length() == 11) { // 11 位手机号
                        // The countdown starts before the request is sent. The failure path and a
                        // refusing response both cancel it and call onFinish.
                        smsTimer = new SmsCountDownTimer(smsCodeButton, 60 * 1000, 1, Color.BLACK);
                        smsTimer.start();

                        ApiClient.getApiService().sendSmsCode(buildSendCodeParams(phoneNumber))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                    @Override
                                    public void onFinished() {

                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        smsTimer.cancel();
                                        smsTimer.onFinish();
                                        CommonUtils.showToast(SettingsActivity.this, "验证码发送失败，请重试");
                                    }

                                    @Override
                                    public void onSuccess(BaseBean<String> bean) {

                                        // The payload is passed through RequestEncoder.decode
                                        // before parsing. A whetherDisable value of 3 lets the
                                        // countdown run; any other value shows the server's
                                        // whetherDisableExplain text and stops the timer.
                                        String decodeData = RequestEncoder.decode(bean.getData());

                                        try {
                                            JSONObject jsonObject = new JSONObject(decodeData);
                                            int whetherDisable = jsonObject.getInt("whetherDisable");
                                            if (whetherDisable != 3) {
                                                CommonUtils.showToast(SettingsActivity.this, jsonObject.getString("whetherDisableExplain"));
                                                if (smsTimer != null) {
                                                    smsTimer.cancel();
                                                    smsTimer.onFinish();
                                                }
                                                return;
                                            }

                                        } catch (JSONException e) {
                                            // On malformed JSON the error is only printed, and the
                                            // countdown keeps running.
                                            e.printStackTrace();
                                        }
                                    }
                                });

                    } else {
                        Toast.makeText(SettingsActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }

            }
        });


        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cellphoneDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so an entry of only spaces counts as empty and shows
                // "请输入验证码".
                smsCode = smsCodeEdit.getText().toString().trim();
                if (!phoneNumber.equals("") ) {
                    if (phoneNumber.length() == 11) { // 11 位手机号
                        if (smsCode.equals("")) {
                            Toast.makeText(SettingsActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            ApiClient.getApiService().bindPhone(buildBindPhoneParams(phoneNumber, smsCode))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseSubscriber<BaseBean<String>>() {
                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {

                                        }

                                        @Override
                                        public void onSuccess(BaseBean<String> bean) {

                                            // type 1 closes the dialog and reloads the user so the
                                            // phone label turns green; 2 means the code timed out
                                            // and 3 means it is wrong. Any other value gives no
                                            // feedback.
                                            String decodeData = RequestEncoder.decode(bean.getData());

                                            try {
                                                JSONObject jsonObject = new JSONObject(decodeData);
                                                switch (jsonObject.getInt("type")) {
                                                    case 1:
                                                        cellphoneDialog.dismiss();
                                                        refreshUserInfo();
                                                        CommonUtils.showToast(SettingsActivity.this, "绑定成功");
                                                        break;
                                                    case 2:
                                                        CommonUtils.showToast(SettingsActivity.this, "验证码超时");
                                                        break;
                                                    case 3:
                                                        CommonUtils.showToast(SettingsActivity.this, "验证码错误");
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    } else {
                        Toast.makeText(SettingsActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Created after all listeners are attached; no click can reach them before this
        // assignment, so the dismiss calls always find the dialog.
        cellphoneDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        cellphoneDialog.show();

    }

    /**
     * Builds the send-code request as JSON with sendCodeType 2 and a fixed explain text, then
     * passes the serialized string through RequestEncoder.encode, as every request in this class
     * does.
     */
    private String buildSendCodeParams(String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("sendCodeType", 2);
            jsonObject.put("explain", "绑定手机号");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    /**
     * Reads the user id from the global login user, so a user must be signed in.
     */
    private String buildBindPhoneParams(String phoneNumber, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("code", code);
            jsonObject.put("explain", "绑定手机号");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    /**
     * Replaces the global login user with the one returned by the server and reruns initData. That
     * rerun also repeats the version check and reapplies the switch state. Failures are ignored,
     * leaving the old user in place.
     */
    private void refreshUserInfo() {
        ApiClient.getApiService().getUserInfo(buildUserInfoParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {

                        String decodeData = RequestEncoder.decode(bean.getData());

                        // Gson maps the decoded JSON into UserInfoBean and only its nested user
                        // object is kept.
                        LoginBean loginBean = new Gson().fromJson(decodeData, UserInfoBean.class).getUser();
                        myapplication.loginUser = loginBean;
                        initData();
                    }
                });
    }

    /**
     * Encodes a JSON object holding just the current user's id.
     */
    private String buildUserInfoParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    /**
     * 读取当前版本号（由 versionName 去掉点号得到）
     */
    private void readVersionCode() {
        // The version string is turned into an int by removing the dots, for example "1.2.3"
        // becomes 123. A name with other non-digit characters makes parseInt throw
        // NumberFormatException, which this catch does not handle.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = Integer.parseInt(info.versionName.replace(".", ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查版本
     */
    private void checkVersion() {


        // The request body carries only machineType 2 and is encoded the same way as the other
        // requests.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("machineType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getVersionInfo(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<VersionBean>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(BaseBean<VersionBean> bean) {
                        // A response without data leaves versionBean and the screen unchanged.
                        if (bean.getData() != null) {
                            versionBean = bean.getData();

                            updateVersionView();
                        }
                    }
                });
    }

    private void updateVersionView() {
        if (versionBean == null) {
            Toast.makeText(this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // The server version is reduced to an int the same way as the local one: "2.1.0" gives
            // 210, so with a local 205 the new-version marker is shown.
            String versionName = versionBean.getVersion();
            int version = Integer.parseInt(versionName.replace(".", ""));
            versionTextView.setText("v" + versionName);
            if (version > currentVersionCode) {
                ifVersionNewLayout.setVisibility(View.VISIBLE);
                if (updateRequested) {
                    promptUpdate();
                    updateRequested = false;
                }
            } else {
                if (updateRequested) {
                    CommonUtils.showToastMessage("已是最新版本");
                }
                ifVersionNewLayout.setVisibility(View.GONE);
            }
        }

    }

    private void promptUpdate() {
        showUpdateDialog();
    }

    private Uri apkUri;

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog() {

        // Builds the update dialog from the server's release notes. Both of its buttons dismiss it
        // through the updateDialog field, which is assigned before show.
        View v = View.inflate(this, R.layout.dialog_download, null);


        ImageView cancel = (ImageView) v.findViewById(R.id.cancel);
        TextView activitydescription = (TextView) v.findViewById(R.id.activitydescription);


        TextView update = (TextView) v.findViewById(R.id.update);


        activitydescription.setText(versionBean.getVersion_introduce());

        if (versionBean.getVersion_type() == 3) {
            cancel = (ImageView) v.findViewById(R.id.cancel);
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog must be shown before the download starts, because
                // updateDownloadProgress writes to downloadProgressBar and progressTextView, which
                // it creates.
                if (versionBean.getVersion_type() == 3) {   // 强制更新
                    updateDialog.dismiss();
                    showDownloadProgressDialog();
                    downloadApkWithDialog(versionBean.getDownload_url(), versionBean.getVersion());
                } else {
                    // Non-forced updates download in the background with a notification, and the
                    // dialog closes at once.
                    downloadInBackground();
                    updateDialog.dismiss();
                }

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });


        // The builder only creates the dialog; the inflated layout is attached afterwards with
        // setView.
        updateDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.NoBackGroundDialog)
                .create();
        updateDialog.setView(v);

        // For a forced update the close icon is hidden and the back key goes through
        // backPressListener. In every case a touch outside does not close the dialog.
        if (versionBean.getVersion_type() == 3) {//强制更新
            cancel.setVisibility(View.GONE);
            updateDialog.setOnKeyListener(backPressListener);
        }
        updateDialog.setCanceledOnTouchOutside(false);

        updateDialog.show();
    }

    /**
     * 后台下载
     */
    private void downloadInBackground() {
        // Tells the user the download runs in the background, then starts it with the server URL
        // and version.
        Toast.makeText(this, "文件在后台开始下载", Toast.LENGTH_SHORT).show();
        startBackgroundDownload(versionBean.getDownload_url(), versionBean.getVersion());
    }


    /**
     * 显示下载进度弹窗
     */
    private void showDownloadProgressDialog() {

        // Title-less dialog showing the bar and the percent text. Its cancel action finishes the
        // activity, and onDestroy then unsubscribes the running download.
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = View.inflate(this, R.layout.splash_down_dialog, null);
        downloadProgressBar = (ProgressBar) v.findViewById(R.id.pb_down);
        progressTextView = (TextView) v.findViewById(R.id.tv_probar);
        cancelTextView = (TextView) v.findViewById(R.id.tv_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                finish();
            }
        });

        // The maximum of 100 matches the whole-number percentages the download loop reports.
        downloadProgressBar.setMax(100);
        downloadDialog.setContentView(v);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }



    @Override
    protected void onDestroy() {
        // Stops the downloads and the timer so no callback touches this activity's views after it
        // is destroyed.
        if (pendingSubscription != null && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
        }

        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 后台下载开始
     */
    private void startBackgroundDownload(String url, String version) {
        // Posts a 0% notification first so progress is visible before the first bytes arrive.
        updateDownloadNotification(0);

        downloadApkWithNotification(url, version);
    }

    /**
     * 更新通知栏下载进度
     */
    private void updateDownloadNotification(int precent) {
        // The manager and builder are created lazily on the first update and then reused, so later
        // calls change only the progress and text.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)// 设置小图标
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        }

        // The progress bar range is 0..100, matching the percent computed by the download loop.
        notificationBuilder.setProgress(100, precent, false);

        // At 100 with a file present, the notification is removed and the installer is opened. The
        // return skips notify, so the notification is not posted again. Before Android N a file
        // URI is used; from N on a content URI from FileProvider with a read grant is used, since
        // exposing file URIs to other apps throws there.
        if (precent == 100 && downloadFile != null) {  // 下载完成，直接安装
            notificationManager.cancel(notificationId);

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri = Uri.fromFile(downloadFile);
            } else {
                apkUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", downloadFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
            return;

        } else {
            // Any value other than a finished 100 only updates the text, for example "下载进度37%".
            notificationBuilder.setContentText("下载进度" + precent + "%");
        }
        notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);
    }

    /**
     * 更新下载弹窗进度
     */
    private void updateDownloadProgress(int precent) {

        // Runs on the download thread, both for progress and at completion. The bar is set
        // directly, while the percent text goes through progressHandler to the main thread. The
        // 100 branch opens the installer the same way as the notification path and then closes the
        // progress dialog.
        if (precent == 100 && downloadFile != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri = Uri.fromFile(downloadFile);
            } else {
                apkUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", downloadFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
            downloadDialog.dismiss();
        } else {
            downloadProgressBar.setProgress(precent);
            Message message = new Message();
            message.arg1 = precent;
            progressHandler.sendMessage(message);
        }
    }

    /**
     * 下载APK，有下载通知
     */
    @NonNull
    private void downloadApkWithNotification(String url, final String version) {

        // subscribeOn a new thread without observeOn, so onNext, onCompleted and onError all run
        // on that thread.
        downloadSubscription = ApiClient.getApiServiceWithoutInit().download(url)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // Installs only when writing succeeded, because an IOException nulls
                        // downloadFile, and only when the file is non-empty. onError just prints,
                        // leaving the notification at its last percent.
                        if (downloadFile != null && downloadFile.length() > 0) {
                            updateDownloadNotification(100);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        writeResponseBody(responseBody);
                    }

                    // Saves to the download dir as "update" plus the version plus ".apk", for
                    // example update2.1.0.apk, reading in 1 MB chunks.
                    public void writeResponseBody(ResponseBody body) {

                        InputStream is = null;

                        String savePath = StorageUtils.getDiskDir("download");
                        String fileName = "update" + version + ".apk";

                        long total = body.contentLength();
                        long current = 0;
                        int progress = 0;
                        int lastProgress = 0;
                        BufferedOutputStream bos = null;

                        try {
                            is = body.byteStream();
                            downloadFile = new File(savePath, fileName);
                            bos = new BufferedOutputStream(new FileOutputStream(downloadFile));

                            byte data[] = new byte[1024 * 1024];
                            int count;

                            while ((count = is.read(data)) != -1) {
                                bos.write(data, 0, count);
                                current += count;
                                // Percent of bytes written: 5,000,000 of 20,000,000 gives 25. If
                                // OkHttp reports an unknown length as -1, the value is negative
                                // and no intermediate update is sent.
                                progress = (int) ((current / (float) total) * 100);
                                // 进度增加超过1%才更新，避免更新过于频繁
                                if (progress != 0 && progress != 100 && progress - lastProgress > 1) {
                                    // A value is reported only when it is more than 1 above the
                                    // last reported one, and never at 0 or 100. After 25 is
                                    // reported, 26 is skipped and 27 is reported. The final 100
                                    // comes from onCompleted.
                                    lastProgress = progress;
                                    updateDownloadNotification(progress);
                                }

                                bos.flush();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            downloadFile = null;
                        } finally {
                            // Closing the body also releases the byte stream taken from it, so the
                            // input stream needs no separate close.
                            body.close();
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 下载APK，有下载弹窗
     */
    @NonNull
    private void downloadApkWithDialog(String url, final String version) {

        // Same download and write as the notification version, but progress and completion go to
        // the dialog through updateDownloadProgress.
        downloadSubscription = ApiClient.getApiServiceWithoutInit().download(url)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        if (downloadFile != null && downloadFile.length() > 0) {
                            updateDownloadProgress(100);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        writeResponseBody(responseBody);
                    }

                    public void writeResponseBody(ResponseBody body) {

                        InputStream is = null;

                        String savePath = StorageUtils.getDiskDir("download");
                        String fileName = "update" + version + ".apk";

                        long total = body.contentLength();
                        long current = 0;
                        int progress = 0;
                        int lastProgress = 0;
                        BufferedOutputStream bos = null;

                        try {
                            is = body.byteStream();
                            downloadFile = new File(savePath, fileName);
                            bos = new BufferedOutputStream(new FileOutputStream(downloadFile));

                            byte data[] = new byte[1024 * 1024];
                            int count;

                            while ((count = is.read(data)) != -1) {
                                bos.write(data, 0, count);
                                current += count;
                                // Same percent rule as the background download: bytes written
                                // divided by contentLength, times 100, truncated to an int.
                                progress = (int) ((current / (float) total) * 100);
                                // 进度增加超过1%才更新，避免更新过于频繁
                                if (progress != 0 && progress != 100 && progress - lastProgress > 1) {
                                    lastProgress = progress;
                                    updateDownloadProgress(progress);
                                }

                                bos.flush();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write clears the file so onCompleted will not open the
                            // installer.
                            downloadFile = null;
                        } finally {
                            body.close();
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }



    /**
     * Time of the last back key event handled by backPressListener; 0 means none yet.
     */
    private long lastBackPressTime = 0;
    private int backPressCount = 0;

    // 屏蔽返回键
    DialogInterface.OnKeyListener backPressListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) { // 第一次按返回键
                    Toast.makeText(SettingsActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    updateDialog.dismiss();
                    finish();
                }
                backPressCount++;
            } else {
                Log.i("sdasdas", "kkk");
                return false;
            }
            return true;
        }
    };
}
