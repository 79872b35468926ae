/*
 * Shows the user's grabbed-envelope history as a paged list, with a header holding totals.
 * loadParcelRecords requests page `page` with a size of 10. Each successful response appends its
 * items to `records`. The first success also fills the header and creates the adapter, and later
 * successes pass the grown list to the adapter. Load-more increments `page`; after the first load,
 * a failure steps it back.
 */
package com.ixronor.partner.parcel;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.parcel.adapter.ParcelRecordAdapter;
import com.ixronor.partner.parcel.bean.RedParcelRecordBean;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.LoadListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParcelRecordActivity extends BaseActivity {
	private TextView backButton;
	private LoadListView listView ;
	private View headView;
	private View contentView;
	/**
	 * One-based page number sent to the server. It is advanced before each load-more request.
	 */
	private int page=1;
	/**
	 * Holds every page loaded so far, in arrival order. The adapter receives this same list.
	 */
	private ArrayList<RedParcelRecordBean.RedInfo> records=new ArrayList<RedParcelRecordBean.RedInfo>();
	private CircleImageView headImage;
	private TextView moneyText;
	private TextView robCountText;
	private TextView mostLuckText;
	/**
	 * Stays true until the first successful response. While true, load-more stop calls and page
	 * rollback are skipped.
	 */
	private boolean firstLoad = true;
	private ParcelRecordAdapter adapter;
	@Override
	protected View createContentView() {
		contentView = View.inflate(this, R.layout.activity_parcel_record, null);
		return contentView;
	}

	@Override
	protected void initViews() {
		backButton= (TextView) findViewById(R.id.back_tv);
		listView = (LoadListView) findViewById(R.id.listview);
		headView=View.inflate(this, R.layout.activity_parcel_record_headview, null);
		headImage = (CircleImageView) headView.findViewById(R.id.head_img);
		moneyText = (TextView) headView.findViewById(R.id.parcel_money);
		robCountText = (TextView) headView.findViewById(R.id.parcel_record_total);
		mostLuckText = (TextView) headView.findViewById(R.id.record_most_luck);
		// The header is added before any adapter is set. Older ListView versions reject
		// addHeaderView once an adapter is attached.
		listView.addHeaderView(headView);
	}

	@Override
	protected void initData() {
		loadParcelRecords();
	}

	@Override
	protected void initListeners() {
		listView.setXListViewListener(new LoadListView.OnLoadListener() {
			@Override
			public void onLoadMore() {
				page++;
				loadParcelRecords();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void loadParcelRecords() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", myapplication.loginUser.getUser_id());
			json.put("page",page);
			json.put("pageSize",10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getApiService().getParcelRecord(RequestEncoder.encode(json.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseBean<Object>>() {

					@Override
					public void onFinished() {
						if (!firstLoad){
							listView.stopLoadMore();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Undoes the increment from onLoadMore, so the next pull asks for the same
						// page again. Before the first success, page stays unchanged.
						if (!firstLoad){
							page--;
							listView.stopLoadMore();
						}
					}

					@Override
					public void onSuccess(BaseBean<Object> objectBaseBean) {
						if (!firstLoad){
							listView.stopLoadMore();
						}
						// The generic body is turned back into JSON and parsed with Gson into
						// RedParcelRecordBean, which gives typed access to the record fields.
						String jsonString=	CommonUtils.toJsonString(objectBaseBean);
						RedParcelRecordBean recordBean= new Gson().fromJson(jsonString,RedParcelRecordBean.class);
						if (recordBean.getRedInfo()!=null){
							records.addAll(recordBean.getRedInfo());
							// A page with fewer than 10 items is taken as the last one, so
							// load-more is turned off. For example, 23 records arrive as 10, 10
							// and 3, and the third page stops paging.
							if(recordBean.getRedInfo().size()<10){
								listView.setPullLoadEnable(false);
							}
						}else{
							listView.setPullLoadEnable(false);
						}
						// Header values come only from the first response. The money is shown with
						// trailing zeros trimmed, followed by 元.
						if (firstLoad){
							Glide.with(ParcelRecordActivity.this).load(recordBean.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
							moneyText.setText(CommonUtils.trimTrailingZeros(""+recordBean.getMoneyInfo().getRobMoney())+"元");
							robCountText.setText(""+recordBean.getMoneyInfo().getRobCount());
							mostLuckText.setText(""+recordBean.getOpInfo().getCount());
							adapter = new ParcelRecordAdapter(ParcelRecordActivity.this,records);
							listView.setAdapter(adapter);
							firstLoad = false;
						}else{
							// The adapter is handed the whole accumulated list, not just the new
							// page.
							adapter.updateRecords(records);
						}
					}
				});
	}
}
