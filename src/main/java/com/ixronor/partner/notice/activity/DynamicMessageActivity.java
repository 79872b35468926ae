/*
 * Screen that lists dynamic messages for the logged-in user, with pull-to-refresh and load-more
 * paging in pages of 10. The ArrayList dynamicMessages is the single store: the adapter is built
 * on that same reference, each page is appended to it, and row clicks index into it. The
 * refreshing flag is set by the list's listener before each request and then read twice, once to
 * pick the page number and once in the callbacks to pick which indicator to stop. initViews has to
 * run before initData and initListeners, because both use listView and adapter.
 */
package com.ixronor.partner.notice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.notice.adapter.DynamicMessageAdapter;
import com.ixronor.partner.notice.bean.DynamicMessageBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DynamicMessageActivity extends BaseActivity {
    private XRefreshLoadmoreListView listView;
    private DynamicMessageAdapter adapter;
    private LinearLayout noDataView;
    private TextView titleView;
    /**
     * Shared between request building and callbacks: true means page 1 and stopRefresh, false
     * means the next page and stopLoadMore.
     */
    private Boolean refreshing = true;
    private Boolean firstLoad = true;
    /**
     * Backing list for the adapter and the click handler; results are appended, and it is cleared
     * only on refresh.
     */
    private ArrayList<DynamicMessageBean.DynamicMessage> dynamicMessages = new ArrayList<>();
    private String startTime;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_notice, null);
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        // Passing this list keeps the adapter on the same object, so later addAll calls are seen
        // once updateData triggers a redraw.
        adapter = new DynamicMessageAdapter(this, dynamicMessages);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        listView.setAdapter(adapter);
        listView.setNoPullLoad(false);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("动态消息");
    }

    @Override
    protected void initData() {
        loadDynamicMessages();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                // The list is emptied and the adapter redrawn before the request, so page 1
                // replaces the old rows instead of being added after them.
                refreshing = true;
                dynamicMessages.clear();
                adapter.updateData(dynamicMessages);
                loadDynamicMessages();
            }

            @Override
            public void onLoadMore() {
                // Leaves the list as is, so the next page number is worked out from how many rows
                // are already held.
                refreshing = false;
                loadDynamicMessages();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DynamicMessageActivity.this, DynamicDetailActivity.class);
                // The id is sent as a String by appending an empty string; the same extra key is
                // used by the adapter's detail link.
                intent.putExtra("dynamicid", dynamicMessages.get(position).getMy_dynamic_id() + "");
                startActivity(intent);
            }
        });

        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadDynamicMessages() {
        JSONObject object = new JSONObject();
        try {
            object.put("receiveUserId", myapplication.loginUser.getUser_id());
            // The next page comes from the row count: with 20 rows held, 20 / 10 + 1 = 3, the page
            // after the two already loaded.
            object.put("page", refreshing ? 1 : dynamicMessages.size() / 10 + 1);
            object.put("pageSize", 10);
            // startTime is added only for a refresh, never for load-more.
            if (refreshing) {
                object.put("startTime", startTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and the callbacks run on the Android main thread,
        // since they change views.
        ApiClient.getApiService().getDynamicMessages(RequestEncoder.encode(object.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        // Stops whichever indicator matches the mode that started this request.
                        if (refreshing)
                            listView.stopRefresh();
                        else
                            listView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (refreshing)
                            listView.stopRefresh();
                        else
                            listView.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        // The response is turned back into JSON text by CommonUtils and parsed by
                        // Gson into DynamicMessageBean, whose list holds the page.
                        String json = CommonUtils.toJsonString(t);
                        DynamicMessageBean messageBean = new Gson().fromJson(json, DynamicMessageBean.class);
                        if (messageBean.getDynamicMessage() != null) {
                            if (messageBean.getDynamicMessage().size() > 0) {
                                dynamicMessages.addAll(messageBean.getDynamicMessage());
                                // Fewer than 10 results means this was the last page, so load-more
                                // is turned off; an empty page turns it off as well.
                                if (messageBean.getDynamicMessage().size() < 10) {
                                    listView.setPullLoadEnable(false);
                                }
                                adapter.updateData(dynamicMessages);
                            } else {
                                listView.setPullLoadEnable(false);
                            }

                        }

                        // Shows the empty view in place of the list when no rows are held after
                        // this response, and the list otherwise.
                        if (dynamicMessages.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

}
