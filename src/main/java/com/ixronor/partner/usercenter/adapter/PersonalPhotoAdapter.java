/*
 * Shows a user's album as a single list row holding a GridLayout of square tiles. Photos open an
 * image browser at their index, videos open PlayVideoActivity, and an empty album shows one
 * placeholder tile. Tile size and spacing come from the screen width once, in the constructor.
 * getView rebuilds the whole grid on each call through buildPhotoViews, which also refills the
 * photo view and URL lists that the click handlers read. Tapping the placeholder sends a visit
 * record for the shown user to the API.
 */
package com.ixronor.partner.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.bean.PersonalPhotoBean;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalPhotoAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private PersonalPhotoBean photoBean;
	/**
	 * Id of the user whose album is shown; it is sent as userId in the visit record.
	 */
	private int userId;
	/**
	 * Side of each square tile in pixels: a third of the screen width after 3 x 8dp and 22dp of
	 * padding. At density 3 on a 1080px screen this is (1080 - 72 - 66) / 3 = 314.
	 */
	private int itemSize;
	private int spacing;
	/**
	 * Parallel lists that hold only photo tiles and their URLs, in album order, so index i in one
	 * matches index i in the other. Videos are left out of both, and each buildPhotoViews call
	 * clears and refills them.
	 */
	private List<String> fileUrls = new ArrayList<String>();
	private List<CircleAllImageView> imageViews = new ArrayList<CircleAllImageView>();

	public PersonalPhotoAdapter(Activity activity, PersonalPhotoBean photoBean, int userId) {
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int paddingRight = AppContextUtils.dpToPx(8);
		paddingRight = paddingRight * 3;
		int paddingMiddle = AppContextUtils.dpToPx(22);
		itemSize = (screenWidth - paddingRight - paddingMiddle) / 3;
		spacing = AppContextUtils.dpToPx(4);
		this.context = activity;
		this.activity = activity;
		this.photoBean = photoBean;
		this.userId = userId;
	}

	
	/**
	 * 刷新数据
	 * @param photoBean
	 * @param userId
	 */
	public void updatePhotos(PersonalPhotoBean photoBean,int userId) {
		
		this.photoBean = photoBean;
		this.userId=userId;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Always a single row, because the entire album is laid out inside that row's grid rather
		// than one row per file.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the album list with the row position, so with one row this returns the first
		// album entry. It throws if that list is null or empty.
		return photoBean.getUserAlbumList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so the grid never holds tiles from an earlier call.
		convertView = View.inflate(context, R.layout.item_photo_and_video, null);
		GridLayout gridLayout = (GridLayout) convertView.findViewById(R.id.gridlayout);
		
		if (photoBean.getUserAlbumList() != null && photoBean.getUserAlbumList().size() > 0) {
			buildPhotoViews(photoBean, gridLayout);
			
			// imageIndex is copied into a final local so that each listener opens the browser at
			// its own photo. Videos are not in imageViews, so this index counts photos only and
			// matches the position in fileUrls.
			for (int i = 0; i < imageViews.size(); i++) {
				final int imageIndex=i;
				imageViews.get(i).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						new ImageBrowser(activity,fileUrls,imageIndex).show();
						
					}
				});
			}
			
		}else {
			// Placeholder tile, shown when the album list is null or empty, with the same size and
			// margins as a real tile.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
			layoutParams.setMargins(spacing, spacing, spacing, spacing);
			CircleAllImageView view = new CircleAllImageView(context);
			view.setLayoutParams(layoutParams);
			view.setImageResource(R.drawable.invite_useruploadphoto);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//游客访问
					recordVisit();
				}
			});
			gridLayout.addView(view);
		}

		return convertView;
	}

	
	/**
	 * 照片显示
	 * @param photoBean
	 * @param gridLayout
	 */
	private void buildPhotoViews(PersonalPhotoBean photoBean, GridLayout gridLayout) {
		// Clearing first keeps both lists in step with the grid being built, instead of piling up
		// across calls.
		imageViews.clear();
		fileUrls.clear();
		for (final PersonalPhotoBean.UserAlbumList al : photoBean.getUserAlbumList()) {
			// Type 1 entries become photo tiles and type 2 entries become video tiles with a play
			// icon. Any other type is skipped and adds no tile.
			if (al.getAlbum_file_type() == 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
				layoutParams.setMargins(spacing, spacing, spacing, spacing);
				CircleAllImageView view = new CircleAllImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(layoutParams);
				Glide.with(context)
						.load(al.getAlbum_file_url()).asBitmap().centerCrop().into(view);
				imageViews.add(view);
				fileUrls.add(al.getAlbum_file_url());
				gridLayout.addView(view);
			} else if (al.getAlbum_file_type() == 2) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
				layoutParams.setMargins(spacing, spacing, spacing, spacing);
				layoutParams.gravity=Gravity.CENTER;
				
				FrameLayout frameLayout = new FrameLayout(context);
				frameLayout.setLayoutParams(layoutParams);
				
				LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				CircleAllImageView view = new CircleAllImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(params);
				Glide.with(context)
						.load(al.getAlbum_file_cover()).asBitmap().centerCrop().into(view);
				frameLayout.addView(view);
				
				
				LayoutParams params2 = new LayoutParams(AppContextUtils.dpToPx(45),AppContextUtils.dpToPx(45));
				// Centers the 45dp icon inside the tile with top and left margins. With itemSize
				// 314px and a 135px icon at density 3, each margin is (314 - 135) / 2 = 89.
				params2.setMargins((itemSize-AppContextUtils.dpToPx(45))/2, (itemSize-AppContextUtils.dpToPx(45))/2, 0, 0);
				ImageView playicon=new ImageView(context);
				playicon.setLayoutParams(params2);
				playicon.setImageResource(R.drawable.videoplay_click);
				frameLayout.addView(playicon);
				// The listener captures this entry, so each video tile plays its own URL with its
				// own wide and high values.
				frameLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,PlayVideoActivity.class);
						intent.putExtra("path", al.getAlbum_file_url());
						intent.putExtra("videoheight", al.getAlbum_file_high());
						intent.putExtra("videowidth", al.getAlbum_file_wide());
						context.startActivity(intent);
					}
				});
				gridLayout.addView(frameLayout);
			}

		}
	}
	
	
	/**
	 * 游客访问数量添加
	 */
	private void recordVisit() {
		// The request body pairs the profile owner (userId) with the logged-in user as visitor
		// (visitUserId). It goes through RequestEncoder before sending.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("visitUserId", myapplication.loginUser.getUser_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs on an RxJava IO thread, and its result is delivered on the Android main
		// thread; no view is changed from the result.
		ApiClient.getApiService().addVisitRecord(RequestEncoder.encode(jsonObject.toString()))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new BaseSubscriber<BaseBean<Object>>() {

			@Override
			public void onFinished() {

			}

			@Override
			public void onFailure(Throwable e) {

			}

			@Override
			public void onSuccess(BaseBean<Object> t) {
				CommonUtils.toJsonString(t);

			}

		});
	}
	

}
