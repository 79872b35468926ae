/*
 * Shows the detail of one red envelope and lets the user share it to WeChat chat, WeChat Moments
 * or QQ. initData reads the envelope id and a flag from the launching Intent and starts
 * loadParcelDetail. That request runs off the main thread, and its success callback fills the
 * header views, the count text and the list of grabs. It also stores the result in parcelDetail,
 * which the three share buttons read. When flag is 1, leaving by the back button or the system
 * back key also finishes the activity registered as "ParcelActivity" in myapplication.activityMap.
 */
package com.ixronor.partner.parcel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.ixronor.partner.parcel.adapter.ParcelDetailAdapter;
import com.ixronor.partner.parcel.bean.ParcelDetailBean;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.ListViewForScollerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParcelDetailActivity extends BaseActivity {
	/**
	 * Sent as redEnvelopesId in the detail request; it is 0 when the Intent lacks the
	 * "redenvelopesid" extra.
	 */
	private int redEnvelopesId;//红包id
	/**
	 * Only the value 1 matters: it makes both exit paths also close the "ParcelActivity" entry.
	 */
	private int flag;
	private LinearLayout wechatFriendShare;
	private LinearLayout wechatShare;
	private LinearLayout qqShare;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView moneyText;
	private TextView descriptionText;
	private TextView totalCountText;
	private ListViewForScollerView listView;
	/**
	 * Taken from parcelDetail on success, and may be null. markMostLuck marks an entry in it
	 * before it is handed to the adapter.
	 */
	private List<ParcelDetailBean.RedEnvelopesDetails> redEnvelopesDetails;
	/**
	 * Stays null until a response with non-null data arrives, so share clicks before then do
	 * nothing.
	 */
	private ParcelDetailBean parcelDetail;
	private TextView recordButton;
	@Override
	protected View createContentView() {
		View contentView = View.inflate(this, R.layout.activity_no_parcel, null);
		return contentView;
	}

	@Override
	protected void initViews() {
		headImage = (CircleImageView) findViewById(R.id.head_img);
		nameText = (TextView) findViewById(R.id.parcel_name);
		moneyText = (TextView) findViewById(R.id.parcel_money);
		descriptionText = (TextView) findViewById(R.id.parcel_description);
		totalCountText = (TextView) findViewById(R.id.parcel_totalcout);
		listView = (ListViewForScollerView) findViewById(R.id.listview);
		wechatShare=(LinearLayout) findViewById(R.id.wechat_share);
		wechatFriendShare=(LinearLayout) findViewById(R.id.wechatfriend_share);
		qqShare=(LinearLayout) findViewById(R.id.qq_share);
		recordButton = (TextView) findViewById(R.id.parcel_record);
		
		
	}

	@Override
	protected void initData() {
		redEnvelopesId=getIntent().getIntExtra("redenvelopesid", 0);
		flag=getIntent().getIntExtra("flag", 0);
		loadParcelDetail();
	}

	@Override
	protected void initListeners() {
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent(ParcelDetailActivity.this,ParcelRecordActivity.class));
				
			}
		});
		// get a bitmap from the drawable
		Bitmap bitmap;
		// Decodes the drawable into a bitmap and saves it under a fixed name, so the QQ share has
		// a file path to use as its image. The stream is closed in finally even if decoding
		// throws.
		InputStream parcelStream = getResources().openRawResource(R.drawable.parcel_full);
		try {
			bitmap = BitmapFactory.decodeStream(parcelStream);
		} finally {
			try {
				parcelStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stays null when decoding fails, and the QQ share then gets a null image path.
		String redParcelImage = null;
		// get the path for the icon file
		if (bitmap != null)
		{
			final String IMAGE_NAME = "redparcel";
		redParcelImage=CommonUtils.saveImageWithName(this, bitmap, IMAGE_NAME);
		}
				
		findViewById(R.id.back_tv).setOnClickListener(new OnClickListener() {
			
						@Override
						public void onClick(View v) {
							// 关闭ParcelActivity
							if (flag == 1) {
								Set<Map.Entry<String, FragmentActivity>> st = myapplication.activityMap.entrySet();
								for (Map.Entry<String, FragmentActivity> m : st) {
									if (m.getKey().equals("ParcelActivity")) {
										m.getValue().finish();
									}
								}
							}
							finish();
						}
					});
		wechatFriendShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Guards against clicks before the detail request succeeds. The query string
				// carries the current user id and the envelope id from the server response.
				if (parcelDetail == null) return;
				ShareUtils2.shareWebpageToWechat(ParcelDetailActivity.this, null, 4, true, "?userId="+myapplication.loginUser.getUser_id()+"&redEnvelopesId="+parcelDetail.getRed_envelopes_id()
						, parcelDetail.getUser_name()+"发了一个红包", "每天不定时发送多轮红包，快点来抢！是真的，可以提现", null);//true 微信朋友圈
			}
		});
		wechatShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (parcelDetail == null) return;
				ShareUtils2.shareWebpageToWechat(ParcelDetailActivity.this, null, 4, false, "?userId="+myapplication.loginUser.getUser_id()+"&redEnvelopesId="+parcelDetail.getRed_envelopes_id()
						, parcelDetail.getUser_name()+"发了一个红包", "每天不定时发送多轮红包，快点来抢！是真的，可以提现", null);
			}
		});
		// Copied into a final local so the anonymous listener below can capture it.
		final String shareImagePath = redParcelImage;
		qqShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (parcelDetail == null) return;
				ShareUtils2.shareLinkToQq(ParcelDetailActivity.this, AppConfig.tencentApi,null,4,"?userId="+myapplication.loginUser.getUser_id()+"&redEnvelopesId="+parcelDetail.getRed_envelopes_id()
						, parcelDetail.getUser_name()+"发了一个红包", "每天不定时发送多轮红包，快点来抢！是真的，可以提现", shareImagePath);
				
			}
		});
	}

	private void loadParcelDetail() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", myapplication.loginUser.getUser_id());
			json.put("redEnvelopesId", redEnvelopesId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Builds the body from the logged-in user id and envelope id, then encodes it with
		// RequestEncoder. The work runs on the io scheduler and the result is delivered on the
		// main thread, so onSuccess may touch views.
		ApiClient.getApiService().getParcelDetail(RequestEncoder.encode(json.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseBean<ParcelDetailBean>>() {

					@Override
					public void onFinished() {

					}

					@Override
					public void onFailure(Throwable error) {
					}

					@Override
					public void onSuccess(BaseBean<ParcelDetailBean> objectBaseBean) {
						// A response with null data leaves every view unchanged.
						if (objectBaseBean.getData()!=null){
						parcelDetail = objectBaseBean.getData();
						redEnvelopesDetails = parcelDetail.getRedEnvelopesDetails();
						Glide.with(ParcelDetailActivity.this).load(parcelDetail.getUser_head_portrait()).asBitmap().centerCrop().into(headImage);
						nameText.setText(parcelDetail.getUser_name()+"：“"+parcelDetail.getRed_envelopes_name()+"”");
						// A remaining count of 0 shows the all-grabbed texts and marks the
						// luckiest grab. Any other count shows this user's amount and how many
						// remain.
						if (parcelDetail.getRemainCount()==0){
							// 红包已被抢完
							moneyText.setText("已抢完");
							descriptionText.setText("不要放弃，机会还有很多哟！");
							totalCountText.setText("共"+parcelDetail.getRedEnvelopesCount()+"个红包，已全部抢完");
							// Runs before the adapter is created below, so the list is built with
							// the most_luck flag already set.
							markMostLuck();
						}else{
							moneyText.setText("¥"+parcelDetail.getUserRedEnvelopesPrice());
							descriptionText.setText("已存入钱包，可消费或提现");
							totalCountText.setText("共"+parcelDetail.getRedEnvelopesCount()+"个红包，剩余"+parcelDetail.getRemainCount()+"个");
						}
						if (redEnvelopesDetails != null) {
							ParcelDetailAdapter parcelAdapter = new ParcelDetailAdapter(ParcelDetailActivity.this, redEnvelopesDetails);
							listView.setAdapter(parcelAdapter);
						}
					}
					}
				});
	}
	/**
	 * Finds the index of the largest grab_price and sets its most_luck to 1. Ties keep the
	 * earliest index because the comparison is strict. For prices "1.2", "3.5", "3.5", index 1 is
	 * marked. If no price exceeds 0, index 0 is marked. Double.parseDouble throws
	 * NumberFormatException on a non-numeric price.
	 */
	private void markMostLuck() {
		if (redEnvelopesDetails!=null&&redEnvelopesDetails.size()>0){
			double largest=0;		int pos=0;
			for (int i=0;i<redEnvelopesDetails.size();i++) {
				
				double grab_price = Double.parseDouble(redEnvelopesDetails.get(i).getGrab_price());
				if (grab_price>largest) {
					largest=grab_price;
					pos=i;
				}
			}
			redEnvelopesDetails.get(pos).setMost_luck(1);
		}
		
	}
	@Override
	public void onBackPressed() {
		// Same rule as the back button: with flag 1, the "ParcelActivity" entry is finished before
		// the default back handling.
		if (flag==1){
		Set<Map.Entry<String, FragmentActivity>> st = myapplication.activityMap.entrySet();
		for (Map.Entry<String, FragmentActivity> m : st) {
			if (m.getKey().equals("ParcelActivity")){
				m.getValue().finish();
			}
		}}
		super.onBackPressed();
	}
	
}
