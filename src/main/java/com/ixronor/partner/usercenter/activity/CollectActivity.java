/*
 * Shows the user's collect balance and a paged list of collect records, plus a popup that explains
 * them. A full load runs on every onResume and on pull-to-refresh through
 * loadCollect, fetching the balance and the first records; loadMoreCollect then
 * fetches further records keyed by the date of the last loaded item. Both responses are
 * RequestEncoder-decoded JSON parsed with Gson into CollectBean types. collectList is shared by
 * the adapter updates and the load-more request, so its last element decides where the next page
 * starts.
 */
package com.ixronor.partner.usercenter.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.usercenter.adapter.CollectAdapter;
import com.ixronor.partner.usercenter.bean.CollectBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectActivity extends BaseActivity {
    private XRefreshLoadmoreListView listView;
    private LinearLayout explanationLayout;
    private TextView balanceText;
    private Subscription loadSubscription;
    private Subscription loadMoreSubscription;
    private CollectAdapter adapter;
    /**
     * Replaced by the first-load response list and appended to on load-more; its last element
     * serves as the paging cursor.
     */
    private List<CollectBean.MyWalletDetails> collectList;
    private PopupWindow explanationPopup;
    /**
     * Overlay made visible when the explanation popup opens and hidden again when it is dismissed.
     */
    private TextView coverView;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_collect, null);
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        explanationLayout = (LinearLayout) findViewById(R.id.explanation);
        coverView = (TextView) findViewById(R.id.cover);
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        balanceText = (TextView) findViewById(R.id.balance_tv);
        collectList = new ArrayList<>();
        adapter = new CollectAdapter(collectList, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        // Reloads every time the activity resumes, including the first time it is shown, since
        // initData does nothing.
        loadCollect();
        super.onResume();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                // The refresh spinner is stopped right away, before the reload finishes; the list
                // is cleared so that the reload's data replaces it, and load-more is on again.
                if (listView.isRefreshing()) {
                    listView.stopRefresh();
                }
                collectList.clear();
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(true);
                loadCollect();
            }

            @Override
            public void onLoadMore() {
                loadMoreCollect();
            }
        });
        explanationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExplanationPopup(explanationLayout);
                coverView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadCollect() {
        // Results go to loadCallback, which fills in both the balance and the list.
        loadSubscription = ApiClient.getApiService()
                .getCollectInfo(buildCollectRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadCallback);
    }

    // Build the collect request payload.
    private String buildCollectRequest() {
        JSONObject obj = new JSONObject();
        try {
            // The first-load payload contains only the user id, encoded by RequestEncoder.
            obj.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BaseSubscriber<BaseBean<String>> loadCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable t) {

        }

        @Override
        public void onSuccess(BaseBean<String> t) {
            // The response data arrives encoded and must be decoded before Gson can parse it.
            String decodedJson = RequestEncoder.decode(t.getData());
            CollectBean collectBean = new Gson().fromJson(decodedJson, CollectBean.class);
            if (collectBean != null) {
                if (collectBean.getMyWallet() != null && collectBean.getMyWallet().getCollect_price() != null) {
                    // The balance is prefixed with "¥ " after CommonUtils.trimTrailingZeros
                    // formats it, and is left unchanged when the wallet or price is missing.
                    balanceText.setText("¥ " + CommonUtils.trimTrailingZeros(collectBean.getMyWallet().getCollect_price()));
                }
                if (collectBean.getCollectInformation() != null) {
                    if (collectBean.getCollectInformation().getMyWalletDetails() != null && collectBean.getCollectInformation().getMyWalletDetails().size() > 0) {
                        // The list reference is swapped for the response list, so later load-more
                        // results append to this new list.
                        collectList = collectBean.getCollectInformation().getMyWalletDetails();
                        adapter.setWallets(collectList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page turns off pull-to-load-more.
                        listView.setPullLoadEnable(false);
                    }
                }
            }
        }
    };

    // Load the next page of collect records.
    private void loadMoreCollect() {
        loadMoreSubscription = ApiClient.getApiService()
                .getCollectDetails(buildLoadMoreRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadMoreCallback);
    }

    // Build the pagination payload.
    private String buildLoadMoreRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", myapplication.loginUser.getUser_id());
            // page is always 1 and pageSize always 10; paging relies on establishDate rather than
            // the page number.
            obj.put("priceType", 2);
            obj.put("page", 1);
            obj.put("pageSize", 10);
            // For example, after a first page of 10 records the tenth record's establish_time,
            // reformatted by DateUtils.formatDateTime, is sent; with an empty list or a date that
            // fails to parse, the field is left out.
            if (collectList.size() > 0) {
                try {
                    obj.put("establishDate", DateUtils.formatDateTime(collectList.get(collectList.size() - 1).getEstablish_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }

    private BaseSubscriber<BaseBean<String>> loadMoreCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {
            listView.stopLoadMore();
        }

        @Override
        public void onFailure(Throwable t) {
            listView.stopLoadMore();
        }

        @Override
        public void onSuccess(BaseBean<String> t) {
            listView.stopLoadMore();
            String decodedJson = RequestEncoder.decode(t.getData());
            // This response is parsed straight into CollectInformation, unlike the first load,
            // which wraps it in a full CollectBean.
            CollectBean.CollectInformation collectInformation = new Gson().fromJson(decodedJson, CollectBean.CollectInformation.class);
            if (collectInformation.getMyWalletDetails() != null && collectInformation.getMyWalletDetails().size() > 0) {
                collectList.addAll(collectInformation.getMyWalletDetails());
                adapter.setWallets(collectList);
                adapter.notifyDataSetChanged();
            } else {
                // No further records turns off pull-to-load-more so the list stops asking.
                listView.setPullLoadEnable(false);
            }
        }
    };

    private void showExplanationPopup(View view) {
        // A new view is inflated on every call, but it is used only when the popup is first built;
        // later calls show the existing popup.
        View contentView = View.inflate(this, R.layout.popwindow_explanation, null);
        if (explanationPopup == null) {
            explanationPopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
            explanationPopup.setBackgroundDrawable(cd);
            explanationPopup.setFocusable(true);
            explanationPopup.setOutsideTouchable(true);
            contentView.findViewById(R.id.explanation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explanationPopup.dismiss();
                }
            });
            TextView contentText = (TextView) contentView.findViewById(R.id.content);
            TextView phoneText = (TextView) contentView.findViewById(R.id.telephonenumber);
            // The explanation text and phone number come from AppConfig.systemConfig and are read
            // only once, when the popup is built.
            contentText.setText(AppConfig.systemConfig.get("arrive_explain"));
            phoneText.setText(AppConfig.systemConfig.get("company_phone"));
            phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the number opens the service call dialog instead of dialling
                    // directly.
                    CallDialogUtils.showServiceDialog(CollectActivity.this);
                }
            });
        }
        explanationPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Hides the cover whenever the popup closes, whether by an outside tap or the in-popup
        // explanation button.
        explanationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
    }
}
