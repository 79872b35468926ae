/*
 * Runs a withdrawal screen that loads the user's available balance, checks the typed amount as it
 * changes, and submits a withdrawal request. On apply, a user with no WeChat key is asked to log
 * in with WeChat. The returned auth code is picked up in onResume and sent by bindWeChat, which
 * can then call applyWithdraw. A user with a key gets a phone and SMS code dialog whose OK button
 * calls applyWithdraw. The fields withdrawAmount, phoneNumber, smsCode and returnJsons are filled
 * by earlier steps and read later by the request builders. Every request body is encoded with
 * RequestEncoder, and responses are handled on the main thread.
 */
package com.ixronor.partner.usercenter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.SmsCountDownTimer;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.usercenter.bean.BalanceBean;
import com.ixronor.partner.usercenter.bean.UserInfoBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithoutActivity extends BaseActivity {

    private TextView backText;
    private EditText moneyInput;
    private TextView allMoneyView;
    private TextView availableView;
    private TextView applyButton;

    /**
     * Holds the balance parsed by loadBalance and stays 0 until that response arrives. Until then,
     * the watcher reverts any positive input and the all-money button fills in "0.0".
     */
    private double availableMoney;
    /**
     * Holds the amount shown just before the current edit, which the watcher writes back when it
     * rejects an edit.
     */
    private double lastInputMoney;
    /**
     * Parsed by the apply button and read by buildApplyParams, including when applyWithdraw is
     * reached later through bindWeChat.
     */
    double withdrawAmount;

    /**
     * Shared by the bind-WeChat prompt and the rebind prompt; their button handlers dismiss
     * through this field rather than through the callback's own dialog argument.
     */
    private AlertDialog dialog;

    /**
     * Set from a type 3 bindWeChat response and sent back on the next bindWeChat call.
     */
    private String returnJsons;
    /**
     * Set by the SMS dialog's OK button and read by buildApplyParams.
     */
    private String smsCode;
    private AlertDialog codeDialog;
    /**
     * Created on each send-code tap; the latest one is cancelled in onDestroy so it stops ticking
     * after the screen is gone.
     */
    private SmsCountDownTimer smsTimer;
    /**
     * Replaces myapplication.loginUser with the server's copy, so the WeChat key check in the
     * apply handler sees a key bound since login. A failure leaves loginUser unchanged.
     */
    private BaseSubscriber<BaseBean<String>> userInfoObserver = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable e) {

        }

        @Override
        public void onSuccess(BaseBean<String> response) {
            // The payload is decoded first, then parsed into UserInfoBean.
            String s = RequestEncoder.decode(response.getData());
            UserInfoBean userInfoBean = new Gson().fromJson(s, UserInfoBean.class);
            myapplication.loginUser = userInfoBean.getUser();
        }
    };
   /**
    * Filled only when the send-code button is tapped; if it is never tapped, it stays "" and the
    * OK button reports a bad phone number.
    */
   private String phoneNumber = "";

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_without, null);
    }

    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.back_tv);
        moneyInput = (EditText) findViewById(R.id.without_money);
        allMoneyView = (TextView) findViewById(R.id.all_money);
        availableView = (TextView) findViewById(R.id.avaliable_tv);
        applyButton = (TextView) findViewById(R.id.shenqingtixian);
    }

    @Override
    protected void initData() {
        // Reports the analytics event "getmoney" once per screen creation.
        MobclickAgent.onEvent(myapplication.getContext(), "getmoney");
        loadBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a WeChat login, so the stored user stays
        // current.
        loadUserInfo();

        // A WeChat login started here leaves its auth code in AppConfig.wechatAuthCode. bindWeChat
        // copies the code into its request body synchronously, so clearing the static on the next
        // line still sends it, and the code is used only once.
        if (AppConfig.wechatAuthCode!=null) bindWeChat();
        AppConfig.wechatAuthCode = null;
    }

    @Override
    protected void onDestroy() {
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Posts the userId and shows the returned available price with a "¥" prefix. A null or empty
     * price makes availableMoney 0, and a null decoded payload leaves both the view and the field
     * unchanged.
     */
    private void loadBalance() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getService().getBalance(
                RequestEncoder.encode(obj.toString())).subscribeOn(Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {


            }

            @Override
            public void onSuccess(BaseBean<String> response) {
                String s = RequestEncoder.decode(response.getData());
                if (s != null) {
                    BalanceBean balanceBean = new Gson().fromJson(s, BalanceBean.class);
                    availableView.setText("¥" + balanceBean.getAvailable_price());
                    if (balanceBean.getAvailable_price() != null && !balanceBean.getAvailable_price().equals("")) {
                        // For example, "35.50" becomes 35.5, which is the ceiling the text watcher
                        // enforces.
                        availableMoney = Double.parseDouble(balanceBean.getAvailable_price());
                    } else {
                        availableMoney = 0;
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        allMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the field with the double's string form; for example, 100.0 gives "100.0",
                // which passes the watcher's two-decimal check. The cursor is then moved to the
                // end.
                moneyInput.setText(availableMoney + "");
                int length = moneyInput.getText().toString().length();
                moneyInput.setSelection(length);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = moneyInput.getText().toString();

                // "" and "." are rejected before parsing, because Double.parseDouble throws on
                // both.
                if (s.equals("") || s.equals(".")) {
                    Toast.makeText(WithoutActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                     withdrawAmount = Double.parseDouble(s);
                    if (withdrawAmount <= 0) {
                        Toast.makeText(WithoutActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (withdrawAmount < AppConfig.minWithdrawAmount) {
                        Toast.makeText(WithoutActivity.this, "提现金额不能少于" + AppConfig.minWithdrawAmount + "元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Without a WeChat key, the user is offered a WeChat login whose result comes back
                // through onResume. With a key, the phone/SMS dialog opens directly.
                if (CommonUtils.isEmpty(myapplication.loginUser.getWe_chat_key())) {
                    dialog = new AlertDialog.Builder(WithoutActivity.this).setMessage("提现需要绑定微信，是否现在绑定微信？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ShareUtils2.isWechatInstalled(WithoutActivity.this)) {
                                        ShareUtils2.loginWechat(WithoutActivity.this);
                                        // Marks this login as started from the bind prompt with
                                        // the value 2; applyWithdraw sets 3 instead.
                                        AppConfig.wechatAuthFrom = 2;
                                    } else {
                                        Toast.makeText(WithoutActivity.this, "请安装微信", Toast.LENGTH_SHORT).show();
                                    }
                                    WithoutActivity.this.dialog.dismiss();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WithoutActivity.this.dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                } else {
                    showChangePhoneDialog();
                }
            }
        });

        // beforeTextChanged records the old value and afterTextChanged checks the new text,
        // restoring the old value when the edit goes past the balance or past two decimals.
        // Calling setText from afterTextChanged fires this watcher again with the restored text.
        moneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String s1 = moneyInput.getText().toString();
                // Treats "" and "." as 0 so that parseDouble is never called on them.
                if (s1.equals("") || s1.equals(".")) {
                    lastInputMoney = 0;
                } else {
                    lastInputMoney = Double.parseDouble(s1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                double v;
                String s1 = moneyInput.getText().toString();

                if (s1.equals("") || s1.equals(".")) {
                    v = 0;
                } else {
                    v = Double.parseDouble(s1);
                }

                // For example, with availableMoney 50 and previous text "40", typing "400" gives v
                // = 400, so the field goes back to the trimmed form of 40.0 with the cursor at the
                // end.
                if (v > availableMoney) {
                    ShareUtils.showToast(WithoutActivity.this, "输入金额不能大于可提现金额");
                    moneyInput.setText(CommonUtils.trimTrailingZeros(lastInputMoney + ""));
                    int length2 = moneyInput.getText().toString().length();
                    moneyInput.setSelection(length2);
                }


                // A trailing dot, as in "12.", is allowed while typing; only text with digits
                // after the dot is split.
                if (s1.contains(".") && s1.indexOf(".") != s1.length() - 1) {
                    String[] temp = s1.split("\\.");
                    // For example, "12.345" splits into "12" and "345"; three digits is more than
                    // two, so the previous value is restored. ".5" splits into "" and "5" and is
                    // kept.
                    if (temp[1].length() > 2) {//小数点后大于两位数
                        moneyInput.setText(CommonUtils.trimTrailingZeros(lastInputMoney + ""));
                        int length1 = moneyInput.getText().toString().length();
                        moneyInput.setSelection(length1);
                    }
                }

            }
        });

    }

    /**
     * Sends the withdrawal request. A type 1 response with applyReflectType 1 shows the success
     * dialog and reloads the balance, while any other applyReflectType shows the server's
     * typeMessage. Type 5 starts a WeChat login whose result goes onResume → bindWeChat →
     * applyWithdraw again, using the stored amount, phone and code. Other types and JSON errors
     * show a failure toast, and a null payload does nothing.
     */
    private void applyWithdraw() {

        ApiClient.getService().applyWithdraw(buildApplyParams())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> response) {
                        String s = RequestEncoder.decode(response.getData());
                        try {
                            if (s != null) {
                                JSONObject obj = new JSONObject(s);
                                int type = obj.getInt("type");
                                if (type==1){
                                    int applyReflectType = obj.getInt("applyReflectType");
                                    if (applyReflectType == 1) {
                                        showSuccessDialog();
                                        // The balance is refreshed under the success dialog, whose
                                        // dismissal finishes the screen.
                                        loadBalance();

                                    } else {
                                        String typeMessage = obj.getString("typeMessage");
                                        CommonUtils.showToast(WithoutActivity.this, typeMessage);
                                    }
                                }else if (type == 5) {
                                        // Tagged 3 so the login's origin can be told apart from
                                        // the 2 set by the bind prompt.
                                        AppConfig.wechatAuthFrom = 3;
                                        ShareUtils2.loginWechat(WithoutActivity.this);
                                } else {
                                    Toast.makeText(WithoutActivity.this, "提现申请失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WithoutActivity.this, "提现申请失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Builds the body from state set earlier: phoneNumber from the send-code tap, smsCode from the
     * OK tap, and withdrawAmount from the last apply tap.
     */
    private String buildApplyParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("phoneNumber", phoneNumber);
            obj.put("code", smsCode);
            obj.put("explain", "提现");
            obj.put("userId", myapplication.loginUser.getUser_id());
            obj.put("applyMoney", withdrawAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }


    /**
     * Any dismissal of this dialog, including back or an outside tap, finishes the activity.
     */
    private void showSuccessDialog() {
        View view = View.inflate(WithoutActivity.this, R.layout.dialog_tixiansuccess, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(WithoutActivity.this).setView(view);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(Html.fromHtml("工作人员将尽快处理！预计<font color='#f4a61f'>3个工作日内到账</font>"));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the pending auth code and the userId, plus returnJsons once a conflict response has
     * supplied it.
     */
    private void bindWeChat() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", AppConfig.wechatAuthCode);
            obj.put("userId", myapplication.loginUser.getUser_id());
            if (returnJsons != null) {
                obj.put("returnJsons", returnJsons);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getService().bindWeChat(RequestEncoder.encode(obj.toString()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> response) {
                        // Unlike the other handlers, this one reads type from the whole response
                        // serialized to JSON, not from decoded data.
                        String s = CommonUtils.toJsonString(response);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(s);
                            int type = obj.getInt("type");
                            // Type 3 triggers a confirm prompt. Confirming calls bindWeChat again,
                            // now carrying returnJsons; cancelling closes the screen.
                            if (type == 3) {
                                returnJsons = obj.getString("returnJsons");

                                dialog = new AlertDialog.Builder(WithoutActivity.this).setMessage("您当前的微信与之前的微信不一致，是否重新绑定？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                bindWeChat();
                                                WithoutActivity.this.dialog.dismiss();
                                            }
                                        }
                                        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                WithoutActivity.this.dialog.dismiss();
                                                finish();
                                            }
                                        }).create();
                                dialog.show();
                            } else if (type == 1) {
                                applyWithdraw();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }
        );
    }

    /**
     * Reuses the single userInfoObserver on each call.
     */
    private void loadUserInfo() {
        ApiClient.getService().getUserInfo(
                buildUserIdParams())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfoObserver);
    }

    private String buildUserIdParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }



    /**
     * Builds the phone and SMS code dialog. A phone number already on the user is filled in and
     * locked, but it is copied into phoneNumber only when the send-code button is tapped.
     */
    private void showChangePhoneDialog() {
        View view = View.inflate(WithoutActivity.this, R.layout.dialog_changecellphone, null);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.cellphone_edit);
        EditText smsCodeEdit = (EditText) view.findViewById(R.id.smscode_edit);
        TextView smsCodeButton = (TextView) view.findViewById(R.id.get_smscode);
        if (!CommonUtils.isEmpty(myapplication.loginUser.getUser_phone())) {
            phoneEdit.setText(myapplication.loginUser.getUser_phone());
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            phoneEdit.setKeyListener(null);
        }

        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneEdit.getText().toString();
                // Only the length is checked, so any 11 characters pass; the empty check is
                // already covered by the length test.
                if (phoneNumber.equals("") || phoneNumber.length() != 11) {
                    Toast.makeText(WithoutActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The 60000 ms countdown on the button starts before the request, so the button is
                // busy while the request is in flight.
                smsTimer = new SmsCountDownTimer(smsCodeButton, 60000, 1, getResources().getColor(R.color.smscode_green));
                smsTimer.start();
                ApiClient.getService().sendSmsCode(
                        buildSmsCodeParams(phoneNumber))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseBean<String>>() {
                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // On failure, the countdown is stopped and onFinish is called by
                                // hand so the button resets at once.
                                smsTimer.cancel();
                                smsTimer.onFinish();
                                CommonUtils.showToast(WithoutActivity.this, "验证码发送失败，请重试");
                            }

                            @Override
                            public void onSuccess(BaseBean<String> response) {
                                String s = RequestEncoder.decode(response.getData());
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    int whetherDisable = obj.getInt("whetherDisable");
                                    // When whetherDisable is anything other than 1, the server's
                                    // whetherDisableExplain text is shown as a toast.
                                    if (whetherDisable != 1) {
                                        CommonUtils.showToast(WithoutActivity.this, obj.getString("whetherDisableExplain"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

        View cancelBtn = view.findViewById(R.id.cancel_btn);
        View okBtn = view.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode = smsCodeEdit.getText().toString().trim();

                // phoneNumber is rechecked here because only the send-code tap sets it; the phone
                // field's current text is not read.
                if (phoneNumber.equals("") || phoneNumber.length() != 11) {
                    Toast.makeText(WithoutActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();

                } else if (smsCode.equals("")) {
                    Toast.makeText(WithoutActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The request is sent and the dialog closed at once; the response is handled
                    // afterwards by applyWithdraw's subscriber.
                    applyWithdraw();
                    codeDialog.dismiss();
                }

            }
        });

        codeDialog = new AlertDialog.Builder(WithoutActivity.this).setView(view).create();
        codeDialog.show();
    }


    /**
     * Sends the phone number with sendCodeType 5 and the explain text "提现" ("withdraw"), then
     * encodes the body.
     */
    private String buildSmsCodeParams(String phoneNumber) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("phoneNumber", phoneNumber);
            obj.put("sendCodeType", 5);
            obj.put("explain", "提现");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }

}
