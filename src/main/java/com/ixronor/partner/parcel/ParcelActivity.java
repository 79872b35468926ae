/*
 * Shows a red-envelope screen for the logged-in user: loadParcelInfo fetches the current envelope,
 * and bindParcelInfo switches on its status to reveal one panel (no envelope, open button,
 * countdown, or amount). Tapping the open button sends a grab request and spins the button until
 * the reply, which then shows the amount or a status text. parcelBean is filled by the load
 * callback and read by the share, popup, open and detail handlers. canOpen gates the tap-through
 * to ParcelDetailActivity. A countdown timer is made only for envelopes that have not started yet,
 * and onDestroy cancels it.
 */
package com.ixronor.partner.parcel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CircleCountDownTimer;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.parcel.bean.GetParcelBean;
import com.ixronor.partner.parcel.bean.ParcelBean;
import com.ixronor.partner.usercenter.activity.MyBanlanceActivity;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.CircleProgressBar;
import com.ixronor.partner.view.Rotate3dAnimation;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 拆红包
 *
 */
public class ParcelActivity extends BaseActivity {
    /**
     * Root envelope view; a tap on it opens the detail screen, but only once canOpen is true.
     */
    private LinearLayout redParcelLayout;

    private CircleImageView headImage;
    private LinearLayout userInfoLayout;

    private TextView nameText;

    private TextView parcelDescriptionText;
    private TextView noParcelText;

    private RelativeLayout commingLayout;
    private CircleProgressBar progressBar;
    private TextView arriveTimeText;

    /**
     * Hidden by default; bindParcelInfo shows it for status 3 and for status 6 with startType 4.
     * It spins while a grab request is in flight and is hidden once a grab succeeds.
     */
    private ImageView openButton;

    private LinearLayout moneyLayout;
    private TextView moneyText;
    private TextView balanceText;

    private RelativeLayout noParcelLayout;
    private TextView activityDescriptionText;

    private LinearLayout sharePanel;

    private LinearLayout wechatShare;
    private LinearLayout wechatFriendShare;
    private LinearLayout qqShare;
    private TextView ruleText;

    /**
     * Null until loadParcelInfo succeeds. The three share handlers return early while it is still
     * null.
     */
    private ParcelBean parcelBean;
    /**
     * Created on the first tap on the activity description, then reused for every later tap.
     */
    PopupWindow descriptionPopup;
    /**
     * Set only for envelopes whose start time has not come yet (status 4, or status 6 with
     * startType 2).
     */
    private CircleCountDownTimer countDownTimer;

    /**
     * Becomes true when an amount or result is shown: status 5, 7 or 8, or any successful grab
     * reply. Until then, taps on redParcelLayout do nothing.
     */
    private boolean canOpen = false;
    private Tencent tencent;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_parcel, null);
    }

    @Override
    protected void initViews() {
        redParcelLayout = (LinearLayout) findViewById(R.id.redparcel);
        headImage = (CircleImageView) findViewById(R.id.head_img);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info);
        nameText = (TextView) findViewById(R.id.name_tv);

        parcelDescriptionText = (TextView) findViewById(R.id.parcel_description);
        noParcelText = (TextView) findViewById(R.id.no_parcel);

        commingLayout = (RelativeLayout) findViewById(R.id.parcelcomming_relative);
        progressBar = (CircleProgressBar) findViewById(R.id.circleprogressbar);
        arriveTimeText = (TextView) findViewById(R.id.time_arrive);

        openButton = (ImageView) findViewById(R.id.open_parcel);

        moneyLayout = (LinearLayout) findViewById(R.id.moeny_linear);

        balanceText = (TextView) findViewById(R.id.moeny_pakage);
        moneyText = (TextView) findViewById(R.id.moeny_parcel);

        noParcelLayout = (RelativeLayout) findViewById(R.id.noparcel_relatvite);
        activityDescriptionText = (TextView) findViewById(R.id.activity_description);

        sharePanel = (LinearLayout) findViewById(R.id.ways_share);

        wechatShare = (LinearLayout) findViewById(R.id.wechat_share);
        wechatFriendShare = (LinearLayout) findViewById(R.id.wechatfriend_share);
        qqShare = (LinearLayout) findViewById(R.id.qq_share);
        ruleText = (TextView) findViewById(R.id.description);
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so every listener below is attached before any envelope
        // data arrives.
        loadParcelInfo();
        final Rotate3dAnimation animation = new Rotate3dAnimation();
        // The spin repeats with no end; only clearAnimation in the openParcel callbacks stops it.
        animation.setRepeatCount(Animation.INFINITE);
        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(myapplication.getAppContext(),"gored");
                // Disabled first so repeated taps cannot send several grab requests. Only the
                // failure callback turns it back on.
                openButton.setClickable(false);
                openParcel();
                openButton.startAnimation(animation);
            }
        });

        redParcelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With status 8, bindParcelInfo has already opened the detail screen with flag 1;
                // taps here pass flag 0.
                if (canOpen) {
                    jumpToDetail(0);
                }
            }
        });

        balanceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParcelActivity.this, MyBanlanceActivity.class));
            }
        });

        activityDescriptionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new view is inflated on every tap, but the popup keeps the one from its first
                // creation, so later inflations are not used.
                View parent = View.inflate(myapplication.getAppContext(), R.layout.dialog_activitydescription, null);
                if (descriptionPopup == null) {
                    descriptionPopup = new PopupWindow(parent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
                    descriptionPopup.setBackgroundDrawable(dw);
                    descriptionPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
                    descriptionPopup.setFocusable(false);
                    descriptionPopup.setOutsideTouchable(false);
                    parent.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            descriptionPopup.dismiss();
                        }
                    });
                    TextView description = (TextView) parent.findViewById(R.id.activitydescription);
                    // The text is set only when the popup is created, so it shows the description
                    // from the first tap.
                    description.setText(parcelBean.getActivity_illustrate());
                }
                descriptionPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    protected void initListeners() {

        // Decodes the bundled full-envelope drawable and saves it as a local image, so the QQ
        // share can attach a file path. If decoding fails, localPath stays null and the QQ share
        // gets null as its image.
        InputStream redStream = this.getResources().openRawResource(R.drawable.parcel_full);
        Bitmap redBitmap = BitmapFactory.decodeStream(redStream);
        try {
            redStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String localPath = null;
        if (redBitmap != null)
            localPath = CommonUtils.saveImageWithName(this, redBitmap, "redparcel");

        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParcelActivity.this.finish();
            }
        });

        wechatFriendShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parcelBean == null) return;
                // This call and the one below differ only in the boolean argument. Both build a
                // query of the user id and the envelope id, plus a title made from the sender's
                // name.
                ShareUtils2.shareWebpageToWechat(ParcelActivity.this, null, 4, true, "?userId=" + myapplication.loginUser.getUser_id() + "&redEnvelopesId=" + parcelBean.getRed_envelopes_id(), (parcelBean.getUser_name() + "发了一个红包"), "每天不定时发送多轮红包，快点来抢！是真的，可以提现", null);
            }
        });

        wechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parcelBean == null) return;
                ShareUtils2.shareWebpageToWechat(ParcelActivity.this, null, 4, false, "?userId=" + myapplication.loginUser.getUser_id() + "&redEnvelopesId=" + parcelBean.getRed_envelopes_id(), (parcelBean.getUser_name() + "发了一个红包"), "每天不定时发送多轮红包，快点来抢！是真的，可以提现", null);
            }
        });

        // The anonymous listener can only capture an effectively final variable, and localPath is
        // reassigned above, so a final copy is taken.
        final String finalLocalPath = localPath;
        qqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parcelBean == null) return;
                // Unlike the WeChat calls, this one passes AppConfig.tencentApi and the saved
                // image path.
                ShareUtils2.shareLinkToQq(ParcelActivity.this, AppConfig.tencentApi, null, 4, "?userId=" + myapplication.loginUser.getUser_id() + "&redEnvelopesId=" + parcelBean.getRed_envelopes_id(), (parcelBean.getUser_name() + "发了一个红包"), "每天不定时发送多轮红包，快点来抢！是真的，可以提现", finalLocalPath);
            }
        });
    }

    /**
     * 获取红包信息
     */
    private void loadParcelInfo() {
        // The request body is {"userId": id}. It is passed through RequestEncoder before it is
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The network call runs on the io scheduler, and callbacks come back on the main thread,
        // so bindParcelInfo can update views directly.
        ApiClient.getApiService().getParcelInfo(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<ParcelBean>>() {
            @Override
            public void onFinished() {

            }

            // Failure is ignored, so the screen keeps the visibility defaults of the inflated
            // layout.
            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<ParcelBean> parcelBeanBaseBean) {
                // Stores the envelope before binding; the share, popup and open handlers read it
                // later.
                parcelBean = parcelBeanBaseBean.getData();
                bindParcelInfo();
            }
        });
    }

    /**
     * 绑定红包信息
     */
    private void bindParcelInfo() {
        // A null payload leaves every panel in its layout default.
        if (parcelBean != null) {
            switch (parcelBean.getRerType()) {
                // Status 2 shows the no-envelope panel with the rule text and hides the share
                // panel.
                case 2:
                    headImage.setBackgroundResource(R.drawable.fu);
                    noParcelText.setVisibility(View.VISIBLE);
                    noParcelLayout.setVisibility(View.VISIBLE);
                    ruleText.setVisibility(View.VISIBLE);
                    sharePanel.setVisibility(View.GONE);
                    ruleText.setText(parcelBean.getActivity_illustrate());
                    break;
                // Status 3 shows the sender and the open button, so the user can grab now.
                case 3:
                    userInfoLayout.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.VISIBLE);
                    Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                    nameText.setText(parcelBean.getUser_name());
                    parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                    activityDescriptionText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // Other startType values under status 4 fall through with no view changes.
                    if (parcelBean.getStartType() == 2) {//开始时间未到
                        userInfoLayout.setVisibility(View.VISIBLE);
                        commingLayout.setVisibility(View.VISIBLE);
                        Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                        nameText.setText(parcelBean.getUser_name());
                        parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                        activityDescriptionText.setVisibility(View.VISIBLE);
                        // Gives the share of the waiting period already passed, as a percent.
                        // Example: establish 1000, start 5000, current 2000 gives 1000 / 4000.0 =
                        // 0.25, so 25. The + 0.0 makes the division double; otherwise integer
                        // division would give 0. If start equals establish, the double division
                        // gives NaN or Infinity instead of throwing.
                        float percent = (float) ((parcelBean.getCurrent_time() - parcelBean.getEstablish_time()) / (parcelBean.getStart_time() - parcelBean.getEstablish_time() + 0.0)) * 100;
                        progressBar.setTargetPercent(percent);
                        // Passes the time left (start minus current, 3000 in the example above)
                        // and the whole wait (start minus establish, 4000), both in the bean's own
                        // time units.
                        countDownTimer = new CircleCountDownTimer(commingLayout, openButton, arriveTimeText, progressBar, parcelBean.getStart_time() - parcelBean.getCurrent_time(), parcelBean.getStart_time() - parcelBean.getEstablish_time());
                        countDownTimer.start();
                    }
                    break;
                // Statuses 5 and 7 share one branch: show the sender and the amount, and allow
                // tap-through to detail.
                case 5:
                case 7:
                    userInfoLayout.setVisibility(View.VISIBLE);
                    Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                    nameText.setText(parcelBean.getUser_name());
                    parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                    activityDescriptionText.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.VISIBLE);
                    moneyText.setVisibility(View.VISIBLE);
                    // A null price means nothing was received. The text then says it is gone, and
                    // the balance link is hidden.
                    if (parcelBean.getUserRedEnvelopesPrice() != null) {
                        moneyText.setText(parcelBean.getUserRedEnvelopesPrice());
                        balanceText.setVisibility(View.VISIBLE);
                    } else {
                        moneyText.setText("已抢完");
                        balanceText.setVisibility(View.GONE);
                    }
                    canOpen = true;
                    break;
                // Same display as 5 and 7, but it also opens the detail screen at once with flag
                // 1.
                case 8://已到抢红包时间，自己抢过了
                    userInfoLayout.setVisibility(View.VISIBLE);
                    Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                    nameText.setText(parcelBean.getUser_name());
                    parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                    activityDescriptionText.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.VISIBLE);
                    moneyText.setVisibility(View.VISIBLE);
                    if (parcelBean.getUserRedEnvelopesPrice() != null) {
                        moneyText.setText(parcelBean.getUserRedEnvelopesPrice());
                        balanceText.setVisibility(View.VISIBLE);
                    } else {
                        moneyText.setText("已抢完");
                        balanceText.setVisibility(View.GONE);
                    }
                    canOpen = true;
                    jumpToDetail(1);
                    break;
                // Inside this case, each startType branch picks its own panel. Values other than
                // 3, 4 and 2 change nothing.
                case 6:
                    if (parcelBean.getStartType() == 3) {//没有红包可抢了
                        noParcelText.setVisibility(View.VISIBLE);
                        noParcelText.setText("已抢完");
                        activityDescriptionText.setVisibility(View.VISIBLE);
                        // This break leaves the whole switch, not just the if chain.
                        break;
                    } else if (parcelBean.getStartType() == 4) {//已到抢红包时间
                        userInfoLayout.setVisibility(View.VISIBLE);
                        openButton.setVisibility(View.VISIBLE);
                        Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                        nameText.setText(parcelBean.getUser_name());
                        parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                        activityDescriptionText.setVisibility(View.VISIBLE);
                        break;
                    } else if (parcelBean.getStartType() == 2) {//开始时间未到
                        userInfoLayout.setVisibility(View.VISIBLE);
                        commingLayout.setVisibility(View.VISIBLE);
                        Glide.with(this).load(parcelBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
                        nameText.setText(parcelBean.getUser_name());
                        parcelDescriptionText.setText(parcelBean.getRed_envelopes_name());
                        activityDescriptionText.setVisibility(View.VISIBLE);

                        // Same progress formula as status 4: elapsed time since creation over the
                        // whole wait, times 100.
                        float percent1 = (float) ((parcelBean.getCurrent_time() - parcelBean.getEstablish_time()) / (parcelBean.getStart_time() - parcelBean.getEstablish_time() + 0.0)) * 100;
                        progressBar.setTargetPercent(percent1);
                        countDownTimer = new CircleCountDownTimer(commingLayout, openButton, arriveTimeText, progressBar, parcelBean.getStart_time() - parcelBean.getCurrent_time(), parcelBean.getStart_time() - parcelBean.getEstablish_time());
                        countDownTimer.start();
                    }
                    break;
            }
        }
    }

    /**
     * 打开红包
     */
    private void openParcel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            // Reads parcelBean directly. The open button is only shown after a status has been
            // bound from a loaded envelope.
            jsonObject.put("redEnvelopesId", parcelBean.getRed_envelopes_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same threading as loadParcelInfo: io for the request, main thread for the view updates.
        ApiClient.getApiService().grabParcel(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<GetParcelBean>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {
                // Stops the spin and re-enables the button so the user can try again.
                openButton.clearAnimation();
                openButton.setClickable(true);
            }

            @Override
            public void onSuccess(BaseBean<GetParcelBean> getParcelBeanBaseBean) {
                openButton.clearAnimation();
                // After any successful reply the button stays hidden; later taps go through
                // redParcelLayout instead.
                openButton.setVisibility(View.GONE);
                GetParcelBean getParcelBean = getParcelBeanBaseBean.getData();
                int rodType = getParcelBean.getRodType();
                // Set before the rodType check, so tap-through to detail is enabled even for
                // rodType values not handled below.
                canOpen = true;
                // rodType 1 shows the amount won and the balance link. 3 shows the sold-out text,
                // and 4 shows the closed text; neither makes moneyLayout visible.
                if (rodType == 1) {
                    moneyText.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.VISIBLE);
                    moneyText.setText(getParcelBean.getUserRedEnvelopesPrice());
                    balanceText.setVisibility(View.VISIBLE);
                } else if (rodType == 3) {
                    moneyText.setVisibility(View.VISIBLE);

                    moneyText.setText("已抢完");//抢完
                } else if (rodType == 4) {
                    moneyText.setVisibility(View.VISIBLE);
                    moneyText.setText("已关闭");
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops updating this activity's views after it is destroyed.
        // The null check covers statuses that never created a timer.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Opens the detail screen with the envelope id and a flag: 0 when the user taps the envelope,
     * 1 for the automatic jump in status 8.
     */
    private void jumpToDetail(int key) {
        Intent intent = new Intent(this, ParcelDetailActivity.class);
        intent.putExtra("redenvelopesid", parcelBean.getRed_envelopes_id());
        intent.putExtra("flag", key);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the Tencent object only when one is set.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
