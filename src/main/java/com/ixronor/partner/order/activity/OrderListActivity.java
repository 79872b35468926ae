/*
 * Shows the signed-in user's orders in a pull-to-refresh, load-more list split across nine tab
 * buttons, and sends order actions: cancel, refund request, receipt confirmation and WeChat
 * payment. Every fetch goes through loadOrders, which builds its request from the shared fields
 * orderType, loadingMore and orders, so callers set those fields first and then call it. A
 * first-page response replaces orders, while a load-more response appends to it, and the establish
 * time of the last held order keys the next page. When an order action's call finishes, paging is
 * reset, orders is cleared and the first page of the current tab is loaded again.
 */
package com.ixronor.partner.order.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.order.adapter.OrderAdapter;
import com.ixronor.partner.order.bean.OrderListBean;
import com.ixronor.partner.order.bean.WechatOrderBean;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks on its own tab buttons; onClick below maps each button id to its order type.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener{
    private XRefreshLoadmoreListView listView;
    private OrderAdapter adapter;
    private View contentView;
    /**
     * Index of the selected tab, from 0 to 8. It picks the checked button in tabButtons and the
     * orderType filter sent to the server.
     */
    private int orderType = 0;
    private RadioButton[] tabButtons = new RadioButton[9];
    /**
     * Decides how the next response is applied: false replaces orders with a first page, true
     * appends to it and adds the paging cursor to the request. Every path that starts a fresh list
     * sets it to false before calling loadOrders.
     */
    private Boolean loadingMore = false;
    /**
     * Backs item clicks by position and supplies the paging cursor from its last element. A
     * first-page response replaces it and a load-more response grows it.
     */
    private List<OrderListBean.MyOrder> orders = new ArrayList<>();
    private LinearLayout emptyView;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        contentView = View.inflate(this, R.layout.activity_order_list, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        tabButtons[0] = (RadioButton) findViewById(R.id.radio0);
        tabButtons[1] = (RadioButton) findViewById(R.id.radio1);
        tabButtons[2] = (RadioButton) findViewById(R.id.radio2);
        tabButtons[3] = (RadioButton) findViewById(R.id.radio3);
        tabButtons[4] = (RadioButton) findViewById(R.id.radio4);
        tabButtons[5] = (RadioButton) findViewById(R.id.radio5);
        tabButtons[6] = (RadioButton) findViewById(R.id.radio6);
        tabButtons[7] = (RadioButton) findViewById(R.id.radio7);
        tabButtons[8] = (RadioButton) findViewById(R.id.radio8);
        for (RadioButton item : tabButtons) {
            item.setCompoundDrawablePadding(20);
            item.setOnClickListener(OrderListActivity.this);
        }
        adapter = new OrderAdapter(OrderListActivity.this);
        listView.setAdapter(adapter);
        emptyView = (LinearLayout) findViewById(R.id.nodata);
    }

    @Override
    protected void initData() {
        // The extra is used directly as an index into tabButtons, so it must be between 0 and 8.
        // Without the extra the first tab is used.
        orderType = getIntent().getIntExtra("ordertype", 0);
        tabButtons[orderType].setChecked(true);
        listView.setClickable(true);
    }

    @Override
    protected void onResume() {
        // A resume always fetches the first page again, so coming back from another screen shows
        // fresh data. loadOrders runs before super.onResume.
        loadingMore = false;
        loadOrders();
        super.onResume();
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
                // A refresh re-enables load-more, which an earlier short page may have turned off,
                // and then asks for the first page.
                listView.setPullLoadEnable(true);
                loadingMore = false;
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                // Setting the flag makes buildOrderListParams add the cursor and makes onSuccess
                // append instead of replace.
                loadingMore = true;
                loadOrders();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderListDetailActivity.class);
                // The clicked position indexes orders directly to get the order id passed to the
                // detail screen.
                intent.putExtra("orderid", orders.get(position).getMy_order_id());
                startActivity(intent);
            }
        });
    }

    // Loads the order list (first page or next page when loadingMore is set)
    private void loadOrders() {
        // Each load first shows the list and hides the empty view. onSuccess hides the list again
        // when the first page comes back empty.
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Snapshot of the tab at request time. onSuccess compares it with the current tab so it
        // can drop responses for a tab the user has since left.
        final int requestType = orderType;
        Observable<BaseBean<OrderListBean>> observable = ApiClient.getApiService().getOrderList(buildOrderListParams());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<OrderListBean>>() {

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Only the indicator selected by loadingMore is stopped. orders and the
                        // adapter keep their current contents.
                        if (loadingMore) listView.stopLoadMore(); else listView.stopRefresh();
                    }

                    @Override
                    public void onSuccess(BaseBean<OrderListBean> bean) {
                        // Example: the user opens tab 2 and taps tab 5 before the reply arrives.
                        // The tab-2 response sees requestType 2 and orderType 5 and returns
                        // without touching the list.
                        if (requestType != orderType) return;
                        OrderListBean data = bean.getData();
                        if (!loadingMore) {
                            listView.stopRefresh();
                            // A missing body or a pageTotal of 0 counts as an empty first page,
                            // and the empty view takes the list's place.
                            if (data == null || data.getPageTotal() == 0) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                orders = data.getMyOrder();
                                // Pages are requested 10 at a time, so a first page with fewer
                                // than 10 orders means there is nothing more to load. For example,
                                // 7 orders turns load-more off.
                                if (orders.size() < 10) {
                                    listView.setPullLoadEnable(false);
                                }
                            }
                            adapter.setOrders(orders);
                        } else {
                            listView.stopLoadMore();
                            // During load-more, an empty result only turns load-more off. The
                            // orders already shown stay in place.
                            if (data == null || data.getPageTotal() == 0) {
                                listView.setPullLoadEnable(false);
                            } else {
                                orders.addAll(data.getMyOrder());
                                // The check uses the size of the new page, not the whole list. For
                                // example, 20 held orders plus 4 new ones gives 24 orders, and
                                // load-more is turned off.
                                if (data.getMyOrder().size() < 10) {
                                    listView.setPullLoadEnable(false);
                                }
                            }
                            adapter.setOrders(orders);
                        }
                    }
                });
    }

    /**
     * Builds the encoded request body for one page of orders on the current tab.
     */
    private String buildOrderListParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", myapplication.loginUser.getUser_id());
            // page stays 1 even during load-more. The following page is selected by establishDate
            // instead, so the two kinds of request differ only by that key.
            json.put("page", 1);
            json.put("pageSize", 10);
            if (loadingMore) {
                try {
                    // Load-more assumes orders holds at least one order, because the last element
                    // supplies the cursor. If its time cannot be parsed, the key is left out and
                    // the request looks like a first-page request.
                    json.put("establishDate", DateUtils.formatDateTime(orders.get(orders.size() - 1).getEstablish_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Tab 0 sends no orderType key, and types 1 to 9 send their own value. For example,
            // orderType 3 with loadingMore false yields userId, page 1, pageSize 10 and orderType
            // 3.
            switch (orderType) {
                case 1:
                    json.put("orderType", orderType);
                    break;
                case 2:
                    json.put("orderType", orderType);
                    break;
                case 3:
                    json.put("orderType", orderType);
                    break;
                case 4:
                    json.put("orderType", orderType);
                    break;
                case 5:
                    json.put("orderType", orderType);
                    break;
                case 6:
                    json.put("orderType", orderType);
                    break;
                case 7:
                    json.put("orderType", orderType);
                    break;
                case 8:
                    json.put("orderType", orderType);
                    break;
                case 9:
                    json.put("orderType", orderType);
                    break;
            }
        } catch (JSONException e) {
            // A JSONException is only printed. Any keys put before it are still encoded and sent.
            e.printStackTrace();
        }

        return RequestEncoder.encode(json.toString());
    }

    /**
     * Sends the user id and the order id. A decoded reply whose order_type is 3 counts as success;
     * any other value shows the server's order_message as a toast.
     */
    public void cancelOrder(int orderId) {//取消订单
        Observable<BaseBean<String>> observable = ApiClient.getApiService().cancelOrder(buildOrderIdParams(orderId));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        // When the call finishes, the list is rebuilt from scratch: paging is
                        // reset, load-more is re-enabled, orders is emptied and the first page of
                        // the current tab is fetched again.
                        loadingMore = false;
                        listView.setPullLoadEnable(true);
                        orders.clear();
                        loadOrders();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {

                        String result = RequestEncoder.decode(bean.getData());
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // A reply that is not JSON, or that lacks order_type or order_message,
                            // ends in the catch below, so no toast is shown.
                            if (resultJson.getInt("order_type") == 3) {
                                CommonUtils.showToast(OrderListActivity.this, "订单取消成功");
                            } else {
                                CommonUtils.showToast(OrderListActivity.this, resultJson.getString("order_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same request body and reply handling as cancelOrder, against the refund endpoint
     * and with its own success toast.
     */
    public void applyRefund(int orderId) {//申请退货
        Observable<BaseBean<String>> observable = ApiClient.getApiService().applyRefund(buildOrderIdParams(orderId));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        // Same reload as after cancelOrder.
                        loadingMore = false;
                        listView.setPullLoadEnable(true);
                        orders.clear();
                        loadOrders();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {
                        String result = RequestEncoder.decode(bean.getData());
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // As in cancelOrder, order_type 3 is the success value.
                            if (resultJson.getInt("order_type") == 3) {
                                CommonUtils.showToast(OrderListActivity.this, "申请退货成功");
                            } else {
                                CommonUtils.showToast(OrderListActivity.this, resultJson.getString("order_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same request body and reply handling as cancelOrder, against the receipt endpoint.
     */
    public void confirmReceipt(int orderId) {//确认收货
        Observable<BaseBean<String>> observable = ApiClient.getApiService().confirmReceipt(buildOrderIdParams(orderId));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        // Same reload as after cancelOrder.
                        loadingMore = false;
                        listView.setPullLoadEnable(true);
                        orders.clear();
                        loadOrders();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {
                        String result = RequestEncoder.decode(bean.getData());
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getInt("order_type") == 3) {
                                CommonUtils.showToast(OrderListActivity.this, "收货成功");
                            } else {
                                CommonUtils.showToast(OrderListActivity.this, resultJson.getString("order_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server to create a WeChat order from the list order's id, number and prices. The
     * decoded reply is then handed to ShareUtils2.payWechat.
     */
    public void payByWechat(OrderListBean.MyOrder order) {//微信支付
        Observable<BaseBean<String>> observable = ApiClient.getApiService().createWechatOrder(buildPayParams(order));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                        // Same reload as after cancelOrder. Here it is tied to the order-creation
                        // call.
                        loadingMore = false;
                        listView.setPullLoadEnable(true);
                        orders.clear();
                        loadOrders();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> bean) {
                        String result = RequestEncoder.decode(bean.getData());
                        // Gson maps the decoded text onto WechatOrderBean, and payment starts only
                        // when that produces an object.
                        WechatOrderBean wechatOrderBean = new Gson().fromJson(result, WechatOrderBean.class);
                        if (wechatOrderBean != null) {
                            ShareUtils2.payWechat(OrderListActivity.this, wechatOrderBean);
                        }
                    }
                });
    }

    /**
     * Shared request body for cancel, refund and receipt: the user id plus the order id, encoded
     * the same way as the list request.
     */
    private String buildOrderIdParams(int id) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", myapplication.loginUser.getUser_id());
            json.put("myOrderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(json.toString());
    }

    /**
     * The two prices come straight from the list order, so the amounts sent are the ones the list
     * last loaded.
     */
    private String buildPayParams(OrderListBean.MyOrder order) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", myapplication.loginUser.getUser_id());
            json.put("myOrderId", order.getMy_order_id());
            json.put("orderNumber", order.getOrder_number());
            json.put("actualPaymentPrice", order.getActual_payment_price());
            json.put("deductiblePrice", order.getDeductible_price());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(json.toString());
    }

    @Override
    public void onClick(View v) {
        // Every tab case does the same work. A tap on the tab already selected does nothing.
        // Otherwise paging is reset, load-more is re-enabled, orders is cleared and the new type
        // is set before loadOrders, so its requestType snapshot sees the new tab.
        switch (v.getId()) {
            case R.id.radio0:
                if (orderType != 0) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    // Clearing here keeps orders from the previous tab out of the list when the
                    // new tab's first page is empty.
                    orders.clear();
                    orderType = 0;
                    loadOrders();
                }
                break;
            case R.id.radio1:
                if (orderType != 1) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 1;
                    loadOrders();
                }
                break;
            case R.id.radio2:
                if (orderType != 2) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 2;
                    loadOrders();
                }
                break;
            case R.id.radio3:
                if (orderType != 3) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 3;
                    loadOrders();
                }
                break;
            case R.id.radio4:
                if (orderType != 4) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 4;
                    loadOrders();
                }
                break;
            case R.id.radio5:
                if (orderType != 5) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 5;
                    loadOrders();
                }
                break;
            case R.id.radio6:
                if (orderType != 6) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 6;
                    loadOrders();
                }
                break;
            case R.id.radio7:
                if (orderType != 7) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 7;
                    loadOrders();
                }
                break;case R.id.radio8:
                if (orderType != 8) {
                    loadingMore = false;
                    listView.setPullLoadEnable(true);
                    orders.clear();
                    orderType = 8;
                    loadOrders();
                }
                break;
        }
    }
}
