/*
 * Shows a pull-to-refresh, load-more list of commodities fetched from the API, and opens a detail
 * screen for a tapped item. The refresh and load-more listeners set the shared loadingMore flag
 * and then call loadCommodities. The request body and the shared callback both read that flag to
 * choose between replacing the list and appending to it. Paging never changes the page number;
 * load-more sends the last item's establish time as a cursor instead. A tap passes the item id, a
 * cached URL and a JPEG of the cached bitmap on to the detail screen.
 */
package com.ixronor.partner.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.healthcare.activity.HealthBodyDetailActivity;
import com.ixronor.partner.healthcare.adapter.CommodityAdapter;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommodiyActivity extends BaseActivity {

	/**
	 * The same list instance is given to the adapter here and again on each success. It is cleared
	 * on refresh and appended to on load-more.
	 */
	private List<CommodityBean.Commodity> commodities = new ArrayList<CommodityBean.Commodity>();
	private XRefreshLoadmoreListView listView;
	private CommodityAdapter adapter;
	/**
	 * Must be set before loadCommodities runs, because it decides whether the cursor is sent,
	 * whether the list is cleared, and which of the stop calls ends the spinner.
	 */
	private Boolean loadingMore = false;
	private View rootView;

	/**
	 * A single subscriber instance handles the response of every request, whether it is a refresh
	 * or a load-more.
	 */
	private BaseSubscriber<BaseBean<CommodityBean>> commodityCallback = new BaseSubscriber<BaseBean<CommodityBean>>() {

		@Override
		public void onFinished() {
			if (loadingMore) listView.stopLoadMore(); else listView.stopRefresh();
		}

		@Override
		public void onFailure(Throwable e) {
			if (loadingMore) listView.stopLoadMore(); else listView.stopRefresh();
		}

		@Override
		public void onSuccess(BaseBean<CommodityBean> commodityBean) {
			if (!loadingMore) {
				commodities.clear();
			}
			// An empty or missing page disables load-more without touching the adapter. After a
			// refresh the list has already been cleared at this point.
			if (commodityBean.getData() == null || commodityBean.getData().getCommodity() == null
					|| commodityBean.getData().getCommodity().size() == 0) {
				listView.setPullLoadEnable(false);
			} else if (commodityBean.getData().getCommodity().size() < 10) {
				commodities.addAll(commodityBean.getData().getCommodity());
				adapter.setCommodities(commodities);
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
			} else {
				commodities.addAll(commodityBean.getData().getCommodity());
				adapter.setCommodities(commodities);
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(true);
			}

		}

	};

	@Override
	protected View createContentView() {
		rootView = View.inflate(this, R.layout.activity_news, null);
		return rootView;
	}

	@Override
	protected void initViews() {
		listView = (XRefreshLoadmoreListView) rootView.findViewById(R.id.freshandloadmore);
		adapter = new CommodityAdapter(commodities, this);
		listView.setAdapter(adapter);
		((TextView) rootView.findViewById(R.id.title_tv)).setText("养身");
		rootView.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		loadCommodities();
	}

	@Override
	protected void initListeners() {
		listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {

			@Override
			public void onRefresh2() {
				loadingMore = false;
				loadCommodities();
			}

			@Override
			public void onLoadMore() {
				loadingMore = true;
				loadCommodities();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<Integer, Bitmap> bitmaps = adapter.getBitmapCache();
				Map<Integer, String> compressUrls = adapter.getCompressUrlCache();
				Intent intent = new Intent(CommodiyActivity.this, HealthBodyDetailActivity.class);
				// The click position is used directly as an index into commodities.
				intent.putExtra("commodity_id", commodities.get(arg2).getCommodity_id());
				// Both adapter caches are keyed by commodity id. An id with no entry puts a null
				// extra.
				intent.putExtra("qqurl", compressUrls.get(commodities.get(arg2).getCommodity_id()));
				Bitmap bitmap = bitmaps.get(commodities.get(arg2).getCommodity_id());
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 30 keeps the byte array small enough to travel as an Intent extra.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					byte[] bitmapByte = baos.toByteArray();
					intent.putExtra("bitmap", bitmapByte);
				}
				startActivity(intent);
			}
		});
	}

	private void loadCommodities() {
		ApiClient.getApiService().getCommodityList(buildRequestBody()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(commodityCallback);
	}

	private String buildRequestBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The page number stays 1 for every request. Load-more moves forward only through the
			// establishDate cursor.
			jsonObject.put("page", 1);
			jsonObject.put("pageSize", 10);
			if (loadingMore) {
				try {
					// If load-more runs on an empty list, no cursor is added and the request is
					// the same as a refresh.
					if (commodities.size() > 0) {
						jsonObject.put("establishDate",
								DateUtils.formatDateTime(commodities.get(commodities.size() - 1).getEstablish_time()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RequestEncoder.encode(jsonObject.toString());
	}

}
