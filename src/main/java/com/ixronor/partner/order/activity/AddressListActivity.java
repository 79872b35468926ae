/*
 * Shows the logged-in user's delivery addresses. When started with the boolean extra
 * "orderselect", it also lets the caller pick one as an activity result. initViews wires the add
 * and back buttons and inflates a footer row. initData builds the adapter and, in select mode,
 * retitles the screen and attaches the footer. onResume calls loadAddresses, so the list is
 * fetched again each time the screen comes back to the front. The response replaces the addresses
 * field, which the row click handler indexes into.
 */
package com.ixronor.partner.order.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.order.adapter.AddressAdapter;
import com.ixronor.partner.order.bean.AddressBean;
import com.ixronor.partner.order.bean.AddressListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 收货地址列表
 */
public class AddressListActivity extends BaseActivity {


    private ListView addressListView;
    private AddressListBean addressList;
    private TextView titleView;
    private ImageView chooseImage;
    private View footerView;
    /**
     * Starts empty so the adapter built in initData has a list before the first response arrives;
     * addressCallback later replaces this reference with the server's list.
     */
    private List<AddressBean> addresses = new ArrayList<AddressBean>();//地址列表
    private AddressAdapter adapter;
    private boolean selectMode = false;//默认列表为普通列表模式

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_address_list, null);
    }

    @Override
    protected void initViews() {
        addressListView = (ListView) findViewById(R.id.address_listview);
        //添加新的地址
        findViewById(R.id.address_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddressListActivity.this, AddressManagerActivity.class));
            }
        });
        //点击返回按钮
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //选择地址（选择框）
        footerView = View.inflate(this, R.layout.footview_addresslist, null);
        chooseImage = (ImageView) footerView.findViewById(R.id.choose_tv);


        titleView = (TextView) findViewById(R.id.title_tv);

    }

    @Override
    protected void initData() {
        adapter = new AddressAdapter(addresses, this);
        addressListView.setAdapter(adapter);
        final Intent intent = getIntent();
        // Read before the footer and row listeners are set; both check this flag, so in normal
        // mode taps on rows or the footer do nothing.
        selectMode = intent.getBooleanExtra("orderselect", false);
        if (selectMode) {//订单选择模式
            titleView.setText("选择收货地址");
            chooseImage.setVisibility(View.VISIBLE);
            addressListView.addFooterView(footerView);

        }
        //选则地址（不选择）
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {//订单选择模式
                    // A fresh bean whose only field set here is type 1, while a picked row goes
                    // back marked with type 2.
                    AddressBean bean = new AddressBean();
                    bean.setAdddresstype(1);
                    // The launching Intent is reused as the result Intent, so its original extras
                    // travel back along with "address".
                    intent.putExtra("address", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        //获取Intent设置返回值
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectMode) {//订单选择模式
                    addresses.get(i).setAdddresstype(2);
                    // Position i indexes the current addresses field, which is the list last
                    // handed to the adapter in addressCallback.
                    intent.putExtra("address", (Serializable) addresses.get(i));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        //客服电话
        findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallDialogUtils.showServiceDialog(AddressListActivity.this);
            }
        });

    }


    private BaseSubscriber<BaseBean<String>> addressCallback = new BaseSubscriber<BaseBean<String>>() {
        @Override
        public void onFinished() {

        }

        @Override
        public void onFailure(Throwable throwable) {

        }


        @Override
        public void onSuccess(BaseBean<String> stringBaseBean) {
            // The payload arrives encoded: it is decoded with RequestEncoder, parsed into
            // AddressListBean, and its collection goes to the adapter together with selectMode.
            String result = stringBaseBean.getData();
            String json = RequestEncoder.decode(result);
            Gson gson = new Gson();
            addressList = gson.fromJson(json, AddressListBean.class);
            addresses = addressList.getCollectGoodsAddress();
            adapter.update(addresses, selectMode);
        }
    };

    /**
     * 加载收货地址列表
     */
    public void loadAddresses() {
        ApiClient.getApiService().getAddressList(buildUserRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressCallback);
    }

    /**
     * Builds {"userId": ...} from the logged-in user and encodes the JSON text with
     * RequestEncoder; if put throws, the trace is printed and the object is encoded without that
     * key.
     */
    private String buildUserRequest() {
        String result = null;
        JSONObject object = new JSONObject();
        try {
            object.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = RequestEncoder.encode(object.toString());
        return result;
    }


    /**
     * 每次回到页面时刷新地址列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initData lets an address added in AddressManagerActivity
        // appear when the user returns.
        loadAddresses();
    }

}
