package com.ixronor.partner.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseFragment;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.adapter.DynamicAdapter;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.main.bean.DynamicListBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DynamicListFragment extends BaseFragment {

    private View rootView;
    private TextView backTv;
    private TextView titleTv;
    private XRefreshLoadmoreListView listView;
    private int page = 1;
    private DynamicAdapter adapter;
    private ArrayList<DynamicBean> dynamicList = new ArrayList<DynamicBean>();
    private Boolean isFirstLoad = true;
    private Boolean hasMore = true;
    private String startTime;
    private int requestSeq = 0;

    @Override
    public View createView() {
        rootView = View.inflate(getContext(), R.layout.activity_news, null);
        backTv = (TextView) rootView.findViewById(R.id.back_tv);
        backTv.setVisibility(View.GONE);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        listView = (XRefreshLoadmoreListView) rootView.findViewById(R.id.freshandloadmore);
        titleTv.setText("交友");
        adapter = new DynamicAdapter(getActivity(), dynamicList);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                isFirstLoad = true;
                hasMore = true;
                startTime = null;
                page = 1;
                dynamicList.clear();
                listView.setPullLoadEnable(true);
                requestDynamics();//请求交友列表数据
            }

            @Override
            public void onLoadMore() {
                isFirstLoad = false;
                page++;
                requestDynamics();//请求交友列表数据
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myapplication.loginUser != null) {
                    //跳转到详情
                    Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                    intent.putExtra("dynamicid", "" + dynamicList.get(position).getMyDynamicId());
                    startActivity(intent);
                } else {
                    //弹窗登录
                    ShareUtils.showLoginDialog(getContext());
                }
            }
        });

        return rootView;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        isFirstLoad = true;
        hasMore = true;
        startTime = null;
        page = 1;
        dynamicList.clear();
        listView.setPullLoadEnable(true);
        requestDynamics();//请求交友列表数据
        super.onResume();
    }

    //请求交友列表数据
    private void requestDynamics() {
        final int seq = ++requestSeq;
        JSONObject object = new JSONObject();
        try {
            if (myapplication.loginUser != null) {
                object.put("userId", myapplication.loginUser.getUser_id());
            }
            object.put("page", page);
            object.put("pageSize", 10);
            object.put("startTime", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiService()
                .getDynamicList(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {

                    @Override
                    public void onFinished() {
                        if (page > 1) {
                            listView.stopLoadMore();
                        } else {
                            listView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (page > 1) {
                            listView.stopLoadMore();
                            if (seq == requestSeq) {
                                page--;
                            }
                        } else {
                            listView.stopRefresh();
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> result) {
                        if (seq != requestSeq) {
                            return;
                        }
                        String json = CommonUtils.toJsonString(result);
                        DynamicListBean listBean = new Gson().fromJson(json, DynamicListBean.class);
                        if (isFirstLoad && hasMore) {
                            startTime = listBean.getStartTime();
                            hasMore = false;
                        }

                        ArrayList<DynamicBean> list = listBean.getList();
                        if (list != null) {
                            if (list.size() < 10) {
                                listView.setPullLoadEnable(false);
                            }
                            dynamicList.addAll(list);
                            adapter.setData(dynamicList);
                        } else {
                            listView.setPullLoadEnable(false);
                        }

                    }
                });
    }
}
