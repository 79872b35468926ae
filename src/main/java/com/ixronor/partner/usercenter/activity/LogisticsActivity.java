/*
 * Shows the tracking record of one shipment. initData reads the express number, company code and
 * order id from the intent extras "expno", "expcode" and "myorderid". loadLogistics
 * then sends them, encoded by buildParams, to the logistics endpoint. On success the header shows
 * the number and logistics name from the response, and the list gets a new LogisticsAdapter over
 * the trace entries. A failure, a null body or a null entry list leaves the screen as laid out.
 */
package com.ixronor.partner.usercenter.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.order.bean.OrderDetailBean;
import com.ixronor.partner.usercenter.adapter.LogisticsAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogisticsActivity extends BaseActivity {

    private ListView listView;
    private TextView expNoTv;
    private TextView logisticsTypeTv;
    /**
     * Holds the last response body; it is read only inside the success callback.
     */
    private OrderDetailBean.Traces traces;
    private List<OrderDetailBean.Info> infoList;
    private String expNo;
    private String expCode;
    private String orderId;


    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_logistics, null);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        expNoTv = (TextView) findViewById(R.id.logistics_number);
        logisticsTypeTv = (TextView) findViewById(R.id.logistics_type);

    }

    @Override
    protected void initData() {
        expNo = getIntent().getStringExtra("expno");
        expCode = getIntent().getStringExtra("expcode");
        orderId = getIntent().getStringExtra("myorderid");
        // The request must come after the three extras are read, because buildParams puts them
        // into the body.
        loadLogistics();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadLogistics() {
        ApiClient.getApiService().getLogistics(buildParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<OrderDetailBean.Traces>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<OrderDetailBean.Traces> bean) {
                        traces = bean.getData();
                        // A null body skips all updates, so the header labels keep their layout
                        // text.
                        if(traces!=null){
                            infoList = traces.getInfo();
                            // The header shows the number returned by the server, not the expNo
                            // extra that was sent.
                            expNoTv.setText("快递单号："+traces.getExpNo());
                            logisticsTypeTv.setText("订单名称："+traces.getLogisticsName());
                            if(infoList!=null){
                                // A new adapter is built for each response rather than an existing
                                // one being updated.
                                LogisticsAdapter logisticsAdapter = new LogisticsAdapter(LogisticsActivity.this, infoList);
                                listView.setAdapter(logisticsAdapter);
                            }
                        }
                    }
                });
    }

    private String buildParams() {
        JSONObject j = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing extra is left out
            // of the body rather than sent as null.
            j.put("expNo", expNo);
            j.put("expCode", expCode);
            j.put("myOrderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(j.toString());
    }
}
