/*
 * Screen showing push notices of a single message type, taken from the intent extra "type" and
 * sent as messageType. For types 1 and 4 it sets a title and asks the server to mark the notices
 * read. Each request asks for page 1 with pageSize 10 and uses the send time of the last held
 * message as an establishDate cursor, so paging is driven by that cursor and not by the page
 * number. Results are appended to pushMessages, which NoticeAdapter shows in reverse row order.
 */
package com.ixronor.partner.notice.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.notice.adapter.NoticeAdapter;
import com.ixronor.partner.notice.bean.NoticeBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NoticeActivity extends BaseActivity {
    private XRefreshLoadmoreListView listView;
    private NoticeAdapter adapter;
    private LinearLayout noDataView;
    private TextView titleView;
    /**
     * Read from the intent with default 0 and sent as messageType in every request.
     */
    private int type;
    private Boolean refreshing = true;
    /**
     * True until the first successful response; only then is the list scrolled to its last row.
     */
    private Boolean firstLoad = true;
    private List<NoticeBean.PushMessage> pushMessages = new ArrayList<>();

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_notice, null);
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        adapter = new NoticeAdapter(this, pushMessages, null);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        listView.setAdapter(adapter);
        listView.setNoPullLoad(false);
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which sets no title and sends no mark-read call.
        type = getIntent().getIntExtra("type", 0);
        // Types 1 and 4 set the title and mark the notices read before the first load; any other
        // type only loads.
        if (type == 1) {
            titleView.setText("乐群官方");
            markNoticesRead();
        } else if (type == 4) {
            titleView.setText("征婚消息");
            markNoticesRead();
        }
        loadNotices();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                // Refresh does not clear pushMessages, so the request still carries the cursor
                // from the last held message.
                refreshing = true;
                loadNotices();
            }

            @Override
            public void onLoadMore() {
                refreshing = false;
                loadNotices();
            }
        });
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fire-and-forget call that marks the user's notices read; success is ignored and errors are
     * only printed.
     */
    private void markNoticesRead() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().markNoticesRead(RequestEncoder.encode(object.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadNotices() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            // Page stays at 1; which records come back is chosen by the establishDate cursor.
            object.put("page", 1);
            object.put("pageSize", 10);
            object.put("messageType", type);
            // With no messages held yet the cursor is sent empty; otherwise it is the formatted
            // send time of the last element.
            if (pushMessages.size() == 0) {
                object.put("establishDate", "");
            } else {
                try {
                    object.put("establishDate", DateUtils.formatDateTime(pushMessages.get(pushMessages.size() - 1).getSend_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getPushMessages(RequestEncoder.encode(object.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        if (refreshing)
                            listView.stopRefresh();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (refreshing)
                            listView.stopRefresh();
                    }

                    @Override
                    public void onSuccess(BaseBean<String> t) {
                        // The data field is an encoded string that RequestEncoder.decode turns
                        // into JSON before Gson parses it.
                        String json = RequestEncoder.decode(t.getData());
                        NoticeBean noticeBean = new Gson().fromJson(json, NoticeBean.class);
                        if (noticeBean.getPushMessage() != null) {
                            if (noticeBean.getPushMessage().size() > 0 || !firstLoad) {
                                // New messages go after those already held, so the next request's
                                // cursor comes from the last one received.
                                pushMessages.addAll(noticeBean.getPushMessage());
                            }

                        }

                        // With nothing held the adapter is not updated, so its defaultPhoto stays
                        // as it was.
                        if (pushMessages.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            // Also replaces the adapter's avatar URL with the defaultPhoto from
                            // this response.
                            adapter.updateData(pushMessages, noticeBean.getDefaultPhoto());
                            noDataView.setVisibility(View.GONE);
                        }
                        // In NoticeAdapter, row size-1 shows element 0; with 10 messages this
                        // selects row 9, which displays the first message received.
                        if (firstLoad) {
                            listView.setSelection(pushMessages.size()-1);
                            firstLoad = false;
                        }
                    }
                });
    }
}
