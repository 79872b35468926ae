/*
 * Shows the logged-in user's balance figures and links to related screens. Each time the screen
 * resumes, loadBalance builds a request from the login user's id, encodes it with RequestEncoder,
 * and calls getBalance on the IO scheduler. The result is delivered to balanceCallback on the main
 * thread. On success the callback decodes the payload into a BalanceBean, fills the three amount
 * labels, and stores the minimum withdrawal amount in AppConfig. The current request is held in
 * subscription4 and cancelled in onDestroy, while the click listeners open the available, collect
 * and invite screens, a strategy dialog, or the service dialog.
 */
package com.ixronor.partner.usercenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.usercenter.bean.BalanceBean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyBanlanceActivity extends BaseActivity {
    private TextView balanceText;
    private TextView availableText;
    private TextView collectText;

    private LinearLayout withoutLayout;
    private LinearLayout collectLayout;
    private LinearLayout inviteFriendsLayout;
    private LinearLayout earnLayout;
    private LinearLayout requestLayout;
    /**
     * Created on the first tap of earnLayout and reused on every later tap.
     */
    AlertDialog alertDialog;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_my_banlance, null);

    }

    @Override
    protected void initViews() {

        balanceText = findViewById(R.id.balance_tv);
        availableText = findViewById(R.id.avaliable_tv);
        collectText = findViewById(R.id.daishou_tv);

        withoutLayout = findViewById(R.id.without);
        collectLayout = findViewById(R.id.daishou);
        inviteFriendsLayout = findViewById(R.id.invate_friends);
        earnLayout = findViewById(R.id.earn);
        requestLayout = findViewById(R.id.request);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, not only the first start, so amounts refresh after returning
        // from the linked screens; each call replaces subscription4 with the newest request.
        loadBalance();
        super.onResume();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        withoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBanlanceActivity.this, AvaliableActivity.class));
            }
        });

        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBanlanceActivity.this, CollectActivity.class));
            }
        });

        inviteFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBanlanceActivity.this, InviteFriendsActivity.class));
            }
        });

        earnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(MyBanlanceActivity.this, R.layout.dialog_earn, null);
                // The dialog is built only once, so a view inflated on a later tap is not
                // attached, and the strategy text from AppConfig.systemConfig is read only at that
                // first build.
                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(MyBanlanceActivity.this).setView(view).create();
                    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    TextView tv = view.findViewById(R.id.activitydescription);
                    tv.setText(AppConfig.systemConfig.get("make_money_strategy"));
                }
                alertDialog.show();


            }
        });
        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallDialogUtils.showServiceDialog(MyBanlanceActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // subscription4 stays null if loadBalance never ran; unsubscribing keeps the callback from
        // updating views after the activity is gone.
        if (subscription4 != null) {
            subscription4.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadBalance() {
        // The request body is the encoded string from getBalanceParams; the network call runs on
        // IO and the callback runs on the main thread, where the TextViews may be changed.
        subscription4 = ApiClient.getApiService().getBalance(getBalanceParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(balanceCallback);

    }

    private Subscription subscription4;


    /**
     * onFailure and onFinished do nothing, so after an error the labels keep whatever they showed
     * before.
     */
    private BaseSubscriber<BaseBean<String>> balanceCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {
        }

        @Override
        public void onFailure(Throwable e) {

        }

        @Override
        public void onSuccess(BaseBean<String> t) {
            String s = RequestEncoder.decode(t.getData());
            // A null decode result leaves every label and AppConfig.minWithdrawAmount unchanged.
            if (s != null) {

                Gson gson = new Gson();
                BalanceBean balanceBean = gson.fromJson(s, BalanceBean.class);
                // Each amount goes through CommonUtils.roundToTwoDecimals before the yuan-sign
                // prefix is added.
                balanceText.setText("¥ " + CommonUtils.roundToTwoDecimals(balanceBean.getBalance()));
                availableText.setText("¥ " + CommonUtils.roundToTwoDecimals(balanceBean.getAvailable_price()));
                collectText.setText("¥ " + CommonUtils.roundToTwoDecimals(balanceBean.getCollect_price()));
                // Stored globally so other screens can read the minimum withdrawal amount; it is
                // refreshed on each successful load.
                AppConfig.minWithdrawAmount = balanceBean.getWithdrawDeposit();
            }

        }
    };

    /**
     * Builds a JSON object with userId from myapplication.loginUser and returns its text run
     * through RequestEncoder.encode, so loginUser must be set before this runs. A JSONException on
     * put is only logged, and the object is encoded as far as it was built.
     */
    private String getBalanceParams() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encrypt = RequestEncoder.encode(jo.toString());

        return encrypt;
    }
}
