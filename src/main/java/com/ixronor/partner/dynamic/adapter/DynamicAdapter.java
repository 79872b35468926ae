/*
 * Binds a list of feed posts (DynamicBean) to list rows and picks one of four row layouts from the
 * post's media list: single image, single video, several images, or text only. getView inflates a
 * new row on each call instead of reusing convertView. It fills a ViewHolder, starts Glide loads
 * and wires the avatar, like and share clicks. The first bitmap loaded for each post is kept in
 * bitmapCache under the post id, and the share popup later reads it back as the thumbnail. Like,
 * unlike and share reports go through ApiClient on an io thread and deliver results on the main
 * thread; a successful like or unlike changes the bean and calls notifyDataSetChanged so getView
 * redraws the row.
 */
package com.ixronor.partner.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DynamicAdapter extends BaseAdapter {

	/**
	 * context and activity both hold the FragmentActivity given to the constructor. context is
	 * used for inflating, Glide and starting activities; activity is used for resources and the
	 * window alpha around the share popup.
	 */
	private Context context;
	/**
	 * Backing list, held by reference, so changes the caller makes to it show up on the next
	 * redraw. It must not be null, because getCount and getView dereference it without a check.
	 */
	private ArrayList<DynamicBean> dynamicList;
	private FragmentActivity activity;
	
	/**
	 * Display width in pixels, read once in the constructor; the video cell uses it to cap its
	 * computed width.
	 */
	private int screenWidth;// 屏幕的宽度
	
	// 分享
	private PopupWindow popupWindow;
	/**
	 * Post id mapped to the first bitmap Glide delivered for that post (the first image or the
	 * video cover); text rows store null. Entries are only added when a row is drawn and its load
	 * finishes, so a post whose image has not arrived yet has no thumbnail when shared.
	 */
	private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>(); //新建Map
	/**
	 * Image URL handed to the QQ share, assigned in bindShareButtons only when the post has at
	 * least one media entry of type 1 or 2.
	 */
	private String shareImageUrl;
	/**
	 * Thumbnail for the share popup currently open, taken from bitmapCache in bindShareButtons; it
	 * may be null.
	 */
	Bitmap shareBitmap = null;
	/**
	 * Default share title; bindShareButtons overwrites this field with the post's content when
	 * that content is not empty.
	 */
	private String shareTitle = "\u6b22\u4e50\u5708";
	/**
	 * Description text sent with every share action from the popup.
	 */
	private String shareContent = "\u6b22\u4e50\u5708\uff0d\u4e2d\u8001\u5e74\u4eba\u5065\u5eb7\u5a31\u4e50\u793e\u4ea4\u5e73\u53f0";
	

	public DynamicAdapter(FragmentActivity context, ArrayList<DynamicBean> newsList) {
		this.context = context;
		this.activity = context;
		this.dynamicList = newsList;
		
		// Reads the display metrics through the activity's WindowManager, so the width reflects
		// the orientation at construction time.
		WindowManager wm2 = context.getWindowManager();

		DisplayMetrics metrics2 = new DisplayMetrics();
		wm2.getDefaultDisplay().getMetrics(metrics2);
		screenWidth = metrics2.widthPixels; // 屏幕的宽度
	}
	
	/**
	 * Swaps in a new list reference without copying it and triggers a full redraw of the visible
	 * rows.
	 */
	public void setData(ArrayList<DynamicBean> newsList){
		this.dynamicList=newsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicList.get(position);
	}

	/**
	 * Uses the position as the id, so ids are not stable when the list is reordered or replaced.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Picks the layout from the post's media, binds the shared header, counters, location, like
	 * state and comment preview, then wires the click handlers. The Glide callbacks and the posted
	 * Runnable run after this method returns, and they capture this call's holder and item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder viewHolder;

		final DynamicBean item = dynamicList.get(position);
		final ArrayList<DynamicBean.UrlList> urlList = item.getUrlList();

		// Media layouts are used when there are two or more entries, or exactly one entry of type
		// 1 (image) or type 2 (video). A null or empty list, or a single entry of any other type,
		// goes to the text layout. For example, one entry of type 3 renders as text only.
		if (urlList != null && urlList.size() > 0 && (urlList.size() > 1 || urlList.get(0).getMy_dynamic_file_type() == 1 || urlList.get(0).getMy_dynamic_file_type() == 2)) {
			
			if (urlList.size() == 1) { 
				if (urlList.get(0).getMy_dynamic_file_type() == 1) { // 图片

					// 每次都重新加载布局，不复用convertView
					view = View.inflate(context, R.layout.item_dynamiclist_onephoto, null);
					// The holder is attached with setTag, but the view is never read back through
					// getTag because convertView is not reused in these branches.
					viewHolder = new ViewHolder();

					viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
					viewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
					viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
					viewHolder.seeCount = (TextView) view.findViewById(R.id.seecount);
					viewHolder.commentCount = (TextView) view.findViewById(R.id.commentcount);
					viewHolder.shareCount = (TextView) view.findViewById(R.id.sharecount);
					viewHolder.headImg = (CircleAllImageView) view.findViewById(R.id.head_img);
					viewHolder.positionTv = (TextView) view.findViewById(R.id.position);
					viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
					viewHolder.dianzanImage = (ImageView) view.findViewById(R.id.dianzan_image);
					viewHolder.commentLinear = (LinearLayout) view.findViewById(R.id.comment_linear);
					viewHolder.firstComment = (FrameLayout) view.findViewById(R.id.first_comment);
					viewHolder.firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
					viewHolder.firstCommentVoice = (LinearLayout) view.findViewById(R.id.first_comment_voice); // 第一行语音布局
					viewHolder.firstCommentName = (TextView) view.findViewById(R.id.first_comment_name);
					viewHolder.firstCommentVoiceTime = (TextView) view.findViewById(R.id.first_comment_voicetime);
					viewHolder.secondComment = (FrameLayout) view.findViewById(R.id.second_comment);
					viewHolder.secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
					viewHolder.secondCommentVoice = (LinearLayout) view.findViewById(R.id.second_comment_voice); // 第二行语音布局
					viewHolder.secondCommentName = (TextView) view.findViewById(R.id.second_comment_name);
					viewHolder.secondCommentVoiceTime = (TextView) view.findViewById(R.id.second_comment_voicetime);
					viewHolder.moreComment = (TextView) view.findViewById(R.id.more_comment);
					viewHolder.bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_linear);
					viewHolder.locationLinear = (LinearLayout) view.findViewById(R.id.location_linear);
					viewHolder.shareLinear = (LinearLayout) view.findViewById(R.id.share_linear);
					view.setTag(viewHolder);

					// The bitmap is loaded into a SimpleTarget rather than straight into the
					// ImageView so the same bitmap can also be put into bitmapCache for sharing.
					Glide.with(context).load(urlList.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
										//在这里执行图片保存方法
										viewHolder.image1.setImageBitmap(resource);
										bitmapCache.put(item.getMyDynamicId(), resource); //保存bitmap到Map里面
									}
								});
				} else if (urlList.get(0).getMy_dynamic_file_type() == 2) { // 视频
					
					// Video layout: the cover and play icon are built in code and added to the
					// content container, sized from the video's width and height.
					view = View.inflate(context, R.layout.item_dynamiclist_video, null);
					viewHolder = new ViewHolder();

					viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
					viewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
					viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
					viewHolder.seeCount = (TextView) view.findViewById(R.id.seecount);
					viewHolder.commentCount = (TextView) view.findViewById(R.id.commentcount);
					viewHolder.shareCount = (TextView) view.findViewById(R.id.sharecount);
					viewHolder.headImg = (CircleAllImageView) view.findViewById(R.id.head_img);
					viewHolder.positionTv = (TextView) view.findViewById(R.id.position);
					viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
					viewHolder.dianzanImage = (ImageView) view.findViewById(R.id.dianzan_image);
					viewHolder.commentLinear = (LinearLayout) view.findViewById(R.id.comment_linear);
					viewHolder.firstComment = (FrameLayout) view.findViewById(R.id.first_comment);
					viewHolder.firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
					viewHolder.firstCommentVoice = (LinearLayout) view.findViewById(R.id.first_comment_voice); // 第一行语音布局
					viewHolder.firstCommentName = (TextView) view.findViewById(R.id.first_comment_name);
					viewHolder.firstCommentVoiceTime = (TextView) view.findViewById(R.id.first_comment_voicetime);
					viewHolder.secondComment = (FrameLayout) view.findViewById(R.id.second_comment);
					viewHolder.secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
					viewHolder.secondCommentVoice = (LinearLayout) view.findViewById(R.id.second_comment_voice); // 第二行语音布局
					viewHolder.secondCommentName = (TextView) view.findViewById(R.id.second_comment_name);
					viewHolder.secondCommentVoiceTime = (TextView) view.findViewById(R.id.second_comment_voicetime);
					viewHolder.moreComment = (TextView) view.findViewById(R.id.more_comment);
					viewHolder.bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_linear);
					viewHolder.locationLinear = (LinearLayout) view.findViewById(R.id.location_linear);
					viewHolder.shareLinear = (LinearLayout) view.findViewById(R.id.share_linear);
					view.setTag(viewHolder);
					
					// Clears the container before adding the generated frame, so exactly one frame
					// is shown.
					viewHolder.contentLayout.removeAllViews();
					final int wide = urlList.get(0).getMy_dynamic_file_wide();
					final int hight = urlList.get(0).getMy_dynamic_file_high();
					// ww is the maximum width (screen width minus 30dp); wh is a fixed height of
					// 250dp.
					int ww = screenWidth - AppContextUtils.dpToPx(30);
					int wh = AppContextUtils.dpToPx(250);

					// Width follows the video's aspect ratio at the fixed height and is capped at
					// ww. At density 3, a 1920x1080 video gives 1920/1080*750 = 1333px, which is
					// capped to 990 on a 1080px screen; a 720x1280 video gives 421px. If hight is
					// 0 the division yields Infinity, which casts to Integer.MAX_VALUE and is
					// capped to ww; if both values are 0 it yields NaN, which casts to 0.
					double temp = wide * 1.0 / hight * wh;
					int finalwidth = (int) temp;
					if (finalwidth > ww) {
						finalwidth = ww;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(finalwidth, wh); // 根据固定的高度和视频的宽高比来算宽

					// The FrameLayout stacks the cover image under the play icon and takes the
					// computed width and height.
					FrameLayout frameLayout = new FrameLayout(context);
					frameLayout.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					final ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params2);

					// The cover bitmap both fills the ImageView and becomes this post's share
					// thumbnail in bitmapCache.
					Glide.with(context).load(urlList.get(0).getMy_dynamic_file_cover()).asBitmap().centerCrop()
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
									//在这里执行图片保存方法
									imageView.setImageBitmap(resource);
									bitmapCache.put(item.getMyDynamicId(), resource); //保存bitmap到Map里面
								}
							});
					frameLayout.addView(imageView);
					
					// The 45dp play icon is centred with top and left margins. For example, with
					// finalwidth 990 and an icon of 135px at density 3, the left margin is
					// (990-135)/2 = 427 and the top margin is (750-135)/2 = 307.
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppContextUtils.dpToPx(45), AppContextUtils.dpToPx(45));
					int padding1 = (finalwidth - AppContextUtils.dpToPx(45)) / 2;
					int padding2 = (wh - AppContextUtils.dpToPx(45)) / 2;
					params3.setMargins(padding1, padding2, 0, 0);
					ImageView image = new ImageView(context);
					image.setLayoutParams(params3);
					image.setImageResource(R.drawable.videoplay_click);

					frameLayout.addView(image);
					// A click opens PlayVideoActivity with the file URL in "path" and the stored
					// dimensions in "videoheight" and "videowidth".
					final String filePath = urlList.get(0).getMy_dynamic_file_url();
					frameLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PlayVideoActivity.class);
							intent.putExtra("path", filePath);
							intent.putExtra("videoheight", hight);
							intent.putExtra("videowidth", wide);
							context.startActivity(intent);
						}

					});
					viewHolder.contentLayout.addView(frameLayout);

				} else { // 没有类型、不展示
					view = convertView;
					viewHolder = null;
				}
				
			} else if (urlList.size() == 2) {

				// Two images reuse the three-photo layout. Only image1 and image2 are bound, and
				// only the first image is cached for sharing.
				view = View.inflate(context, R.layout.item_dynamiclist_threephoto, null);
				viewHolder = new ViewHolder();

				viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				viewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
				viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
				viewHolder.seeCount = (TextView) view.findViewById(R.id.seecount);
				viewHolder.commentCount = (TextView) view.findViewById(R.id.commentcount);
				viewHolder.shareCount = (TextView) view.findViewById(R.id.sharecount);
				viewHolder.headImg = (CircleAllImageView) view.findViewById(R.id.head_img);
				viewHolder.positionTv = (TextView) view.findViewById(R.id.position);
				viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
				viewHolder.dianzanImage = (ImageView) view.findViewById(R.id.dianzan_image);
				viewHolder.commentLinear = (LinearLayout) view.findViewById(R.id.comment_linear);
				viewHolder.firstComment = (FrameLayout) view.findViewById(R.id.first_comment);
				viewHolder.firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
				viewHolder.firstCommentVoice = (LinearLayout) view.findViewById(R.id.first_comment_voice); // 第一行语音布局
				viewHolder.firstCommentName = (TextView) view.findViewById(R.id.first_comment_name);
				viewHolder.firstCommentVoiceTime = (TextView) view.findViewById(R.id.first_comment_voicetime);
				viewHolder.secondComment = (FrameLayout) view.findViewById(R.id.second_comment);
				viewHolder.secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
				viewHolder.secondCommentVoice = (LinearLayout) view.findViewById(R.id.second_comment_voice); // 第二行语音布局
				viewHolder.secondCommentName = (TextView) view.findViewById(R.id.second_comment_name);
				viewHolder.secondCommentVoiceTime = (TextView) view.findViewById(R.id.second_comment_voicetime);
				viewHolder.moreComment = (TextView) view.findViewById(R.id.more_comment);
				viewHolder.bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_linear);
				viewHolder.locationLinear = (LinearLayout) view.findViewById(R.id.location_linear);
				viewHolder.shareLinear = (LinearLayout) view.findViewById(R.id.share_linear);
				view.setTag(viewHolder);

				Glide.with(context).load(urlList.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								//在这里执行图片保存方法
								viewHolder.image1.setImageBitmap(resource);
								bitmapCache.put(item.getMyDynamicId(), resource); //保存bitmap到Map里面
							}
						});
				// The second image goes directly into its ImageView and is not added to
				// bitmapCache.
				Glide.with(context).load(urlList.get(1).getMy_dynamic_file_url()).asBitmap().centerCrop().into(viewHolder.image2);

			} else if (urlList.size() >= 3) {

				// Three or more entries: only the first three images are displayed, and entries
				// after index 2 are ignored.
				view = View.inflate(context, R.layout.item_dynamiclist_threephoto, null);
				viewHolder = new ViewHolder();

				viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				viewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
				viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
				viewHolder.seeCount = (TextView) view.findViewById(R.id.seecount);
				viewHolder.commentCount = (TextView) view.findViewById(R.id.commentcount);
				viewHolder.shareCount = (TextView) view.findViewById(R.id.sharecount);
				viewHolder.headImg = (CircleAllImageView) view.findViewById(R.id.head_img);
				viewHolder.positionTv = (TextView) view.findViewById(R.id.position);
				viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
				viewHolder.image3 = (ImageView) view.findViewById(R.id.image3);
				viewHolder.dianzanImage = (ImageView) view.findViewById(R.id.dianzan_image);
				viewHolder.commentLinear = (LinearLayout) view.findViewById(R.id.comment_linear);
				viewHolder.firstComment = (FrameLayout) view.findViewById(R.id.first_comment);
				viewHolder.firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
				viewHolder.firstCommentVoice = (LinearLayout) view.findViewById(R.id.first_comment_voice); // 第一行语音布局
				viewHolder.firstCommentName = (TextView) view.findViewById(R.id.first_comment_name);
				viewHolder.firstCommentVoiceTime = (TextView) view.findViewById(R.id.first_comment_voicetime);
				viewHolder.secondComment = (FrameLayout) view.findViewById(R.id.second_comment);
				viewHolder.secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
				viewHolder.secondCommentVoice = (LinearLayout) view.findViewById(R.id.second_comment_voice); // 第二行语音布局
				viewHolder.secondCommentName = (TextView) view.findViewById(R.id.second_comment_name);
				viewHolder.secondCommentVoiceTime = (TextView) view.findViewById(R.id.second_comment_voicetime);
				viewHolder.moreComment = (TextView) view.findViewById(R.id.more_comment);
				viewHolder.bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_linear);
				viewHolder.locationLinear = (LinearLayout) view.findViewById(R.id.location_linear);
				viewHolder.shareLinear = (LinearLayout) view.findViewById(R.id.share_linear);
				view.setTag(viewHolder);

				Glide.with(context).load(urlList.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								//在这里执行图片保存方法
								viewHolder.image1.setImageBitmap(resource);
								bitmapCache.put(item.getMyDynamicId(), resource); //保存bitmap到Map里面
							}
						});
				Glide.with(context).load(urlList.get(1).getMy_dynamic_file_url()).asBitmap().centerCrop().into(viewHolder.image2);
				Glide.with(context).load(urlList.get(2).getMy_dynamic_file_url()).asBitmap().centerCrop().into(viewHolder.image3);

			} else { // 没有类型、不展示
				view = convertView;
				viewHolder = null;
			}
		} else {
			// Text-only layout, the only one that looks up allText. It also has contentLayout,
			// which this method leaves untouched for text posts.
			view = View.inflate(context, R.layout.item_dynamiclist_text, null);
			viewHolder = new ViewHolder();

			viewHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			viewHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
			viewHolder.seeCount = (TextView) view.findViewById(R.id.seecount);
			viewHolder.commentCount = (TextView) view.findViewById(R.id.commentcount);
			viewHolder.shareCount = (TextView) view.findViewById(R.id.sharecount);
			viewHolder.headImg = (CircleAllImageView) view.findViewById(R.id.head_img);
			viewHolder.positionTv = (TextView) view.findViewById(R.id.position);
			viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
			viewHolder.dianzanImage = (ImageView) view.findViewById(R.id.dianzan_image);
			viewHolder.commentLinear = (LinearLayout) view.findViewById(R.id.comment_linear);
			viewHolder.firstComment = (FrameLayout) view.findViewById(R.id.first_comment);
			viewHolder.firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
			viewHolder.firstCommentVoice = (LinearLayout) view.findViewById(R.id.first_comment_voice); // 第一行语音布局
			viewHolder.firstCommentName = (TextView) view.findViewById(R.id.first_comment_name);
			viewHolder.firstCommentVoiceTime = (TextView) view.findViewById(R.id.first_comment_voicetime);
			viewHolder.secondComment = (FrameLayout) view.findViewById(R.id.second_comment);
			viewHolder.secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
			viewHolder.secondCommentVoice = (LinearLayout) view.findViewById(R.id.second_comment_voice); // 第二行语音布局
			viewHolder.secondCommentName = (TextView) view.findViewById(R.id.second_comment_name);
			viewHolder.secondCommentVoiceTime = (TextView) view.findViewById(R.id.second_comment_voicetime);
			viewHolder.moreComment = (TextView) view.findViewById(R.id.more_comment);
			viewHolder.allText = (TextView) view.findViewById(R.id.alltext);
			viewHolder.bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_linear);
			viewHolder.locationLinear = (LinearLayout) view.findViewById(R.id.location_linear);
			viewHolder.shareLinear = (LinearLayout) view.findViewById(R.id.share_linear);
			view.setTag(viewHolder);

			// Storing null marks the post as having no thumbnail, so a share from a text post gets
			// a null bitmap.
			bitmapCache.put(item.getMyDynamicId(), null);
		}
		
		// post() defers the line check until the TextView has been laid out, because getLineCount
		// returns 0 before layout. By the time it runs, the content text set below is already in
		// place; text longer than two lines reveals allText, otherwise allText is hidden.
		if (item.getUrlList() == null || item.getUrlList().size() == 0) {
			viewHolder.titleTv.post(new Runnable() {
				@Override
				public void run() {
					if (viewHolder.titleTv.getLineCount() > 2) {
						viewHolder.allText.setVisibility(View.VISIBLE);
					} else {
						viewHolder.allText.setVisibility(View.GONE);
					}
				}
			});
		}
		viewHolder.nameTv.setText(item.getUserName());
		// The establish date is shown as a relative time through DateUtils, and the result is
		// converted to a String for setText.
		viewHolder.timeTv.setText(DateUtils.formatRelativeTime(item.getEstablishDate()).toString());
		if (!CommonUtils.isEmpty(item.getContent())) {
			viewHolder.titleTv.setVisibility(View.VISIBLE);
			viewHolder.titleTv.setText(item.getContent());
		} else {
			viewHolder.titleTv.setVisibility(View.GONE);
		}
		// Counts are concatenated with an empty string so that setText receives text. setText(int)
		// would look the number up as a string resource id instead.
		viewHolder.seeCount.setText(item.getDzNumber() + "");
		viewHolder.commentCount.setText(item.getPlNumber() + "");
		viewHolder.shareCount.setText(item.getFxNumber() + "");
		
		// 拼接地址
		String positionText = "";
		if (item.getSendPosition() != null) {
			positionText += item.getSendPosition();
		}
		if (item.getPositionDetails() != null) {
			positionText += item.getPositionDetails();
		}
		if (CommonUtils.isEmpty(positionText)) {
			viewHolder.locationLinear.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.locationLinear.setVisibility(View.VISIBLE);
			viewHolder.positionTv.setText(positionText);
		}
		
		// Sharing requires a logged-in user; otherwise a login dialog is shown and no popup opens.
		viewHolder.shareLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myapplication.loginUser!=null){
					showSharePopup(viewHolder.shareLinear, item);
				}else{
					ShareUtils.showLoginDialog(context);
				}
			}
	    });
		
		// The avatar is loaded as a centre-cropped bitmap into the circular image view.
		Glide.with(context).load(item.getUserHeadPortrait()).asBitmap().centerCrop().into(viewHolder.headImg);
		// A tap on your own avatar opens MySpaceActivity; a tap on anyone else's opens
		// UserSpaceActivity with their id in "userid". With no login, the login dialog is shown
		// first.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myapplication.loginUser == null) {
					ShareUtils.showLoginDialog(context);
				} else if (item.getUserId() == myapplication.loginUser.getUser_id() ) {
					Intent intent = new Intent(context, MySpaceActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("userid", item.getUserId());
					context.startActivity(intent);
				}
			}
		});
		
        // isDz equal to 1 means the current user has liked the post. Any other value, including
        // the 2 set by removeLike, shows the unpressed icon.
        if (item.getIsDz() == 1) {
        	viewHolder.dianzanImage.setImageResource(R.drawable.gooddynamic_press);
		} else {
			viewHolder.dianzanImage.setImageResource(R.drawable.gooddynamic);
		}
        
        // The icon toggles through the server: a liked post calls removeLike, otherwise
        // reportAttribute with type 1. The icon and count change only after a successful response
        // triggers notifyDataSetChanged.
        viewHolder.dianzanImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myapplication.loginUser == null) {
					ShareUtils.showLoginDialog(context);
				} else if (item.getIsDz() == 1) {
					removeLike(item);
				} else {
					reportAttribute(1, item);
				}
			}
	    });
        
        // The comment preview shows at most two comments, and the whole block is hidden when the
        // post has none.
        if (item.getPlList() == null || item.getPlList().size() == 0) {
        	viewHolder.commentLinear.setVisibility(View.GONE);
        } else {
        	viewHolder.commentLinear.setVisibility(View.VISIBLE);

        	if (item.getPlList().size() == 1) {
        		viewHolder.firstComment.setVisibility(View.VISIBLE);
        		viewHolder.secondComment.setVisibility(View.GONE); // 第二行内容
        		viewHolder.moreComment.setVisibility(View.GONE); // 查看更多

        		// A voice length of 0 marks a text comment. The sender's name and the content are
        		// HTML-escaped before being wrapped in font tags, so markup typed by users appears
        		// literally; String.valueOf turns a null name or content into the text "null".
        		if (item.getPlList().get(0).getContent_video_length() == 0) { // 没有语音时长则为纯文本
        			viewHolder.firstCommentText.setVisibility(View.VISIBLE);
        			viewHolder.firstCommentVoice.setVisibility(View.GONE);
        			String text0 = "<font color='#06cae1'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(0).getFromName())) + " : " +"</font>";
        			text0 += "<font color='#282828'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(0).getContent())) + "</font>";
        			viewHolder.firstCommentText.setText(Html.fromHtml(text0));
					
				} else if (item.getPlList().get(0).getContent_video_length() > 0) { // 有语音则为语音
					viewHolder.firstCommentText.setVisibility(View.GONE);
					viewHolder.firstCommentVoice.setVisibility(View.VISIBLE);
					viewHolder.firstCommentName.setText(item.getPlList().get(0).getFromName() + " : ");
					viewHolder.firstCommentVoiceTime.setText(item.getPlList().get(0).getContent_video_length() + "");
				}
        		
			} else {
				viewHolder.firstComment.setVisibility(View.VISIBLE);
        		viewHolder.secondComment.setVisibility(View.VISIBLE);
        		
        		// The "more" label appears only when there are three or more comments; with
        		// exactly two it is hidden.
        		if (item.getPlList().size() >= 3) {
        			viewHolder.moreComment.setVisibility(View.VISIBLE);
				} else if (item.getPlList().size() == 2) {
					viewHolder.moreComment.setVisibility(View.GONE);
				}
        		
        		if (item.getPlList().get(0).getContent_video_length() == 0) { // 没有语音时长则为纯文本
        			viewHolder.firstCommentText.setVisibility(View.VISIBLE);
        			viewHolder.firstCommentVoice.setVisibility(View.GONE);
        			
        			String text0 = "<font color='#06cae1'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(0).getFromName())) + " : " + "</font>";
        			text0 += "<font color='#282828'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(0).getContent())) + "</font>";
        			viewHolder.firstCommentText.setText(Html.fromHtml(text0));
					
				} else if (item.getPlList().get(0).getContent_video_length() > 0) { // 有语音则为语音
					viewHolder.firstCommentText.setVisibility(View.GONE);
					viewHolder.firstCommentVoice.setVisibility(View.VISIBLE);
					viewHolder.firstCommentName.setText(item.getPlList().get(0).getFromName() + " : ");
					viewHolder.firstCommentVoiceTime.setText(item.getPlList().get(0).getContent_video_length() + "秒");
				}

				// The second comment follows the same text-or-voice rule as the first, using index
				// 1.
				if (item.getPlList().get(1).getContent_video_length() == 0) { // 没有语音时长则为纯文本
					viewHolder.secondCommentText.setVisibility(View.VISIBLE);
					viewHolder.secondCommentVoice.setVisibility(View.GONE);
					String text1 = "<font color='#06cae1'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(1).getFromName())) + " : " + "</font>";
        			text1 += "<font color='#282828'>" + TextUtils.htmlEncode(String.valueOf(item.getPlList().get(1).getContent())) + "</font>";
					viewHolder.secondCommentText.setText(Html.fromHtml(text1));

				} else if (item.getPlList().get(1).getContent_video_length() > 0) { // 有语音则为语音
					viewHolder.secondCommentText.setVisibility(View.GONE);
					viewHolder.secondCommentVoice.setVisibility(View.VISIBLE);
					viewHolder.secondCommentName.setText(item.getPlList().get(1).getFromName() + " : ");
					viewHolder.secondCommentVoiceTime.setText(item.getPlList().get(1).getContent_video_length() + "秒");
				}
        	}
        }
        return view;
	}
	
	/**
	 * 显示分享弹框
	 * @param clickView
	 * @param bean
	 */
	private void showSharePopup(View clickView, final DynamicBean bean) {
		// Each call builds a new PopupWindow and stores it in the field, so the button handlers
		// dismiss the popup that is currently shown.
		View parentView = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);

		popupWindow = new PopupWindow(parentView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with focusable and outside-touchable lets a touch
		// outside the popup or the back key dismiss it.
		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.white));
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The buttons are bound before the popup is shown, so the share fields are ready before
		// any click.
		bindShareButtons(parentView, bean);

		popupWindow.showAtLocation(clickView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Dims the activity to half opacity while the popup is open; the dismiss listener restores
		// full opacity whichever way the popup closes.
		ShareUtils.setWindowAlpha(activity, 0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ShareUtils.setWindowAlpha(activity, 1f);
			}
		});
	}

	/**
	 * Fills shareImageUrl, shareTitle and shareBitmap from the post, then attaches three share
	 * buttons. Each button calls ShareUtils2, reports a share (type 2) and dismisses the popup.
	 */
	private void bindShareButtons(View parentView, final DynamicBean bean) {
		if (bean.getUrlList() != null && bean.getUrlList().size() > 0) {
    		// Only the first media entry is looked at: an image shares its own URL, a video shares
    		// its cover URL.
    		if (bean.getUrlList().get(0).getMy_dynamic_file_type() == 1) {
    			shareImageUrl = bean.getUrlList().get(0).getMy_dynamic_file_url();
			} else if (bean.getUrlList().get(0).getMy_dynamic_file_type() == 2) {
				shareImageUrl = bean.getUrlList().get(0).getMy_dynamic_file_cover();
			}
		}
		if (bean.getContent() != null && !CommonUtils.isEmpty(bean.getContent())) {
			shareTitle = bean.getContent();
		}
		// A post whose bitmap has not finished loading, or has not been drawn yet, has no entry in
		// the map, so shareBitmap is null.
		shareBitmap = bitmapCache.get(bean.getMyDynamicId());
		// Timeline share: isTimeline is true and the page path carries the post id as myDynamicId.
		parentView.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() { // 分享到朋友圈

	        @Override
	        public void onClick(View v) {
	        	String oldId = bean.getMyDynamicId() + "";
				Integer news = 7;
				boolean isTimeline = true;
				String oldpath = "?myDynamicId=" + bean.getMyDynamicId();
				String title = shareTitle;
				String msg = shareContent;
				Bitmap bit = shareBitmap;
				ShareUtils2.shareWebpageToWechat(context, oldId, news, isTimeline, oldpath, title, msg, bit);
				reportAttribute(2, bean);
				popupWindow.dismiss();
	        }
	    });
	    
	    // Friend share: isTimeline is false and the page path carries the post id as newsId.
	    parentView.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() { // 分享给朋友
	        @Override
	        public void onClick(View v) {
				String oldId = bean.getMyDynamicId() + "";
				Integer news = 7;
				boolean isTimeline = false;
				String oldpath = "?newsId=" + bean.getMyDynamicId();
				String title = shareTitle;
				String msg = shareContent;
				Bitmap bit = shareBitmap;
				ShareUtils2.shareWebpageToWechat(context, oldId, news, isTimeline, oldpath, title, msg, bit);
				popupWindow.dismiss();
				reportAttribute(2, bean);
	        }
	    });

	    // QQ share uses the Tencent instance from AppConfig and passes the image URL instead of a
	    // bitmap.
	    parentView.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() { // 分享给QQ好友
	        @Override
	        public void onClick(View v) {
	        	Tencent key =  AppConfig.tencentApi;
				String oldId = bean.getMyDynamicId() + "";
				Integer news = 7;
				String oldpath = "?newsId=" + bean.getMyDynamicId();
				String title = shareTitle;
				String msg = shareContent;
				ShareUtils2.shareLinkToQq(context, key, oldId, news, oldpath, title, msg, shareImageUrl);
				reportAttribute(2, bean);
				popupWindow.dismiss();
	        }
	    });
	}
	
	/**
	 * 上报分享或点赞（点赞成功后刷新该行）
	 * @param AttributeType
	 * @param bean
	 */
	private void reportAttribute(final int AttributeType, final DynamicBean bean) {
		// Builds the request from the post id, the current user id, the attribute type and the
		// post owner's id. Callers pass 1 for a like and 2 for a share. loginUser is dereferenced
		// without a null check, so callers must check the login first.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("myDynamicId", bean.getMyDynamicId());
			jsonObject.put("userId", myapplication.loginUser.getUser_id());
			jsonObject.put("myDynamicAttributeType", AttributeType);
			jsonObject.put("receiveUserId", bean.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The JSON is encoded through RequestEncoder. The request runs on the io scheduler and the
		// subscriber runs on the main thread, which allows notifyDataSetChanged to be called in
		// onSuccess.
		ApiClient.getApiServiceWithoutInit().addDynamicAttribute(RequestEncoder.encode(jsonObject.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseBean<Object>>() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(BaseBean<Object> objectBaseBean) {
						// A like counts as successful only when the serialized response has no
						// "returnMsg" field; it then marks the post as liked, adds one to the
						// count and redraws. Shares never change the UI here.
						if (AttributeType == 1 && !CommonUtils.toJsonString(objectBaseBean).contains("returnMsg")) {
							bean.setIsDz(1);
							bean.setDzNumber(bean.getDzNumber() + 1);
							notifyDataSetChanged();
						}
					}

					// Failures are ignored, so the like icon and count stay as they were.
					@Override
					public void onFailure(Throwable e) {}
				});

	}

	/** 取消点赞 */
	private void removeLike(final DynamicBean bean) {
		// Same request shape as a like but without receiveUserId, sent to the delete endpoint with
		// attribute type 1.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("myDynamicId", bean.getMyDynamicId());
			jsonObject.put("userId", myapplication.loginUser.getUser_id());
			jsonObject.put("myDynamicAttributeType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.getApiServiceWithoutInit().deleteDynamicAttribute(RequestEncoder.encode(jsonObject.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseBean<Object>>() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(BaseBean<Object> objectBaseBean) {
						// On success without "returnMsg", the post is marked not liked (2), the
						// count is lowered by one and the list redraws.
						if (!CommonUtils.toJsonString(objectBaseBean).contains("returnMsg")) {
							bean.setIsDz(2);
							bean.setDzNumber(bean.getDzNumber() - 1);
							notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable e) {}
				});
	}
	
	/**
	 * Cache of row views. Fields are set only in the getView branches that look them up: image1
	 * for image layouts, image2 and image3 for multi-image layouts, contentLayout for video and
	 * text layouts, and allText for the text layout; the rest stay null.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView titleTv;
		TextView seeCount;
		TextView commentCount;
		TextView shareCount;
		CircleAllImageView headImg;
		LinearLayout contentLayout;
		TextView positionTv;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView dianzanImage;
		LinearLayout commentLinear;
		FrameLayout firstComment;
		TextView firstCommentText;
		LinearLayout firstCommentVoice;
		TextView firstCommentName;
		TextView firstCommentVoiceTime;
		FrameLayout secondComment;
		TextView secondCommentText;
		LinearLayout secondCommentVoice;
		TextView secondCommentName;
		TextView secondCommentVoiceTime;
		TextView moreComment;
		LinearLayout bottomLinear;
		TextView allText;
		LinearLayout locationLinear;
		LinearLayout shareLinear;
	}

}
