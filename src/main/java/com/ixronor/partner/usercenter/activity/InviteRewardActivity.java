/*
 * A full-window activity for opening a cash reward, in one of two forms chosen by the "type"
 * extra. Type 1 claims an invitation reward for the user and invite ids passed in, and type 2
 * claims the new-user reward for the logged-in user. Tapping the open image starts an endless spin
 * and sends the matching request, and every callback clears the spin. The response decides which
 * of three panels is visible: the amount received, the unopened reward, or a failure title and
 * message. With any other type, the title stays as laid out and tapping only starts the spin.
 */
package com.ixronor.partner.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.view.Rotate3dAnimation;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的有伴---邀请有奖
 */
public class InviteRewardActivity extends Activity {
    private LinearLayout gotMoneyLinear, newOneLinear, cantOpenLinear;
    private TextView gotMoneyTv;
    private TextView titleTv, messageTv;
    private TextView rewardTitleTv, rewardDescriptionTv;
    private ImageView newOneOpenIv, closeIv;
    private int inviteUserId;  //邀请的用户id
    private int inviteId;   //邀请id
    private int rewardType;   //奖励类型  1 邀请有奖 2 新用户有奖
    /**
     * Shared by both claim paths. readIntent makes it repeat forever, so it runs until a response
     * callback calls clearAnimation.
     */
    Rotate3dAnimation spinAnimation = new Rotate3dAnimation();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_reward);
        // Stretches the window to full width and height after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
        // readIntent must run after initViews, because it writes to rewardTitleTv and closeIv,
        // which initViews finds.
        readIntent();
        initListeners();
    }

    private void initViews() {
        cantOpenLinear = (LinearLayout) findViewById(R.id.cant_open_linear);
        titleTv = (TextView) findViewById(R.id.title_tv);
        messageTv = (TextView) findViewById(R.id.message_tv);
        gotMoneyLinear = (LinearLayout) findViewById(R.id.invite_gotmoney_linear);
        newOneLinear = (LinearLayout) findViewById(R.id.invite_newone_linear);
        gotMoneyTv = (TextView) findViewById(R.id.invite_gotmoney_tv);
        newOneOpenIv = (ImageView) findViewById(R.id.invite_newone_open);
        closeIv = (ImageView) findViewById(R.id.close);
        rewardTitleTv = (TextView) findViewById(R.id.invite_reward_tile);
        rewardDescriptionTv = (TextView) findViewById(R.id.reward_description);
    }

    private void readIntent() {
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        Intent intent = getIntent();
        // Missing extras fall back to 1 for both ids and 0 for the type; type 0 matches neither
        // branch below.
        inviteUserId = intent.getIntExtra("invite_usedid", 1);
        inviteId = intent.getIntExtra("invite_id", 1);
        rewardType = intent.getIntExtra("type", 0);
        if (rewardType == 1) {
            rewardTitleTv.setText("邀请有奖");
            // The close button is hidden for the new-user form and comes back only after that
            // form's response arrives.
            closeIv.setVisibility(View.VISIBLE);
        } else if (rewardType == 2) {
            rewardTitleTv.setText("欢迎加入我有伴");
            closeIv.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //开
        newOneOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newOneOpenIv.startAnimation(spinAnimation);
                if (rewardType == 1) {
                    claimInviteReward();
                } else if (rewardType == 2) {
                    claimNewUserReward();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //邀请有奖
    private void claimInviteReward() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", inviteUserId);
            jsonObject.put("myUserId", myapplication.loginUser.getUser_id());
            jsonObject.put("invitationId", inviteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is encoded with RequestEncoder. The request runs on the io scheduler and
        // its results are delivered on the main thread, where the views are changed.
        ApiClient.getApiService().receiveInviteReward(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        newOneOpenIv.clearAnimation();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        newOneOpenIv.clearAnimation();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        // The bean is serialized back to JSON and its top-level fields are read. A
                        // missing key throws JSONException, which is printed and leaves the panels
                        // unchanged.
                        final String result = CommonUtils.toJsonString(bean);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int returnType = jsonObject.getInt("returnType");
                            String messageContent = jsonObject.getString("message_content");
                            // Only returnType 4 counts as success, and message_content holds the
                            // amount, so "5" shows as "5元". Any other value shows the failure
                            // panel with message_title and message_content.
                            if (returnType == 4) {    //领奖成功
                                cantOpenLinear.setVisibility(View.GONE);
                                gotMoneyLinear.setVisibility(View.VISIBLE);
                                newOneLinear.setVisibility(View.GONE);
                                rewardDescriptionTv.setText("邀请有奖");
                                gotMoneyTv.setText(messageContent + "元");
                            } else {    //领奖失败
                                cantOpenLinear.setVisibility(View.VISIBLE);
                                gotMoneyLinear.setVisibility(View.GONE);
                                newOneLinear.setVisibility(View.GONE);
                                titleTv.setText(jsonObject.getString("message_title"));
                                messageTv.setText(messageContent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //新用户有奖
    private void claimNewUserReward() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the logged-in user's id is sent; the ids from the intent are not used on this
            // path.
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().receiveNewUserReward(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        newOneOpenIv.clearAnimation();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        newOneOpenIv.clearAnimation();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        final String result = CommonUtils.toJsonString(bean);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // This response uses the key "retrunType" as spelled, and it is read
                            // first, so a response without that key changes nothing on screen.
                            int retrunType = jsonObject.getInt("retrunType");
                            // Shown for every parsed response, so the user can leave the form
                            // whose close button started hidden.
                            closeIv.setVisibility(View.VISIBLE);
                            if (retrunType == 1) {    //领奖成功
                                cantOpenLinear.setVisibility(View.GONE);
                                gotMoneyLinear.setVisibility(View.VISIBLE);
                                newOneLinear.setVisibility(View.GONE);
                                String obtainedRedEnvelopes = jsonObject.getString("obtainedRedEnvelopes");
                                rewardDescriptionTv.setText("欢迎加入我有伴");
                                gotMoneyTv.setText(obtainedRedEnvelopes + "元");
                                // A successful new-user claim also sets the shared
                                // AppConfig.isLoggedIn flag to true.
                                AppConfig.isLoggedIn = true;
                            } else if (retrunType == 2) {    //领奖失败
                                cantOpenLinear.setVisibility(View.VISIBLE);
                                gotMoneyLinear.setVisibility(View.GONE);
                                newOneLinear.setVisibility(View.GONE);
                                titleTv.setText("新人红包");
                                messageTv.setText(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
