/*
 * Loads one order by the id in the "orderid" extra, shows its amounts, address, latest logistics
 * entry and state-specific timestamps, and offers the actions allowed in that state. initData
 * reads the id and calls loadOrderDetail. Its decoded response is parsed into orderDetail and
 * passed to showOrderDetail, which also records orderType; onClick later reads orderType to decide
 * whether the main button pays or confirms receipt. Cancel, refund, confirm and pay each pass
 * through a confirmation dialog, post an encoded JSON request, and finish the screen when the call
 * succeeds. A countdown is started for states 1 and 3 and cancelled in onDestroy.
 */
package com.ixronor.partner.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.ButtonCountDownTimer;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.order.bean.OrderDetailBean;
import com.ixronor.partner.order.bean.WechatOrderBean;
import com.ixronor.partner.usercenter.activity.LogisticsActivity;
import com.ixronor.partner.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order state copied from the loaded detail. It stays 0 until the response arrives, so a click
     * on the main button before then matches neither 1 nor 3 and does nothing.
     */
    private int orderType;
    /**
     * Only showOrderDetail creates this, and only for states 1 and 3; it stays null otherwise,
     * which is why onDestroy checks it before cancelling.
     */
    private ButtonCountDownTimer countDownTimer;

    private TextView backButton;

    /**
     * Id from the "orderid" extra, or -1 when the extra is missing. The detail, cancel, refund and
     * confirm requests send it, while the pay request uses the id inside orderDetail.
     */
    private int orderId;
    private TextView typeText;
    private TextView actualPriceText;
    private LinearLayout addressDetailLayout;
    private TextView addressNoDetailText;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;

    private LinearLayout logisticsLayout;
    private TextView logisticsDetailText;
    private TextView logisticsTimeText;

    private LinearLayout deductibleLayout;
    private TextView deductiblePriceText;
    private CircleImageView businessImage;
    private TextView businessNameText;
    private ImageView goodsImage;
    private TextView goodsDescriptionText;
    private TextView commodityTypeText;
    private TextView priceText;
    private TextView freightText;
    private TextView rebackMoneyText;
    private TextView totalCostText;
    private LinearLayout orderButtonsLayout;

    private Button cancelButton;
    private Button sureButton;
    private TextView orderNumberText;
    private TextView payTimeText;
    private TextView deliverTimeText;
    private TextView confirmReceiptTimeText;

    private Button contactServiceButton;

    /**
     * Parsed server reply; null until loadOrderDetail succeeds. The logistics click and
     * buildPayRequest read it directly.
     */
    private OrderDetailBean orderDetail;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_order_list_detail, null);
    }

    @Override
    protected void initViews() {
        // showOrderDetail writes these views and initListeners registers clicks on several of
        // them, so these lookups have to happen before either of those runs.
        backButton = (TextView) findViewById(R.id.back_tv);

        typeText = (TextView) findViewById(R.id.type_tv);
        actualPriceText = (TextView) findViewById(R.id.actualy_cost);
        addressDetailLayout = (LinearLayout) findViewById(R.id.address_detail);
        addressNoDetailText = (TextView) findViewById(R.id.address_no_detail);
        nameText = (TextView) findViewById(R.id.name_tv);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        addressText = (TextView) findViewById(R.id.address_tv);

        logisticsLayout = (LinearLayout) findViewById(R.id.logistics_info);
        logisticsDetailText = (TextView) findViewById(R.id.logistics_detail);
        logisticsTimeText = (TextView) findViewById(R.id.logistics_time);

        deductibleLayout = (LinearLayout) findViewById(R.id.deductible_linear);
        deductiblePriceText = (TextView) findViewById(R.id.deductible_price);
        businessImage = (CircleImageView) findViewById(R.id.business_img);
        businessNameText = (TextView) findViewById(R.id.business_name);
        goodsImage = (ImageView) findViewById(R.id.goods_image);
        goodsDescriptionText = (TextView) findViewById(R.id.goods_description);
        commodityTypeText = (TextView) findViewById(R.id.commoditytype_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        freightText = (TextView) findViewById(R.id.freight_tv);
        rebackMoneyText = (TextView) findViewById(R.id.reback_money);
        totalCostText = (TextView) findViewById(R.id.total_cost);
        // The button row and both of its buttons are made visible only for states 1 and 3 in
        // showOrderDetail.
        orderButtonsLayout = (LinearLayout) findViewById(R.id.order_btns);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        sureButton = (Button) findViewById(R.id.sure_btn);
        orderNumberText = (TextView) findViewById(R.id.order_number);
        payTimeText = (TextView) findViewById(R.id.pay_time);
        deliverTimeText = (TextView) findViewById(R.id.diliver_time);
        confirmReceiptTimeText = (TextView) findViewById(R.id.confirmshouhuo_time);

        contactServiceButton = (Button) findViewById(R.id.contact_kefu);

    }

    @Override
    protected void initData() {
        // A missing extra gives -1, and that value is still sent as myOrderId in the detail
        // request.
        orderId = getIntent().getIntExtra("orderid", -1);
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown created for state 1 or 3, if there is one, before the activity is
        // torn down.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Subscribes on an IO thread and observes on the main thread; showOrderDetail needs the main
     * thread because it updates views. The failure and finished callbacks are empty, so on an
     * error the screen keeps whatever the layout shows by default.
     */
    private void loadOrderDetail(){
        ApiClient.getApiService().getOrderDetail(buildDetailRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> baseBean) {
                // The data field arrives encoded and must go through RequestEncoder.decode before
                // Gson can read it as JSON.
                String result = RequestEncoder.decode(baseBean.getData());
                Gson gson = new Gson();
                orderDetail = gson.fromJson(result,OrderDetailBean.class);
                showOrderDetail();
            }
        });
    }

    /**
     * Does nothing when Gson produced null. Fields common to every state are filled first. The
     * switch on order type then picks the title text, which buttons and links appear, and which
     * timestamp rows are filled.
     */
    private void showOrderDetail(){
        if(orderDetail != null){
            orderType = orderDetail.getOrder_type();
            orderNumberText.setText("订单编号："+orderDetail.getOrder_number());
            // Amounts arrive as strings and pass through CommonUtils.trimTrailingZeros before the
            // ¥ prefix is added; the same pattern is used for every price shown below.
            actualPriceText.setText("¥"+ CommonUtils.trimTrailingZeros(orderDetail.getActual_payment_price()));
            // The deductible row appears only when the value is present and parses to a nonzero
            // number. For example, "0.00" parses to 0.0 and leaves the row hidden, while "5.5"
            // shows it as ¥ plus the trimmed value.
            if(orderDetail.getDeductible_price() != null && Double.parseDouble(orderDetail.getDeductible_price()) != 0d){
                deductibleLayout.setVisibility(View.VISIBLE);
                deductiblePriceText.setText("¥"+CommonUtils.trimTrailingZeros(orderDetail.getDeductible_price()));
            }

            // Receipt type 1 shows the no-address notice. Type 2 shows the recipient block built
            // from deliveryAddress, with region and detailed address joined without a separator.
            // Any other value shows neither.
            if(orderDetail.getGoods_receipt_type() == 1){
                addressNoDetailText.setVisibility(View.VISIBLE);
            }else if(orderDetail.getGoods_receipt_type() == 2){
                addressDetailLayout.setVisibility(View.VISIBLE);
                nameText.setText(orderDetail.getDeliveryAddress().getName());
                phoneText.setText(orderDetail.getDeliveryAddress().getPhone());
                addressText.setText(orderDetail.getDeliveryAddress().getRegion()+orderDetail.getDeliveryAddress().getDetailed_address());
            }

            // The row stays hidden when traces are null or their info list is empty. Otherwise
            // only the entry at index 0 is shown, and clicking the row opens LogisticsActivity.
            if(orderDetail.getTraces() != null && !orderDetail.getTraces().getInfo().isEmpty()){
                logisticsLayout.setVisibility(View.VISIBLE);
                logisticsDetailText.setText(orderDetail.getTraces().getInfo().get(0).getAcceptStation());
                logisticsTimeText.setText(orderDetail.getTraces().getInfo().get(0).getAcceptTime());
            }
            // Business logo and name are optional. The commodity image and text below are set
            // without any null check on the detail's fields.
            if(orderDetail.getBusiness() != null){
                Glide.with(this).load(orderDetail.getBusiness().getBusiness_logo()).asBitmap().centerCrop().into(businessImage);
                businessNameText.setText(orderDetail.getBusiness().getBusiness_name());
            }
            Glide.with(this).load(orderDetail.getCommodity_cover_url()).asBitmap().centerCrop().into(goodsImage);
            goodsDescriptionText.setText(orderDetail.getCommodity_name());
            // The type name and quantity are joined; for example, type "Red" with count 2 reads
            // "Red x 2".
            commodityTypeText.setText(orderDetail.getCommodity_type_name()+" x "+orderDetail.getOrder_count());
            priceText.setText("¥"+CommonUtils.trimTrailingZeros(orderDetail.getCommodity_price()));
            freightText.setText("¥"+CommonUtils.trimTrailingZeros(orderDetail.getFreight()));
            totalCostText.setText("¥"+CommonUtils.trimTrailingZeros(orderDetail.getOrder_total_price()));
            // Every case sets the status title. Only cases 1 and 3 show the cancel and confirm
            // buttons and start a countdown on sureButton. Only case 2 shows the refund link.
            switch (orderDetail.getOrder_type()){
                case 1:
                    typeText.setText("待付款");
                    orderButtonsLayout.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    sureButton.setVisibility(View.VISIBLE);
                    // The payment deadline is one hour (60*60*1000 = 3,600,000 ms) after
                    // establishment, and the server's current time is subtracted rather than the
                    // device clock. Example: established at 1,000,000,000 with current time
                    // 1,001,800,000 leaves 1,800,000 ms, which is 30 minutes.
                    long time1 = Long.parseLong(orderDetail.getEstablish_time())+60*60*1000;
                    long time2 = Long.parseLong(orderDetail.getCurrent_time());
                    // The timer takes the remaining milliseconds and the payment label, and it is
                    // stored so onDestroy can cancel it.
                    countDownTimer = new ButtonCountDownTimer(sureButton,time1-time2,"付款");
                    countDownTimer.start();
                    //付款
                    break;
                case 2:
                    typeText.setText("待发货");
                    // The refund link only appears while the order is waiting to ship; clicking it
                    // opens the refund confirmation dialog.
                    rebackMoneyText.setVisibility(View.VISIBLE);
                    try {
                        // Each timestamp row appears only when its epoch-millisecond string is
                        // non-null. A ParseException from DateUtils.formatDateTime is printed, and
                        // any rows after it in the same try block are skipped.
                        if(orderDetail.getPurchase_time() != null) {
                            payTimeText.setVisibility(View.VISIBLE);
                            payTimeText.setText("付款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getPurchase_time())));
                        }
                    }catch (java.text.ParseException e){
                        e.printStackTrace();
                    }
                    //待发货
                    break;
                case 3:
                    typeText.setText("待收货");
                    orderButtonsLayout.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    sureButton.setVisibility(View.VISIBLE);
                    // The receipt window is seven days after shipping: 24*60*60*1000*7 =
                    // 604,800,000 ms, which still fits in an int before it is added to the long.
                    // Example: shipped at 1,000,000,000 with current time 1,100,000,000 gives the
                    // timer 504,800,000 ms.
                    long tiem3 = Long.parseLong(orderDetail.getDeliver_goods_time())+24*60*60*1000*7;
                    long tiem4 = Long.parseLong(orderDetail.getCurrent_time());
                    countDownTimer = new ButtonCountDownTimer(sureButton,tiem3-tiem4,"确认收货");
                    countDownTimer.start();

                    try {
                        if(orderDetail.getPurchase_time() != null) {
                            payTimeText.setVisibility(View.VISIBLE);
                            payTimeText.setText("付款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getPurchase_time())));
                        }
                        if(orderDetail.getDeliver_goods_time() != null) {
                            deliverTimeText.setVisibility(View.VISIBLE);
                            deliverTimeText.setText("发货时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getDeliver_goods_time())));
                        }
                    }catch (java.text.ParseException e){
                        e.printStackTrace();
                    }
                    //待收货
                    break;
                case 4:
                    typeText.setText("申请退款中");
                    //退款中
                    try {
                        if(orderDetail.getPurchase_time() != null) {
                            payTimeText.setVisibility(View.VISIBLE);
                            payTimeText.setText("付款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getPurchase_time())));
                        }
                        // In the refund state, deliverTimeText shows the refund application time
                        // instead of the shipping time.
                        if(orderDetail.getApply_return_goods_time() != null) {
                            deliverTimeText.setVisibility(View.VISIBLE);
                            deliverTimeText.setText("申请退款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getApply_return_goods_time())));
                        }
                    }catch (java.text.ParseException e){
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    typeText.setText("已取消");
                    //已取消
                    try {
                        if(orderDetail.getPurchase_time() != null) {
                            payTimeText.setVisibility(View.VISIBLE);
                            payTimeText.setText("付款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getPurchase_time())));
                        }
                        if(orderDetail.getDeliver_goods_time() != null) {
                            deliverTimeText.setVisibility(View.VISIBLE);
                            deliverTimeText.setText("发货时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getDeliver_goods_time())));
                        }
                        // When both a shipping time and a refund application time exist, this
                        // second write to deliverTimeText wins, so the refund application time is
                        // what shows.
                        if(orderDetail.getApply_return_goods_time() != null) {
                            deliverTimeText.setVisibility(View.VISIBLE);
                            deliverTimeText.setText("申请退款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getApply_return_goods_time())));
                        }
                        // In the cancelled state, confirmReceiptTimeText shows the refund
                        // confirmation time; case 6 uses the same view for the receipt time.
                        if(orderDetail.getCollect_return_goods_time() != null) {
                            confirmReceiptTimeText.setVisibility(View.VISIBLE);
                            confirmReceiptTimeText.setText("确认退款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getCollect_return_goods_time())));
                        }
                    }catch (java.text.ParseException e){
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    typeText.setText("已收货");
                    try {
                        if(orderDetail.getPurchase_time() != null) {
                            payTimeText.setVisibility(View.VISIBLE);
                            payTimeText.setText("付款时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getPurchase_time())));
                        }
                        if(orderDetail.getDeliver_goods_time() != null) {
                            deliverTimeText.setVisibility(View.VISIBLE);
                            deliverTimeText.setText("发货时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getDeliver_goods_time())));
                        }
                        if(orderDetail.getCollect_goods_time() != null) {
                            confirmReceiptTimeText.setVisibility(View.VISIBLE);
                            confirmReceiptTimeText.setText("确认收货时间：" + DateUtils.formatDateTime(Long.parseLong(orderDetail.getCollect_goods_time())));
                        }
                    }catch (java.text.ParseException e){
                        e.printStackTrace();
                    }
                    //已收货
                    break;
                // States 7 and 8 only change the title. Unknown states leave typeText unchanged
                // and add no buttons or timestamps.
                case 7:
                    typeText.setText("待评价");
                    //待评价
                    break;
                case 8:
                    typeText.setText("已完成");
                    //已完成
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds {"myOrderId": orderId} and returns it in the encoded form the detail endpoint
     * receives.
     */
    private String buildDetailRequest(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myOrderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    @Override
    protected void initListeners() {
        // Every view shares this activity as its listener, and onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        rebackMoneyText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        contactServiceButton.setOnClickListener(this);
        logisticsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_tv:
                finish();
                break;
            // Passes the tracking number, carrier name and order id to LogisticsActivity. The
            // order id is turned into a string by concatenating it with an empty string.
            case R.id.logistics_info:
                Intent intent = new Intent(this, LogisticsActivity.class);
                intent.putExtra("expno",orderDetail.getExpress_delivery_no());
                intent.putExtra("expcode",orderDetail.getExpress_delivery_name());
                intent.putExtra("myorderid",""+orderDetail.getMy_order_id());
                startActivity(intent);
                break;
            // Refund, cancel and the main button all ask for confirmation first; choosing no only
            // dismisses the dialog.
            case R.id.reback_money:
                new AlertDialog.Builder(this)
                        .setMessage("确认申请退款?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applyRefund();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            case R.id.cancel_btn:
                new AlertDialog.Builder(this)
                        .setMessage("确认取消订单?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            // orderType chooses the action: 1 offers to continue payment and 3 offers to confirm
            // receipt. In any other state the click does nothing.
            case R.id.sure_btn:
                if(orderType == 1){
                    new AlertDialog.Builder(this)
                            .setMessage("是否继续付款?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestWechatPay();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }else if(orderType == 3){
                    new AlertDialog.Builder(this)
                            .setMessage("是否确认收货?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmReceipt();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                break;
            case R.id.contact_kefu:
                // Contacting service is delegated entirely to CallDialogUtils with this activity
                // as context.
                CallDialogUtils.showServiceDialog(this);
                break;
        }
    }

    /**
     * Posts userId and myOrderId. On success the activity is finished before the reply is read; a
     * reply order_type of 3 shows a fixed success toast, and any other value shows the server's
     * order_message. A JSONException from a missing key or malformed data is only printed.
     */
    public void cancelOrder(){
        ApiClient.getApiService().cancelOrder(buildUserOrderRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> baseBean) {
                finish();
                String result = RequestEncoder.decode(baseBean.getData());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The toast uses the activity as context even though finish() has already been
                    // called, since finishing does not end the object immediately.
                    if(jsonObject.getInt("order_type") == 3){
                        CommonUtils.showToast(OrderListDetailActivity.this,"订单取消成功");
                    }else {
                        CommonUtils.showToast(OrderListDetailActivity.this,jsonObject.getString("order_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Uses the same request body and reply handling as cancelOrder, but against the refund
     * endpoint and with its own success message.
     */
    public void applyRefund(){
        ApiClient.getApiService().applyRefund(buildUserOrderRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> baseBean) {
                finish();
                String result = RequestEncoder.decode(baseBean.getData());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("order_type") == 3){
                        CommonUtils.showToast(OrderListDetailActivity.this,"申请退货成功");
                    }else {
                        CommonUtils.showToast(OrderListDetailActivity.this,jsonObject.getString("order_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Uses the same request body and reply handling as cancelOrder, but against the
     * receipt-confirmation endpoint and with its own success message.
     */
    public void confirmReceipt(){
        ApiClient.getApiService().confirmReceipt(buildUserOrderRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> baseBean) {
                finish();
                String result = RequestEncoder.decode(baseBean.getData());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("order_type") == 3){
                        CommonUtils.showToast(OrderListDetailActivity.this,"收货成功");
                    }else {
                        CommonUtils.showToast(OrderListDetailActivity.this,jsonObject.getString("order_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Sends the pay request built from the loaded detail. The decoded reply is parsed into
     * WechatOrderBean and, if it is non-null, passed to ShareUtils2.payWechat after finish() has
     * already been called.
     */
    public void requestWechatPay(){
        ApiClient.getApiService().getWechatPayOrder(buildPayRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> baseBean) {
                finish();
                String result = RequestEncoder.decode(baseBean.getData());


                Gson gson = new Gson();
                final WechatOrderBean wechatOrderBean = gson.fromJson(result,WechatOrderBean.class);

                if(wechatOrderBean != null){
                    ShareUtils2.payWechat(OrderListDetailActivity.this,wechatOrderBean);
                }

            }
        });
    }

    /**
     * Reads the current user from myapplication.loginUser, so a logged-in user must exist. It
     * pairs that user with the intent's orderId.
     */
    private String buildUserOrderRequest(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",myapplication.loginUser.getUser_id());
            jsonObject.put("myOrderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    /**
     * Reads orderDetail rather than orderId, so it may run only after the detail has loaded. The
     * main button reaches it only when orderType is 1, and that value is set from the same detail.
     * Prices are sent as the server-provided strings.
     */
    private String buildPayRequest(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",myapplication.loginUser.getUser_id());
            jsonObject.put("myOrderId",orderDetail.getMy_order_id());
            jsonObject.put("orderNumber",orderDetail.getOrder_number());
            jsonObject.put("actualPaymentPrice",orderDetail.getActual_payment_price());
            jsonObject.put("deductiblePrice",orderDetail.getDeductible_price());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }
}
