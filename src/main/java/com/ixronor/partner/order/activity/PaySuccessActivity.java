/*
 * Shows the screen after a payment: a coloured safety notice, and either the recipient address or
 * an offline notice, chosen by the address type in the "address" extra. The back text, the goods
 * button and the system back key each walk myapplication.activityMap and finish every entry except
 * the one keyed "MainActivity". The order button first opens either the order list or the detail
 * of the order in the "orderid" extra, then runs the same loop.
 */
package com.ixronor.partner.order.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.bean.AddressBean;

import java.util.Iterator;
import java.util.Map;

public class PaySuccessActivity extends BaseActivity {
    private View contentView;
    private TextView backText;
    private TextView nameText;
    private TextView cellphoneText;
    private TextView addressText;
    private Button goodsButton;
    private TextView tipText;
    private Button orderButton;
    private Button connectButton;
    /**
     * -1 when the extra is missing; the order button then opens the order list instead of a detail
     * page.
     */
    private int orderId;
    private LinearLayout onlineLayout;
    private TextView offlineText;

    @Override
    protected View createContentView() {
        contentView = View.inflate(this, R.layout.activity_pay_success,null);
        return contentView;
    }

    @Override
    protected void initViews() {
        onlineLayout = (LinearLayout) findViewById(R.id.online);
        offlineText = (TextView) findViewById(R.id.offline);
        tipText = (TextView) findViewById(R.id.textview1);
        backText = (TextView) findViewById(R.id.back_tv);
        nameText = (TextView) findViewById(R.id.name_tv);
        cellphoneText = (TextView) findViewById(R.id.cellphone_tv);
        addressText = (TextView) findViewById(R.id.address_tv);
        orderButton = (Button) findViewById(R.id.order_btn);
        goodsButton = (Button) findViewById(R.id.goods_btn);
        connectButton = (Button) findViewById(R.id.connect);
    }

    @Override
    protected void initData() {
        // Html.fromHtml turns the font tags into coloured spans, so one TextView shows
        // mixed-colour text.
        tipText.setText(Html.fromHtml("        示例应用不会以订单异常、系统升级等为由联系你，"+"<font color=\'#f4a61f\'>请勿泄露银行卡号、手机验证码。</font>"+"有问题可以拨打官方客服电话：<font color=\'#f4a61f\'>000-00000000</font>"));

        AddressBean bean = (AddressBean) getIntent().getSerializableExtra("address");
        orderId = getIntent().getIntExtra("orderid",-1);
        // Address type 2 fills the recipient block and type 1 shows the offline notice. A null
        // bean or any other type shows neither.
        if(bean != null && bean.getAdddresstype() == 2){
            onlineLayout.setVisibility(View.VISIBLE);
            nameText.setText(bean.getCollect_goods_name());
            cellphoneText.setText(bean.getPhone());
            addressText.setText(bean.getRegion()+bean.getDetailed_address());
        }else if(bean != null && bean.getAdddresstype() == 1){
            offlineText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tracked entry except MainActivity is finished. Each value is cast to
                // FragmentActivity, so every other entry in the map has to be one.
                Iterator it = myapplication.activityMap.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry entry = (Map.Entry) it.next();
                    if(entry.getKey().equals("MainActivity")){
                    }else {
                        FragmentActivity activity = (FragmentActivity) entry.getValue();
                        activity.finish();
                    }
                }
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the intent with MainActivity from the map as context but
                // start it from this activity. The target is started before the tracked activities
                // are finished.
                if(orderId == -1){
                    MainActivity activity = (MainActivity) myapplication.activityMap.get("MainActivity");
                    Intent intent = new Intent(activity, OrderListActivity.class);
                    startActivity(intent);

                    Iterator it = myapplication.activityMap.entrySet().iterator();
                    while (it.hasNext()){
                        Map.Entry entry = (Map.Entry) it.next();
                        if(entry.getKey().equals("MainActivity")){
                        }else {
                            FragmentActivity activity2 = (FragmentActivity) entry.getValue();
                            activity2.finish();
                        }
                    }
                }else {

                    MainActivity activity = (MainActivity) myapplication.activityMap.get("MainActivity");
                    Intent intent = new Intent(activity, OrderListDetailActivity.class);
                    intent.putExtra("orderid",orderId);
                    startActivity(intent);

                    Iterator it = myapplication.activityMap.entrySet().iterator();
                    while (it.hasNext()){
                        Map.Entry entry = (Map.Entry) it.next();
                        if(entry.getKey().equals("MainActivity")){
                        }else {
                            FragmentActivity activity2 = (FragmentActivity) entry.getValue();
                            activity2.finish();
                        }
                    }

                }
            }
        });
        goodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = myapplication.activityMap.entrySet().iterator();
                while (it.hasNext()){
                    Map.Entry entry = (Map.Entry) it.next();
                    if(entry.getKey().equals("MainActivity")){
                    }else {
                        FragmentActivity activity = (FragmentActivity) entry.getValue();
                        activity.finish();
                    }
                }
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallDialogUtils.showServiceDialog(PaySuccessActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; the loop then closes every other tracked
        // activity except MainActivity.
        super.onBackPressed();
        Iterator it = myapplication.activityMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry) it.next();
            if(entry.getKey().equals("MainActivity")){
            }else {
                FragmentActivity activity = (FragmentActivity) entry.getValue();
                activity.finish();
            }
        }
    }
}
