/*
 * Shows the invite-reward page: a header with a background image, the invitation code and two tab
 * counts, above a list that one adapter switches between invited users and reward wallet entries.
 * Every onResume clears both lists, sets firstLoad and fetches again. The first response fills the
 * header and both lists, and later responses, started by pull-to-load on the reward tab, append
 * wallet entries. pageType, set by the tabs, decides whether buildParams adds paging fields, and
 * hasMore, cleared when a page comes back short, stops further loading.
 */
package com.ixronor.partner.usercenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.usercenter.adapter.InviteAdapter;
import com.ixronor.partner.usercenter.bean.InviteRewardBean;
import com.ixronor.partner.view.LoadListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的有伴---邀请有奖
 */

public class InviteFriendsActivity extends BaseActivity {

    private TextView backTv;
    private ImageView inviteBgIv;
    private TextView myInviteTv;
    private TextView inviteCountTv, rewardCountTv;
    private TextView inviteGreenTv, rewardGreenTv;
    private TextView invitationCodeTv;
    private LinearLayout inviteLinear, rewardLinear;
    private LoadListView listView;
    private InviteAdapter invitationAdapter;
    /**
     * Replaced whole by the list in the first response rather than filled, so the adapter is
     * handed the current reference through showInvitations each time.
     */
    private List<InviteRewardBean.InvitationUser> invitationUsers = new ArrayList<>();
    /**
     * Grows across pages: the first response and each later one append to it, and only onResume
     * empties it.
     */
    private List<InviteRewardBean.MyWalletDetails> walletDetails = new ArrayList<>();
    /**
     * Read by buildParams, so it must be 2 when a load-more request is built for that request to
     * carry the paging fields.
     */
    private int pageType = 1; //1:已邀请  2：已奖励
    /**
     * True until the first response is handled; it chooses between the full fill branch and the
     * append-only branch of the response handler.
     */
    private Boolean firstLoad = true;
    /**
     * Set false once a response brings fewer than 10 wallet entries or none; after that the reward
     * tab no longer turns pull-to-load on until onResume sets it true again.
     */
    private Boolean hasMore = true;


    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_invivatefriend, null);
    }

    @Override
    protected void initViews() {
        listView = (LoadListView) findViewById(R.id.listview);
        View topView = View.inflate(this, R.layout.headview_invatefriend, null);
        backTv = (TextView) topView.findViewById(R.id.back_tv);
        inviteBgIv = (ImageView) topView.findViewById(R.id.invate_bg);
        inviteLinear = (LinearLayout) topView.findViewById(R.id.invate_linear);
        rewardLinear = (LinearLayout) topView.findViewById(R.id.reward_linear);
        inviteCountTv = (TextView) topView.findViewById(R.id.invate_count);
        rewardCountTv = (TextView) topView.findViewById(R.id.reward_count);
        inviteGreenTv = (TextView) topView.findViewById(R.id.invate_green);
        rewardGreenTv = (TextView) topView.findViewById(R.id.reward_green);
        myInviteTv = (TextView) topView.findViewById(R.id.my_invate);
        invitationCodeTv = (TextView) topView.findViewById(R.id.invate_code);
        // The header holding the tabs and the code is part of the list, so it scrolls away with
        // the rows.
        listView.addHeaderView(topView);
        invitationAdapter = new InviteAdapter(this, invitationUsers);
        listView.setAdapter(invitationAdapter);
    }

    @Override
    protected void initData() {
        // Records the "shareApp" analytics event with Umeng each time initData runs.
        MobclickAgent.onEvent(myapplication.getAppContext(), "shareApp");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here and resetting firstLoad means that returning to the screen, for example
        // from BindInvitorActivity, rebuilds everything from a fresh first response instead of
        // appending to old data.
        invitationUsers.clear();
        walletDetails.clear();
        firstLoad = true;
        hasMore = true;
        loadInviteRewards();
    }

    @Override
    protected void initListeners() {
        //返回
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //已邀请点击tab
        inviteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageType = 1;
                // The invited list arrives whole in the first response, so load-more is turned off
                // on this tab.
                listView.setPullLoadEnable(false);
                inviteCountTv.setTextColor(getResources().getColor(R.color.green_80));
                rewardCountTv.setTextColor(getResources().getColor(R.color.black_60));
                inviteGreenTv.setVisibility(View.VISIBLE);
                rewardGreenTv.setVisibility(View.GONE);
                invitationAdapter.showInvitations(invitationUsers);
            }
        });
        //已奖励点击tab
        rewardLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pull-to-load is enabled only while earlier pages came back full; once hasMore is
                // false, the reward tab stays without it.
                if (hasMore) {
                    listView.setPullLoadEnable(true);
                }
                pageType = 2;
                rewardCountTv.setTextColor(getResources().getColor(R.color.green_80));
                inviteCountTv.setTextColor(getResources().getColor(R.color.black_60));
                rewardGreenTv.setVisibility(View.VISIBLE);
                inviteGreenTv.setVisibility(View.GONE);
                invitationAdapter.showWalletDetails(walletDetails);
            }
        });
        //去填写邀请码
        myInviteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InviteFriendsActivity.this, BindInvitorActivity.class));
            }
        });
        //微信好友
        findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(myapplication.getAppContext(), "clickShare");
                // Both share buttons share the link suffix "?userId=" plus the logged-in user's id.
                ShareUtils2.shareWebpageToWechat(InviteFriendsActivity.this, null
                        , 5, true, "?userId=" + myapplication.loginUser.getUser_id(), "", "", null);
            }
        });
        //QQ好友
        findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(myapplication.getAppContext(), "clickShare");
                ShareUtils2.shareLinkToQq(InviteFriendsActivity.this, AppConfig.tencentApi, null
                        , 5, "?userId=" + myapplication.loginUser.getUser_id(), "", "", null);
            }
        });
        //listview加载
        listView.setXListViewListener(new LoadListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Because firstLoad is false after the first response, this request takes the
                // append branch. Pull-to-load is turned on only from the reward tab, so pageType
                // is normally 2 here and the request carries paging fields.
                loadInviteRewards();
            }
        });
    }

    private void loadInviteRewards() {
        // Runs the invite request on the io scheduler and handles it on the main thread. The
        // load-more footer is stopped in every callback, so it ends however the request finishes.
        ApiClient.getApiService().getInviteReward(buildParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {
                        listView.stopLoadMore();
                        // The response data is an encoded string; RequestEncoder decodes it before
                        // Gson parses it into InviteRewardBean.
                        String decodeString = RequestEncoder.decode(bean.getData());
                        InviteRewardBean inviteRewardBean = new Gson().fromJson(decodeString, InviteRewardBean.class);
                        if (firstLoad) {
                            if (inviteRewardBean.getInvitationUser() != null) {
                                invitationUsers = inviteRewardBean.getInvitationUser();
                                inviteCountTv.setText("(" + invitationUsers.size() + ")");
                            }
                            if (inviteRewardBean.getCollectInformation().getMyWalletDetails() != null) {
                                // A page shorter than the page size of 10 that buildParams sends
                                // marks the end. For example, 7 entries set hasMore false, while
                                // exactly 10 leave it true and the next pull asks again.
                                if (inviteRewardBean.getCollectInformation().getMyWalletDetails().size() < 10) {
                                    hasMore = false;
                                }
                                walletDetails.addAll(inviteRewardBean.getCollectInformation().getMyWalletDetails());
                                // The reward tab count comes from the server total in getCount,
                                // not from the number of entries loaded so far.
                                rewardCountTv.setText("(" + inviteRewardBean.getCollectInformation().getCount() + ")");
                            } else hasMore = false;
                            pageType = 1;
                            inviteCountTv.setTextColor(getResources().getColor(R.color.green_80));
                            rewardCountTv.setTextColor(getResources().getColor(R.color.black_60));
                            inviteGreenTv.setVisibility(View.VISIBLE);
                            rewardGreenTv.setVisibility(View.GONE);
                            invitationAdapter.showInvitations(invitationUsers);
                            // The first response always shows the invited tab, which never loads
                            // more, so pull-to-load starts off even when hasMore is true.
                            listView.setPullLoadEnable(false);

                            Glide.with(InviteFriendsActivity.this).load(inviteRewardBean.getInvite_reward_url()).asBitmap().centerCrop().into(inviteBgIv);
                            invitationCodeTv.setText(inviteRewardBean.getInvitationCode());

                            // The entry leading to BindInvitorActivity is shown only when
                            // getInvitationUserCount is 0.
                            if (inviteRewardBean.getInvitationUserCount() == 0) {
                                myInviteTv.setVisibility(View.VISIBLE);
                            } else
                                myInviteTv.setVisibility(View.GONE);
                            firstLoad = false;
                        } else {
                            if (inviteRewardBean.getCollectInformation().getMyWalletDetails() != null) {
                                if (inviteRewardBean.getCollectInformation().getMyWalletDetails().size() < 10) {
                                    hasMore = false;
                                    // On later pages the user is on the reward tab, so a short
                                    // page also turns pull-to-load off at once.
                                    listView.setPullLoadEnable(false);
                                }
                                walletDetails.addAll(inviteRewardBean.getCollectInformation().getMyWalletDetails());
                            } else {
                                hasMore = false;
                                listView.setPullLoadEnable(false);
                            }
                            invitationAdapter.showWalletDetails(walletDetails);
                        }
                    }
                });
    }

    private String buildParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            // Only reward-tab requests carry paging fields; an invited-tab request sends just the
            // user id.
            if (pageType == 2) {
                jsonObject.put("incomeTypeTwo", 5);
                jsonObject.put("pageSize", 10);
                jsonObject.put("page", 1);
                jsonObject.put("priceType", 1);
                jsonObject.put("incomeType", 1);
                if (walletDetails.size() > 0) try {
                    // The establish time of the last wallet entry held, formatted by
                    // DateUtils.formatDateTime, is sent as establishDate. Page stays 1, so
                    // successive requests differ only by this value. With no entry held (just
                    // after onResume) or a ParseException, just this field is left out.
                    jsonObject.put("establishDate", DateUtils.formatDateTime(walletDetails.get(walletDetails.size() - 1).getEstablish_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is passed to the API call as one string encoded by RequestEncoder.
        return RequestEncoder.encode(jsonObject.toString());
    }
}
