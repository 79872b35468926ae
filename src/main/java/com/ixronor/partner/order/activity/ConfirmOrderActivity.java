/*
 * Shows a checkout screen for one commodity type. It reads the purchase, commodity type and goods
 * data passed in the Intent, shows the address, quantity and amounts, and lets the user change the
 * quantity, toggle balance deduction and pick another address. The amounts live in shared fields
 * (priceTotal, orderTotal, payAmount, buyNumber). showAddressAndAmounts, the quantity watcher
 * and the deduction switch all recompute them, and buildPlaceOrderJson reads them later. Buying
 * posts an encoded order request, and the decoded reply either goes straight to PaySuccessActivity
 * or leads to a WeChat payment request. On resume with AppConfig.wechatPayStarted set, the screen queries
 * the payment state of the order kept in placeOrderBean.
 */
package com.ixronor.partner.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.healthcare.bean.CommodityDetailBean;
import com.ixronor.partner.healthcare.bean.PurchaseBean;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.bean.AddressBean;
import com.ixronor.partner.order.bean.PlaceOrderBean;
import com.ixronor.partner.order.bean.WechatOrderBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 健康商城  确认订单   ConfirmOrderActivity
 */
public class ConfirmOrderActivity extends BaseActivity {

    private TextView nameTv, phoneTv,addressTv, changeAddressView;
    private ImageView goodsImage;
    private TextView goodsDescription;
    private TextView commodityTypeTv;
    private Button reduceButton;
    private TextView transportCostTv,priceTv;
    private TextView totalCostTv;
    private EditText messageEdit;
    private Switch deductSwitch;
    private CheckBox checkBox;
    private TextView shouldPayTv,availableTv;
    private Button buyButton;
    private EditText numberEdit;
    private Button addButton;
    private View contentView;

    /**
     * Selected commodity type; its price and freight are strings parsed on every recompute. When
     * no type was passed, prices are not set up and stock stays 0.
     */
    private CommodityDetailBean.CommodityType commodityType;
    private PurchaseBean purchaseBean;
    /**
     * Decides whether freight is added to orderTotal. Address type 1 sets it false and type 2 sets
     * it true; any other type leaves the previous value.
     */
    private boolean isOnlineDelivery=true;
    private String goodsImageUrl;
    private String goodsName;

    /**
     * priceTotal, orderTotal and payAmount are each rounded to two decimals after every recompute
     * and shown with trailing zeros trimmed.
     */
    private double priceTotal;//商品总价
    private double orderTotal;//订单总价
    private int businessId;//商家id
    private int commodityId;//商品id
    /**
     * Starts from the Intent (default 1) and then follows the quantity field. It is 0 while the
     * field is empty, which blocks the buy button.
     */
    private int buyNumber;//购买数量
    private AlertDialog exitDialog;
    /**
     * Amount shown as still to pay: orderTotal minus the available balance when deducting, floored
     * at 0. It is only displayed and never put in the order request.
     */
    private double payAmount;
    /**
     * Upper bound the quantity watcher clamps the field to; taken from the commodity type.
     */
    private int stock;//库存
    /**
     * Set when the order request succeeds; queryPayStatus and buildQueryJson read it, so a payment
     * query needs an order placed first.
     */
    private PlaceOrderBean placeOrderBean;

    @Override
    protected View createContentView() {
        // Inflated with the application context and also kept in contentView.
        contentView= View.inflate(myapplication.getAppContext(), R.layout.activity_confirm_order,null);
        return contentView;
    }

    @Override
    protected void initViews() {
        nameTv= (TextView) findViewById(R.id.name_tv);
        phoneTv= (TextView) findViewById(R.id.phone_tv);
        addressTv= (TextView) findViewById(R.id.address_tv);
        changeAddressView= (TextView) findViewById(R.id.change_address);
        goodsImage= (ImageView) findViewById(R.id.goods_image);
        goodsDescription= (TextView) findViewById(R.id.goods_description);
        commodityTypeTv= (TextView) findViewById(R.id.commoditytype_tv);
        priceTv= (TextView) findViewById(R.id.price_tv);
        addButton= (Button) findViewById(R.id.add_btn);
        reduceButton= (Button)findViewById(R.id.relese_btn);
        numberEdit= (EditText) findViewById(R.id.number_edit);
        transportCostTv= (TextView) findViewById(R.id.tansportcost);
        totalCostTv= (TextView) findViewById(R.id.total_cost);
        messageEdit= (EditText) findViewById(R.id.message);
        deductSwitch = (Switch) findViewById(R.id.switchs);
        checkBox= (CheckBox) findViewById(R.id.checkbox);
        shouldPayTv= (TextView) findViewById(R.id.should_pay);
        buyButton= (Button) findViewById(R.id.buy_btn);
        availableTv= (TextView) findViewById(R.id.avaliable_tv);
    }

    /**
     * Missing ids default to 0 and a missing quantity to 1. The rendering below uses the views
     * bound in initViews, so those must be found first.
     */
    @Override
    protected void initData() {
        //得到启动该Activity的Intent,获取通过putExtra方法传递过来的信息
        purchaseBean= (PurchaseBean) getIntent().getSerializableExtra("purchasebean");
        commodityType= (CommodityDetailBean.CommodityType) getIntent().getSerializableExtra("commodityType");
        goodsImageUrl = getIntent().getStringExtra("headimg");
        goodsName = getIntent().getStringExtra("goodsname");
        businessId = getIntent().getIntExtra("businessid", 0);
        commodityId = getIntent().getIntExtra("commodityId", 0);
        buyNumber = getIntent().getIntExtra("buyNumber", 1);

        Glide.with(this).load(goodsImageUrl).asBitmap().centerCrop().into(goodsImage);
        goodsDescription.setText(goodsName);
        // Needs the purchasebean extra and its address to be present, because the render reads
        // them without null checks.
        showAddressAndAmounts();
        hideSoftInput();
    }



    /**
     * 显示收货地址、商品数量与各项金额
     */
    private void showAddressAndAmounts() {
         /* 设置收货地址 */
        if(purchaseBean.getCollectGoodsAddress().getAdddresstype()==1){
            // Address type 1 is offline receipt: the offline block is shown, phone and address
            // text are cleared and freight is shown as ¥0.
            isOnlineDelivery=false;
            findViewById(R.id.address_offline).setVisibility(View.VISIBLE);
            findViewById(R.id.address_online).setVisibility(View.GONE);
            phoneTv.setText("");
            addressTv.setText("");
            transportCostTv.setText("¥0");
        }else if(purchaseBean.getCollectGoodsAddress().getAdddresstype()==2){
            // Type 2 is online delivery: the online block is filled from the address bean, with
            // region and detailed address joined into one line.
            findViewById(R.id.address_offline).setVisibility(View.GONE);
            findViewById(R.id.address_online).setVisibility(View.VISIBLE);
            AddressBean addressBean=purchaseBean.getCollectGoodsAddress();
            nameTv.setText(addressBean.getCollect_goods_name());
            phoneTv.setText(addressBean.getPhone());
            addressTv.setText(addressBean.getRegion()+addressBean.getDetailed_address());
            isOnlineDelivery=true;
        }

        // Only with a commodity type are price, freight and stock filled; otherwise priceTotal
        // keeps its previous value.
        if(commodityType!=null){
            /* 设置需要购买的商品类型 */
            commodityTypeTv.setText(commodityType.getCommodity_type_name()+"x"+buyNumber);
            // Unit price times quantity, e.g. price "12.5" with buyNumber 3 gives 37.5.
            priceTotal=Double.parseDouble(commodityType.getCommodity_type_price()) * buyNumber;
            priceTotal=CommonUtils.roundToTwoDecimals(priceTotal);
            priceTv.setText("¥"+ CommonUtils.trimTrailingZeros(priceTotal+""));//设置价格
            transportCostTv.setText("¥"+CommonUtils.trimTrailingZeros(commodityType.getFreight()));//设置运费
            stock=commodityType.getCommodity_type_stock();//设置库存
        }
        availableTv.setText("(可抵扣¥"+purchaseBean.getAvailablePrice()+")");//设置可用余额

        // Online delivery adds the parsed freight, e.g. 37.5 + "8" = 45.5; offline receipt uses
        // the goods total alone.
        if(isOnlineDelivery && commodityType!=null){
            /* 设置订单总额 */
            orderTotal=priceTotal+Double.parseDouble(commodityType.getFreight());
        }else{
            orderTotal=priceTotal;
        }
        orderTotal=CommonUtils.roundToTwoDecimals(orderTotal);
        totalCostTv.setText("¥"+CommonUtils.trimTrailingZeros(orderTotal+""));

        /* 设置应付价格 如果付款够则实际需要付的钱为 0,否则为减去资产之后的数额*/
        payAmount=orderTotal-purchaseBean.getAvailablePrice();
        // Floor at zero when the balance covers everything: 45.5 − 50 = −4.5 becomes 0, while with
        // a balance of 20 the result is 25.5. This render always subtracts the balance, whatever
        // the switch shows.
        if (payAmount<=0){
            payAmount=0;
        }
        payAmount=CommonUtils.roundToTwoDecimals(payAmount);
        shouldPayTv.setText("¥"+CommonUtils.trimTrailingZeros(payAmount+""));
        // Set after the amounts so the field shows the same buyNumber they were computed from.
        numberEdit.setText(buyNumber+"");

    }

    @Override
    protected void initListeners() {
        // Request code 1111 is the one onActivityResult checks before taking the returned address.
        changeAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ConfirmOrderActivity.this,AddressListActivity.class);
                intent.putExtra("orderselect",true);
                startActivityForResult(intent,1111);
            }
        });

        // The on-screen back label goes through the same confirmation as the system back key.
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Recomputes only payAmount from the last orderTotal. On: orderTotal minus balance,
        // floored at 0 (45.5 with balance 20 → 25.5). Off: the full orderTotal (45.5).
        deductSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked==true){
                    payAmount=orderTotal-purchaseBean.getAvailablePrice();
                    if(payAmount<=0){//抵扣后应付金额不小于0
                        payAmount=0;
                    }
                    payAmount=CommonUtils.roundToTwoDecimals(payAmount);
                    shouldPayTv.setText("¥"+CommonUtils.trimTrailingZeros(payAmount+""));
                }else{
                    payAmount=orderTotal;
                    payAmount=CommonUtils.roundToTwoDecimals(payAmount);
                    shouldPayTv.setText("¥"+CommonUtils.trimTrailingZeros(payAmount+""));
                }
            }
        });

        //数量文本输入框监听,只可输入正整数
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, or no commodity type, only zeroes buyNumber (else branch) and
                // leaves the shown amounts as they were.
                if(commodityType!=null && !numberEdit.getText().toString().equals("")){
                    int count=Integer.parseInt(numberEdit.getText().toString());
                    // Clamps the typed count to 1..stock (0 when out of stock), e.g. with stock 5
                    // a typed 9 becomes "5".
                    // Each setText here runs this watcher again, so the nested run sees the
                    // clamped value and does the full recompute.
                    if(count<=0 && stock>0) {
                        numberEdit.setText("1");
                    }else if(count>stock){
                            numberEdit.setText(stock+"");
                    }
                    // Moves the cursor to the end after a replacement so typing continues after
                    // the last digit.
                    numberEdit.setSelection(numberEdit.getText().toString().length());
                        // buyNumber is read back from the field after clamping, so it always
                        // matches what is shown.
                        buyNumber=Integer.parseInt(numberEdit.getText().toString()); //赋值给全局购买数量
                        priceTotal=Double.parseDouble(commodityType.getCommodity_type_price())*buyNumber; //赋值给商品总价
                        commodityTypeTv.setText(commodityType.getCommodity_type_name()+"x"+buyNumber);//设置数量
                        priceTotal=Double.parseDouble(commodityType.getCommodity_type_price())*buyNumber;
                        priceTotal=CommonUtils.roundToTwoDecimals(priceTotal);
                        priceTv.setText("¥"+CommonUtils.trimTrailingZeros(priceTotal+""));//设置价格(商品价格*选择数量)
                    // Same freight rule as the first render: freight only for online delivery.
                    if(isOnlineDelivery){
                        orderTotal=priceTotal+Double.parseDouble(commodityType.getFreight());
                    }else{
                        orderTotal=priceTotal;
                    }
                    orderTotal=CommonUtils.roundToTwoDecimals(orderTotal);//设置订单总额
                    totalCostTv.setText("¥"+CommonUtils.trimTrailingZeros(orderTotal+""));
                        // Unlike the first render, this follows the switch state. The zero floor
                        // applies in both cases.
                        if(deductSwitch.isChecked()){
                            payAmount=orderTotal-purchaseBean.getAvailablePrice();
                        }else{
                            payAmount=orderTotal;
                        }
                        if(payAmount<=0){
                            payAmount=0;
                        }
                        payAmount=CommonUtils.roundToTwoDecimals(payAmount);
                        shouldPayTv.setText("¥"+CommonUtils.trimTrailingZeros(payAmount+""));
                    }else {
                        buyNumber=0;
                    }
            }
        });
        //减号按钮  先得到输入框的内容  满足条件则数值-1
        reduceButton.setOnClickListener(new View.OnClickListener() {
            // Minus button: an empty field becomes "1", and "0" also becomes "1". A "1" becomes
            // "0", which the watcher raises back to 1, so the shown minimum stays 1.
            @Override
            public void onClick(View v) {
                String number = numberEdit.getText().toString().trim();
                if (number.equals("")) {
                    numberEdit.setText("1");
                } else {
                    int minus =Integer.parseInt(number);
                    if(!(minus==0)){
                        minus--;
                    }else{
                        minus=1;
                    }
                    String num=""+minus;
                    numberEdit.setText(num);
                }
            }
        });
        //加号按钮  先得到输入框的内容  数值加1
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus button: no stock check here; the watcher clamps any value above stock back
                // down to stock.
                String number = numberEdit.getText().toString().trim();
                int add;
                if (number.equals("")) {
                    numberEdit.setText("1");
                } else {
                    add = Integer.parseInt(number);
                    add++;
                    String num = "" + add;
                    numberEdit.setText(num);
                }
             }
        });


        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyNumber is 0 only while the quantity field is empty, so that case gets a toast
                // instead of a request.
                if(buyNumber>0){
                    submitOrder();
                }else{
                    Toast.makeText(ConfirmOrderActivity.this,"请输入正确的购买数",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // The request body is built at click time from the current fields. The decoded reply is
        // parsed into placeOrderBean, which the later payment query reads.
        ApiClient.getApiService().placeOrder(buildPlaceOrderJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                    }
                     @Override   //成功时的回调
                    public void onSuccess(BaseBean<String> obj) {
                        String json=RequestEncoder.decode(obj.getData());
                        Gson gson=new Gson();
                        placeOrderBean=gson.fromJson(json, PlaceOrderBean.class);
                        // Deductible type 1 means the balance covered the order: it goes straight
                        // to the success page with the address and order id, with no payment step,
                        // and this screen stays open.
                        if(placeOrderBean.getDeductibleType()==1){ //完全抵扣
                            Intent intent=new Intent(ConfirmOrderActivity.this,PaySuccessActivity.class);
                            intent.putExtra("address",purchaseBean.getCollectGoodsAddress());
                            intent.putExtra("orderid",placeOrderBean.getMyOrderId());
                            startActivity(intent);
                            return ;
                        }
                        // Purchase state 0 proceeds to payment; states 1 to 4 each show a reason
                        // toast; any other value does nothing.
                        switch(placeOrderBean.getPurchaseState()){
                            case 0:
                                requestWechatPay(placeOrderBean);
                                break;
                            case 1:
                                CommonUtils.showToast(ConfirmOrderActivity.this,"商品已下架");
                                 break;
                            case 2:
                                CommonUtils.showToast(ConfirmOrderActivity.this,"商品库存不足");
                                break;
                            case 3:
                                CommonUtils.showToast(ConfirmOrderActivity.this,"商品价格出现变动");
                                break;
                            case 4:
                                CommonUtils.showToast(ConfirmOrderActivity.this,"商品运费有变动");
                                break;
                        }
                    }
                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }


    /**
     * Builds the order request from the Intent data, the selected type, the address and the switch
     * state, then encodes the JSON text with RequestEncoder.
     */
    private String  buildPlaceOrderJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",myapplication.loginUser.getUser_id());//用户id
            jsonObject.put("businessId",businessId);//商家id
            jsonObject.put("commodityId",commodityId);//商品id
            jsonObject.put("commodityTypeId",commodityType.getCommodity_type_id());//商品类型id
            jsonObject.put("remarks",messageEdit.getText().toString());//留言
            jsonObject.put("freight",commodityType.getFreight());//运费
            // Type 1 sends only the receipt type. Any other address type is sent as type 2
            // together with the full address fields.
            if(purchaseBean.getCollectGoodsAddress().getAdddresstype()==1){//线下收货,不需要收货地址
                jsonObject.put("goodsReceiptType",1);
            } else{
                jsonObject.put("goodsReceiptType",2);//1：线下收货 2：在线配送
                jsonObject.put("collectGoodsAddressId",purchaseBean.getCollectGoodsAddress().getCollect_goods_address_id());//地址id
                jsonObject.put("detailedAddress",purchaseBean.getCollectGoodsAddress().getDetailed_address());  //详细地址
                jsonObject.put("name",purchaseBean.getCollectGoodsAddress().getCollect_goods_name());  //姓名
                jsonObject.put("phone",purchaseBean.getCollectGoodsAddress().getPhone()); //电话
                jsonObject.put("region",purchaseBean.getCollectGoodsAddress().getRegion()); //地区
            }

            jsonObject.put("commodityPrice",commodityType.getCommodity_type_price());//商品价格
            // With the switch on, an order total within the balance is deducted in full (45.5 with
            // balance 50 → 45.5). Otherwise the whole balance is deducted (balance 20 → 20). A
            // zero balance or a switch that is off leaves deductiblePrice out.
            if(deductSwitch.isChecked()){ //判断switch是否为打开状态
                if(orderTotal<=purchaseBean.getAvailablePrice()){//合计不大于可抵扣
                    jsonObject.put("deductiblePrice",orderTotal);//抵扣金额
                }else{
                    if(purchaseBean.getAvailablePrice()!=0){
                        jsonObject.put("deductiblePrice",purchaseBean.getAvailablePrice());//抵扣金额
                    }
                }
            }
            jsonObject.put("reward",commodityType.getReward());  //奖励
            // The count is sent as the raw field text, not as buyNumber.
            jsonObject.put("orderCount",numberEdit.getText().toString());  //购买数量
            jsonObject.put("commodityName",goodsName);  //商品名
            jsonObject.put("commodityCoverUrl",goodsImageUrl);  //图片
            jsonObject.put("commodityTypeName",commodityType.getCommodity_type_name());//商品类型名称
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still encoded and returned.
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }



    /**
     * 调用支付接口
     */
    private void requestWechatPay(PlaceOrderBean obj) {
        // Sends the placed order for payment. The decoded reply is parsed as WechatOrderBean and
        // passed to ShareUtils2.payWechat only when non-null.
        ApiClient.getApiService().wechatPay(buildPayJson(obj))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                         @Override
                    public void onFinished() {
                    }
                    @Override
                    public void onSuccess(BaseBean<String> obj) {
                            String json=RequestEncoder.decode(obj.getData());
                            Gson gson=new Gson();
                            WechatOrderBean wechatOrderBean= gson.fromJson(json, WechatOrderBean.class);
                            if (wechatOrderBean != null) {
                                ShareUtils2.payWechat(ConfirmOrderActivity.this, wechatOrderBean);
                            }
                    }
                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }


    /**
     * 支付完成之后，查询付款是否成功，如成功，跳转至支付成功页面
     */
    private void queryPayStatus(){
        // Asks the server for the trade state of the order in placeOrderBean. State 1 opens the
        // success page; anything else falls back to the order list.
        ApiClient.getApiService().queryPayState(buildQueryJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {
                    }
                    @Override
                    public void onSuccess(BaseBean<String> obj) {
                        String json=RequestEncoder.decode(obj.getData());
                        try {
                            JSONObject jsonObject= null;
                            jsonObject = new JSONObject(json);
                            // A missing trade_state makes getInt throw, which the catch below
                            // prints, so no navigation happens.
                            int state=jsonObject.getInt("trade_state");
                            if(state==1){
                                Intent intent=new Intent(ConfirmOrderActivity.this,PaySuccessActivity.class);
                                intent.putExtra("address",purchaseBean.getCollectGoodsAddress());
                                intent.putExtra("orderid",placeOrderBean.getMyOrderId());
                                startActivity(intent);
                            }else{
                                CommonUtils.showToast(ConfirmOrderActivity.this,"订单支付未支付");
                                //打开订单列表
                                MainActivity activityMain = (MainActivity) myapplication.activityMap.get("MainActivity");
                                Intent intent = new Intent(activityMain, OrderListActivity.class);
                                startActivity(intent);
                                //关闭其他界面
                                for (Map.Entry<String, FragmentActivity> entry : myapplication.activityMap.entrySet()) {
                                    if(!entry.getKey().equals("MainActivity"))
                                        entry.getValue().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }
    /**
     * Sends only the order number, taken from placeOrderBean, which submitOrder must have set.
     */
    private String buildQueryJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNumber", placeOrderBean.getOrderNumber());//订单号
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestEncoder.encode(jsonObject.toString());
    }



    /**
     * Uses the server's actualPaymentPrice rather than the local payAmount. deductiblePrice is
     * added only for deductible type 2, which the code comment marks as partial deduction.
     */
    private String buildPayJson(PlaceOrderBean obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());//用户ID
            jsonObject.put("myOrderId",obj.getMyOrderId());//订单ID
            jsonObject.put("orderNumber", obj.getOrderNumber());//订单号
            jsonObject.put("actualPaymentPrice",obj.getActualPaymentPrice());//支付价格
            if(obj.getDeductibleType()==2){//部分抵扣
                jsonObject.put("deductiblePrice",obj.getDeductiblePrice());//抵扣金额
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1111 is handled. The returned address replaces the
        // purchase address, and the whole render runs again, recomputing totals from the current
        // buyNumber and subtracting the balance again.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==1111){
                AddressBean addressBean= (AddressBean) data.getSerializableExtra("address");
                purchaseBean.setCollectGoodsAddress(addressBean);
                showAddressAndAmounts();
            }
        }
    }


    @Override
    protected void onResume() {
        // AppConfig.wechatPayStarted works as a one-time trigger: the payment of the order placed here is
        // queried once, then both flags are cleared so later resumes do not query again.
        if(AppConfig.wechatPayStarted){
            if(placeOrderBean!=null) queryPayStatus();
            AppConfig.wechatPayAnswered = false;
            AppConfig.wechatPayStarted = false;
        }
        super.onResume();
    }

    /**
     * Replaces the default back behaviour, so this screen only closes through the dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 用户点击返回, 是否放弃本次购买
     */
    private void showExitDialog() {
        // The dialog is built once and reused on later back presses; "是" finishes only this
        // activity.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setMessage("是否放弃此次购买？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfirmOrderActivity.this.finish();
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.show();
                }
            }).create();
        }
        exitDialog.show();
    }
}
