package com.ixronor.partner.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseFragment;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.bean.NoticeCountBean;
import com.ixronor.partner.notice.activity.DynamicMessageActivity;
import com.ixronor.partner.notice.activity.NoticeActivity;
import com.ixronor.partner.notice.bean.NoticeBean;
import com.ixronor.partner.view.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout dynamicLayout;
    private TextView dynamicNoMessage;
    private TextView dynamicMessageCount;
    private RelativeLayout marryLayout;
    private TextView marryNoMessage;
    private TextView marryMessageCount;
    private LinearLayout officialLayout;
    private CircleImageView headImage;
    private TextView contentText;
    private TextView timeText;
    private TextView officialMessageCount;
    private List<NoticeBean.PushMessage> messages = new ArrayList<NoticeBean.PushMessage>();

    @Override
    public View createView() {

        rootView = View.inflate(getContext(), R.layout.fragment_message, null);
        dynamicLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_message_linear);
        dynamicNoMessage = (TextView) rootView.findViewById(R.id.dynamic_no_message);
        dynamicMessageCount = (TextView) rootView.findViewById(R.id.dynamic_message_count);
        marryLayout = (RelativeLayout) rootView.findViewById(R.id.marry_message_linear);
        marryNoMessage = (TextView) rootView.findViewById(R.id.marry_no_message);
        marryMessageCount = (TextView) rootView.findViewById(R.id.marry_message_count);
        headImage = (CircleImageView) rootView.findViewById(R.id.head_img);
        timeText = (TextView) rootView.findViewById(R.id.time);
        contentText = (TextView) rootView.findViewById(R.id.content);
        officialMessageCount = (TextView) rootView.findViewById(R.id.offcial_message_count);
        officialLayout = (LinearLayout) rootView.findViewById(R.id.offcial_message_linear);

        return rootView;
    }

    @Override
    public void initData() {
        setClickListeners();    //设置点击监听器
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //当fragment处于显示状态时才可以加载消息内容
            if (myapplication.loginUser != null) {
                loadLatestMessage();    //加载最新一条消息
                loadMessageCount(); //加载消息数量
            } else {
                contentText.setText("暂无消息");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myapplication.loginUser != null) {
            loadLatestMessage();    //加载最新一条消息
            loadMessageCount(); //加载消息数量
        } else {
            contentText.setText("暂无消息");
        }
    }

    /**
     * 设置点击监听器
     */
    public void setClickListeners() {
        dynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myapplication.loginUser != null) {
                    Intent intent = new Intent(getContext(), DynamicMessageActivity.class);
                    startActivity(intent);
                } else {
                    ShareUtils.showLoginDialog(getContext());
                }
            }
        });
        marryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myapplication.loginUser != null) {
                    Intent intent = new Intent(getContext(), NoticeActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                } else {
                    ShareUtils.showLoginDialog(getContext());
                }
            }
        });
        officialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myapplication.loginUser != null) {
                    Intent intent = new Intent(getContext(), NoticeActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    ShareUtils.showLoginDialog(getContext());
                }
            }
        });
    }

    /**
     * 加载最新一条消息
     */
    private void loadLatestMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            object.put("page", 1);
            object.put("pageSize", 1);
            object.put("messageType", 1);
            if (messages.size() == 0) {
                object.put("establishDate", "");
            } else {
                try {
                    object.put("establishDate", DateUtils.formatMonthDay(messages.get(messages.size() - 1).getSend_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getPushMessages(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())//在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行回调
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<String> result) {
                        String json = RequestEncoder.decode(result.getData());
                        NoticeBean noticeBean = new Gson().fromJson(json, NoticeBean.class);
                        if (noticeBean.getPushMessage() != null && noticeBean.getPushMessage().size() > 0) {
                            contentText.setText(noticeBean.getPushMessage().get(0).getMessage_content());
                            Glide.with(getContext()).load(noticeBean.getDefaultPhoto()).asBitmap().centerCrop().into(headImage);
                            try {
                                timeText.setText(DateUtils.formatShortDateTime(noticeBean.getPushMessage().get(0).getSend_time()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 加载消息数量
     */
    private void loadMessageCount() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            object.put("whetherRead", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getNoticeCount(RequestEncoder.encode(object.toString()))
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
                    public void onSuccess(BaseBean<Object> result) {
                        String json = CommonUtils.toJsonString(result);
                        AppConfig.noticeCount = new Gson().fromJson(json, NoticeCountBean.class);
                        if (AppConfig.noticeCount != null) {
                            if (AppConfig.noticeCount.getWhetherReadCount() > 0) {
                                officialMessageCount.setVisibility(View.VISIBLE);
                                officialMessageCount.setText("" + AppConfig.noticeCount.getWhetherReadCount());
                            } else {
                                officialMessageCount.setVisibility(View.GONE);
                            }
                            if (AppConfig.noticeCount.getDynamicMessageCount() > 0) {
                                dynamicMessageCount.setVisibility(View.VISIBLE);
                                dynamicMessageCount.setText("" + AppConfig.noticeCount.getDynamicMessageCount());
                                dynamicNoMessage.setVisibility(View.GONE);
                            } else {
                                dynamicMessageCount.setVisibility(View.GONE);
                                dynamicNoMessage.setVisibility(View.VISIBLE);
                            }
                            if (AppConfig.noticeCount.getSeekingCount() <= 0) {
                                marryLayout.setVisibility(View.GONE);
                            } else {
                                marryLayout.setVisibility(View.VISIBLE);
                                if (AppConfig.noticeCount.getSeekingNoCount() <= 0) {
                                    marryMessageCount.setVisibility(View.GONE);
                                    marryNoMessage.setVisibility(View.VISIBLE);
                                } else {
                                    marryMessageCount.setVisibility(View.VISIBLE);
                                    marryMessageCount.setText("" + AppConfig.noticeCount.getSeekingNoCount());
                                    marryNoMessage.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }
}
