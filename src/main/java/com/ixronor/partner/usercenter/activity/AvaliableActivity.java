/*
 * Shows the user's withdrawable balance, total income and total spending, plus a paged list of
 * wallet records that switches between an income tab and an expenditure tab. Each onResume and
 * each pull-to-refresh calls loadWalletInfo, whose callback fills the three amounts and replaces
 * both record lists. Pull-up calls loadMore, which asks for the next page of the current tab only
 * and appends it to that tab's list. currentType (1 income, 2 expenditure) is the shared state
 * that picks which list the adapter shows, which priceType is sent and which list a page goes
 * into. The withdraw button hands the last received available amount to WithoutActivity.
 */
package com.ixronor.partner.usercenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.usercenter.adapter.WalletRecordAdapter;
import com.ixronor.partner.usercenter.bean.AvaliableBean;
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

/*
 * 可提现金额界面
 * */
public class AvaliableActivity extends BaseActivity implements View.OnClickListener {
    // 收入金额
    private TextView incomeText;
    // 收入金额栏
    private LinearLayout incomeLayout;
    // 收入提示栏
    private TextView incomeGreen;
    // 支出金额
    private TextView outcomeText;
    // 支出金额栏
    private LinearLayout outcomeLayout;
    // 支出提示栏
    private TextView outcomeGreen;
    // 余额金额
    private TextView balanceText;
    // 显示钱包明细列表
    private XRefreshLoadmoreListView listView;
    // 收入列表
    private List<CollectBean.MyWalletDetails> incomeList;
    // 支出列表
    private List<CollectBean.MyWalletDetails> expenditureList;
    // 提现按钮
    private TextView withdrawText;
    // 填充数据
    private WalletRecordAdapter adapter;
    // 记录当前类型
    private int currentType = 1;
    // 正向箭头
    private ImageView arrowUpImage;
    // 反向箭头
    private ImageView arrowDownImage;
    // 可提现金额
    private String availablePrice;
    /**
     * Handle of the latest wallet summary request; it is overwritten on each reload and cancelled
     * in onDestroy if still running.
     */
    private Subscription incomeSubscription;
    /**
     * Handle of the latest load-more request; loadMore passes the previous one to
     * unsubscribeSafely before starting another, and onDestroy cancels it if still running.
     */
    private Subscription loadMoreSubscription;
    // 记录加载更多请求对应的类型
    private int loadMoreType = 1;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_aviliable, null);
    }

    @Override
    protected void initViews() {
        // 赋值所有控件
        balanceText = (TextView) this.findViewById(R.id.balance_tv);
        incomeText = (TextView) this.findViewById(R.id.income_tv);
        incomeLayout = (LinearLayout) this.findViewById(R.id.income_linear);
        incomeGreen = (TextView) this.findViewById(R.id.inccome_green);
        outcomeText = (TextView) this.findViewById(R.id.outcome_tv);
        outcomeLayout = (LinearLayout) this.findViewById(R.id.outcome_linear);
        outcomeGreen = (TextView) this.findViewById(R.id.outcome_green);
        arrowUpImage = (ImageView) this.findViewById(R.id.arrow_up_image);
        arrowDownImage = (ImageView) this.findViewById(R.id.arrow_down_image);
        withdrawText = (TextView) this.findViewById(R.id.tixian_tv);
        listView = (XRefreshLoadmoreListView) this.findViewById(R.id.xrefresh);
        // 实例化集合
        incomeList = new ArrayList<>();
        expenditureList = new ArrayList<>();
        // The adapter starts with this empty income list, but onSuccess swaps incomeList for the
        // server's list instead of filling this one, so later lists reach the adapter only through
        // updateWallets.
        adapter = new WalletRecordAdapter(this, incomeList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the amounts and lists are fetched again each time
        // the activity resumes, for example after coming back from WithoutActivity.
        loadWalletInfo();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (incomeSubscription != null && !incomeSubscription.isUnsubscribed()) {
            incomeSubscription.unsubscribe();
        }
        if (loadMoreSubscription != null && !loadMoreSubscription.isUnsubscribed()) {
            loadMoreSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        // 设置点击监听
        incomeLayout.setOnClickListener(this);
        outcomeLayout.setOnClickListener(this);
        this.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 下拉刷新与上拉加载
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                // The refresh indicator is stopped here, before the reload is sent; incomeCallback
                // never touches it.
                if (listView.isRefreshing()) {
                    listView.stopRefresh();
                }
                loadWalletInfo();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        withdrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击去提现
                Intent intent = new Intent(AvaliableActivity.this, WithoutActivity.class);
                // availablePrice stays null until a summary response carries an available amount,
                // so a tap before that puts a null extra into the intent.
                intent.putExtra("avaliablemoeny", availablePrice);
                startActivity(intent);
            }
        });
    }

    /*
    * 获取钱包信息
    * */
    private void loadWalletInfo() {
        // The request runs on an IO thread and the result is delivered on the main thread, because
        // incomeCallback writes to views.
        incomeSubscription = ApiClient.getApiService().queryWalletInfo(buildBalanceParams()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(incomeCallback);
    }

    private String buildBalanceParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body goes through RequestEncoder before sending, and the callbacks decode the
        // response data with the same class.
        return RequestEncoder.encode(object.toString());
    }

    private BaseSubscriber<BaseBean<String>> incomeCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable e) {

        }

        @Override
        public void onSuccess(BaseBean<String> result) {
            // The data field arrives encoded and is decoded to JSON before Gson maps it; a null
            // bean leaves every view and list as it was.
            String jsonString = RequestEncoder.decode(result.getData());
            AvaliableBean bean = new Gson().fromJson(jsonString, AvaliableBean.class);
            if (bean != null) {
                // Load-more is switched on here and then switched off by either empty record list
                // below, so an empty expenditure list also stops paging on the income tab until
                // onClick turns it on again.
                listView.setPullLoadEnable(true);
                if (bean.getMyWallet() != null) {
                    // The balance text and availablePrice change only when an available amount is
                    // present in the reply.
                    if (bean.getMyWallet().getAvailable_price() != null) {
                        availablePrice = bean.getMyWallet().getAvailable_price();
                        balanceText.setText("¥ " + CommonUtils.trimTrailingZeros(availablePrice));
                    }
                    incomeText.setText("+ " + CommonUtils.trimTrailingZeros(bean.getMyWallet().getIncome()));
                    outcomeText.setText("- " + CommonUtils.trimTrailingZeros(bean.getMyWallet().getExpenditure()));
                }
                if (bean.getIncomeInformation() != null) {
                    if (bean.getIncomeInformation().getMyWalletDetails() != null && bean.getIncomeInformation().getMyWalletDetails().size() > 0) {
                        // The server list replaces the current one, dropping pages appended by
                        // loadMore; when the server list is empty or missing the old list is kept.
                        incomeList = bean.getIncomeInformation().getMyWalletDetails();
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                }
                if (bean.getExpenditureInformation() != null) {
                    if (bean.getExpenditureInformation().getMyWalletDetails() != null && bean.getExpenditureInformation().getMyWalletDetails().size() > 0) {
                        expenditureList = bean.getExpenditureInformation().getMyWalletDetails();
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                }
                // Only the visible tab's list is pushed to the adapter; the other list waits in
                // its field until onClick shows it.
                switch (currentType) {
                    case 1:
                        adapter.updateWallets(incomeList, 1);
                        break;
                    case 2:
                        adapter.updateWallets(expenditureList, 2);
                        break;
                }
            }
        }
    };

    /*
   * 上拉加载更多
   * */
    private void loadMore() {
        // Any earlier load-more handle is passed to unsubscribeSafely first, and the tab that
        // starts this request is remembered so that a late answer for another tab can be ignored.
        unsubscribeSafely(loadMoreSubscription);
        loadMoreType = currentType;
        loadMoreSubscription = ApiClient.getApiService().queryWalletDetails(buildLoadMoreParams()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(loadMoreCallback);
    }

    private String buildLoadMoreParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
            // currentType is only ever set to 1 or 2 in this class, so priceType always mirrors
            // the visible tab.
            switch (currentType) {
                case 1:
                    object.put("priceType", 1);
                    break;
                case 2:
                    object.put("priceType", 2);
                    break;
            }
            // page is 1 on every call; the position in the data comes from establishDate below,
            // and pageSize asks for 10 records.
            object.put("page", 1);
            object.put("pageSize", 10);
            // 以当前列表最后一条记录的时间作为分页起点
            switch (currentType) {
                case 1:
                    // For example, with 10 income records loaded, the establish time of the 10th
                    // record is formatted by DateUtils and sent; an empty list sends no
                    // establishDate, and a ParseException only leaves the key out.
                    if (incomeList.size() > 0) {
                        try {
                            object.put("establishDate", DateUtils.formatDateTime(incomeList.get(incomeList.size() - 1).getEstablish_time()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (expenditureList.size() > 0) {
                        try {
                            object.put("establishDate", DateUtils.formatDateTime(expenditureList.get(expenditureList.size() - 1).getEstablish_time()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(object.toString());
    }

    private BaseSubscriber<BaseBean<String>> loadMoreCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {
            // stopLoadMore is called in every callback path so the footer indicator ends whether
            // the request succeeds, fails or just finishes.
            listView.stopLoadMore();
        }

        @Override
        public void onFailure(Throwable e) {
            listView.stopLoadMore();
        }

        @Override
        public void onSuccess(BaseBean<String> result) {
            listView.stopLoadMore();
            // If the tab changed while the request ran, the page is dropped; for example a page
            // asked for as income (1) that arrives after a switch to expenditure (2) is added to
            // neither list.
            if (loadMoreType != currentType) {
                return;
            }
            String backData = RequestEncoder.decode(result.getData());
            CollectBean.CollectInformation information = new Gson().fromJson(backData, CollectBean.CollectInformation.class);
            switch (currentType) {
                case 1:
                    // A non-empty page is appended and the adapter refreshed; an empty or missing
                    // page turns load-more off until onClick or a reload turns it on again.
                    if (information.getMyWalletDetails() != null && information.getMyWalletDetails().size() > 0) {
                        incomeList.addAll(information.getMyWalletDetails());
                        adapter.updateWallets(incomeList, 1);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    break;
                case 2:
                    if (information.getMyWalletDetails() != null && information.getMyWalletDetails().size() > 0) {
                        expenditureList.addAll(information.getMyWalletDetails());
                        adapter.updateWallets(expenditureList, 2);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.income_linear:
                // Switching tabs re-enables load-more, shows that tab's cached list without a
                // request, and moves the green marker and the blue arrow to the chosen side.
                currentType = 1;
                listView.setPullLoadEnable(true);
                adapter.updateWallets(incomeList, 1);
                incomeGreen.setVisibility(View.VISIBLE);
                outcomeGreen.setVisibility(View.GONE);
                arrowUpImage.setImageResource(R.drawable.arrow_up_blue);
                arrowDownImage.setImageResource(R.drawable.arrow_down_gray);
                break;
            case R.id.outcome_linear:
                currentType = 2;
                listView.setPullLoadEnable(true);
                adapter.updateWallets(expenditureList, 2);
                incomeGreen.setVisibility(View.GONE);
                outcomeGreen.setVisibility(View.VISIBLE);
                arrowUpImage.setImageResource(R.drawable.arrow_up_gray);
                arrowDownImage.setImageResource(R.drawable.arrow_down_blue);
                break;
        }
    }
}
