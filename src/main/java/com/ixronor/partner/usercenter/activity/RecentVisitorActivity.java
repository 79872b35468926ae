/*
 * Shows the logged-in user's recent visitors in a pull-to-refresh list that loads ten entries per
 * page. loadVisitors builds a JSON request from the user id, the page number and, for refreshes,
 * the server-provided startTime. It encodes the request, sends it on the io scheduler, and handles
 * the reply on the main thread. The isRefreshing flag, set by the list listener before each call,
 * decides which list indicator to stop and whether a failure rolls the page back. A page shorter
 * than ten entries turns off load-more until the next refresh.
 */
package com.ixronor.partner.usercenter.activity;

import android.view.View;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.usercenter.adapter.RecentVisitorAdapter;
import com.ixronor.partner.usercenter.bean.RecentVisitorListBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecentVisitorActivity extends BaseActivity {
    private XRefreshLoadmoreListView listView;
    private RecentVisitorAdapter adapter;
    /**
     * True for the first load and for pull-to-refresh, false for load-more. Both the request
     * builder and the reply handlers read it.
     */
    private Boolean isRefreshing = true;
    /**
     * 1-based page requested next. Load-more advances it before the call, and a failed load-more
     * rolls it back.
     */
    private int pageNumber = 1;
    private ArrayList<RecentVisitorListBean.RecentList> visitorList = new ArrayList<>();
    /**
     * Returned by the server with each page and sent back only on refresh requests. It is null
     * before the first reply, and JSONObject.put with a null value removes the key, so the first
     * request omits it.
     */
    private String startTime;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_recent_visitor, null);
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
    }

    @Override
    protected void initData() {
        adapter = new RecentVisitorAdapter(this, visitorList);
        listView.setAdapter(adapter);
        loadVisitors();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                isRefreshing = true;
                // Refresh empties the list and resets the page before the request, so the reply
                // starts a new list. It also re-enables load-more after a short last page turned
                // it off.
                visitorList.clear();
                adapter.setVisitors(visitorList);
                pageNumber = 1;
                listView.setPullLoadEnable(true);
                loadVisitors();
            }

            @Override
            public void onLoadMore() {
                isRefreshing = false;
                // Example: after page 2 has loaded, load-more asks for page 3. If that fails,
                // onFailure restores 2, so the next attempt repeats page 3.
                pageNumber++;
                loadVisitors();
            }
        });
    }

    private void loadVisitors() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            if (isRefreshing) {
                object.put("startTime", startTime);
            }
            object.put("page", pageNumber);
            // The page size of 10 also drives the last-page test in onSuccess.
            object.put("pageSize", 10);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with the fields added so
            // far.
            e.printStackTrace();
        }
        ApiClient.getApiService().getRecentVisitors(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        if (isRefreshing) {
                            listView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isRefreshing) {
                            listView.stopRefresh();
                        } else {
                            // Undoing the increment lets the next load-more retry the same page.
                            pageNumber--;
                            listView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> baseBean) {
                        // On success the load-more indicator is stopped here; on failure it is
                        // stopped in onFailure.
                        if (!isRefreshing) {
                            listView.stopLoadMore();
                        }
                        // The generic reply is re-serialised and parsed into RecentVisitorListBean
                        // to reach its typed list and startTime.
                        RecentVisitorListBean recentList = new Gson().fromJson(CommonUtils.toJsonString(baseBean), RecentVisitorListBean.class);
                        startTime = recentList.getStartTime();
                        if (recentList.getList() != null && recentList.getList().size() > 0) {
                            // Fewer than ten items marks the last page: 7 entries are appended and
                            // load-more is switched off. An empty page switches it off without
                            // adding anything.
                            if (recentList.getList().size() < 10) {
                                listView.setPullLoadEnable(false);
                            }
                            visitorList.addAll(recentList.getList());
                            adapter.setVisitors(visitorList);
                        } else {
                            listView.setPullLoadEnable(false);
                        }

                    }
                });
    }
}
