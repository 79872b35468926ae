/*
 * Adapter for news rows that picks one of three layouts per item: image, video or text only. Glide
 * loads each row's image asynchronously into bitmapCache, keyed by news id, and the WeChat share
 * later uses that bitmap as its thumbnail. The share icon opens a bottom popup that dims the
 * window. Its buttons send the news link to WeChat or QQ and close the popup. A video row's player
 * click records the row in selectedPosition for the host to read.
 */
package com.ixronor.partner.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.TimeUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.bean.VideoNews.News;
import com.ixronor.partner.view.CircleTopImageView;
import com.ixronor.partner.view.MyVideoPlayerNocircle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：视频新闻列表页面适配器
 *
 */
public class VideoNewsAdapter extends BaseAdapter {

	/**
	 * The list is held by reference. setNewsList only swaps it, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private List<News> newsList;
	private Context context;
	/**
	 * Holds only the latest popup, which the share buttons dismiss.
	 */
	private PopupWindow sharePopup;
	/**
	 * Maps news id to the loaded bitmap. Text rows store null, and a share made before Glide
	 * finishes finds no entry, so in both cases the thumbnail passed is null.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	// 选中的listitem position
	private int selectedPosition = -1;
	/**
	 * Overwritten by each bindShareListeners call and read when a button is clicked.
	 */
	String shareDescription;

	public VideoNewsAdapter(List<News> newsList, Context context) {
		super();
		this.newsList = newsList;
		this.context = context;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Returns the live map itself, which later loads keep filling.
	 */
	public Map<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final News news = newsList.get(position);
		// A null fragment URL list gives the text layout. For media, plate "2" with first fragment
		// type "1" gives the image layout, and everything else gives video. For example, plate "2"
		// with types ["2"] is video.
		if (news.getFragmentUrl() != null) {
			if (news.getNews_plate().equals("2") && news.getFragmentTypeList() != null && news.getFragmentTypeList().size() > 0
					&& news.getFragmentTypeList().get(0).equals("1")) {
				// Discarding the recycled view forces a fresh inflate, so a row never gets a view
				// built for one of the other layouts.
				convertView = null;
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(context, R.layout.item_health_photonews, null);
					holder.title = (TextView) convertView.findViewById(R.id.title_tv);
					holder.name = (TextView) convertView.findViewById(R.id.name_tv);
					holder.time = (TextView) convertView.findViewById(R.id.time_tv);
					holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
					holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
					holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
					holder.shareImg = (ImageView) convertView.findViewById(R.id.share_img);
					holder.circleImage = (CircleTopImageView) convertView.findViewById(R.id.circle_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The callback captures this row's holder and fills both the cache and the image
				// when the bitmap arrives.
				Glide.with(context).load(news.getFragmentUrl().get(0).getFragment_url()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						bitmapCache.put(news.getNews_id(), bitmap);
						holder.circleImage.setImageBitmap(bitmap);
					}
				});
				holder.title.setText(news.getNews_title());
				holder.name.setText(news.getUser_name());
				holder.time.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
				holder.seeCount.setText(news.getSeeCount());
				holder.commentCount.setText(news.getCommentCount());
				holder.shareCount.setText(news.getShareCount());
				// The row view is kept as the anchor for the share popup.
				final View rowView = convertView;
				holder.shareImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// QQ shares get the first fragment's cover URL, while WeChat shares read
						// the cached bitmap.
						showSharePopup(rowView, news, news.getFragmentUrl().get(0).getFileCover());
					}
				});
			} else {
				convertView = null;
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(context, R.layout.item_health_videonews, null);
					holder.title = (TextView) convertView.findViewById(R.id.title_tv);
					holder.name = (TextView) convertView.findViewById(R.id.name_tv);
					holder.time = (TextView) convertView.findViewById(R.id.time_tv);
					holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
					holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
					holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
					holder.shareImg = (ImageView) convertView.findViewById(R.id.share_img);
					holder.videoPlayer = (MyVideoPlayerNocircle) convertView.findViewById(R.id.jc_video);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(news.getNews_title());
				holder.videoPlayer.setUp(news.getFragmentUrl().get(0).getFragment_url(), 1, "");
				// The first fragment's video length is formatted for the duration label.
				holder.videoPlayer.durationText.setText(TimeUtils.formatSeconds(news.getFragmentUrl().get(0).getVideo_length()));
				holder.videoPlayer.newsId = news.getNews_id();
				// Video rows cache and show the cover image, not a frame of the video.
				Glide.with(context).load(news.getFragmentUrl().get(0).getFileCover()).asBitmap().centerCrop()
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						bitmapCache.put(news.getNews_id(), bitmap);
						holder.videoPlayer.thumbImage.setImageBitmap(bitmap);
					}
				});
				holder.videoPlayer.setItemclick(new MyVideoPlayerNocircle.ItemClickListener() {

					@Override
					public void onItemClick() {
						// Records which row's player was clicked, using the final position
						// captured for this row.
						VideoNewsAdapter.this.selectedPosition = position;
					}
				});
				holder.name.setText(news.getUser_name());
				holder.time.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
				holder.seeCount.setText(news.getSeeCount());
				holder.commentCount.setText(news.getCommentCount());
				holder.shareCount.setText(news.getShareCount());
				final View rowView = convertView;
				holder.shareImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSharePopup(rowView, news, news.getFragmentUrl().get(0).getFileCover());
					}
				});
			}
		} else {
			convertView = null;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_nophotonews, null);
				holder.title = (TextView) convertView.findViewById(R.id.title_tv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.time = (TextView) convertView.findViewById(R.id.time_tv);
				holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
				holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
				holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
				holder.shareImg = (ImageView) convertView.findViewById(R.id.share_img);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Storing null here makes WeChat shares of text rows send no thumbnail.
			bitmapCache.put(news.getNews_id(), null);
			holder.title.setText(news.getNews_title());
			holder.name.setText(news.getUser_name());
			holder.time.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
			// Content is set only when a description exists. Otherwise the freshly inflated
			// layout's default text stays.
			if (news.getFragmentTextDescribeList() != null && news.getFragmentTextDescribeList().size() > 0) {
				holder.content.setText(news.getFragmentTextDescribeList().get(0));
			}
			holder.seeCount.setText(news.getSeeCount());
			holder.commentCount.setText(news.getCommentCount());
			holder.shareCount.setText(news.getShareCount());
			final View rowView = convertView;
			holder.shareImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Text rows have no cover, so QQ gets a null image URL.
					showSharePopup(rowView, news, null);
				}
			});
		}
		return convertView;
	}

	/**
	 * 点击分享显示分享
	 */
	private void showSharePopup(final View convertView, final News news, String coverUrl) {
		View popuview = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);
		// A new popup is built on every share click and replaces the field.
		sharePopup = new PopupWindow(popuview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.white));
		sharePopup.setBackgroundDrawable(cd);
		// Being focusable and outside-touchable with a background lets a tap outside, or the back
		// key, dismiss the popup.
		sharePopup.setFocusable(true);
		sharePopup.setOutsideTouchable(true);
		bindShareListeners(popuview, news, coverUrl);
		// The context must be an Activity, because this cast is used to dim and later restore the
		// window.
		ShareUtils.setWindowAlpha((Activity) context, 0.5f);
		sharePopup.showAtLocation(convertView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The listener resets alpha to 1 on every dismissal, whether from a share button or a tap
		// outside.
		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ShareUtils.setWindowAlpha((Activity) context, 1f);
			}
		});

	}

	/**
	 * 绑定分享事件
	 */
	private void bindShareListeners(View layout, final News news, final String coverUrl) {
		// The share text is the first text fragment, or "" when there is none.
		if (news.getFragmentTextDescribeList() != null && news.getFragmentTextDescribeList().size() > 0) {
			shareDescription = news.getFragmentTextDescribeList().get(0);
		} else {
			shareDescription = "";
		}
		layout.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
				// The two WeChat buttons differ only in the boolean argument. Both link with a
				// "?newsId=" query and use the cached bitmap.
				ShareUtils2.shareWebpageToWechat(context, news.getNews_id(), 3, true, "?newsId=" + news.getNews_id(), news.getNews_title(),
						shareDescription, bitmapCache.get(news.getNews_id()));
			}
		});
		// 点击微信分享
		layout.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
				ShareUtils2.shareWebpageToWechat(context, news.getNews_id(), 3, false, "?newsId=" + news.getNews_id(), news.getNews_title(),
						shareDescription, bitmapCache.get(news.getNews_id()));
			}
		});
		// 点击qq分享
		layout.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
				// QQ takes the app's Tencent key and a cover URL instead of a bitmap.
				ShareUtils2.shareLinkToQq(context, AppConfig.tencentApi, news.getNews_id(), 3, "?newsId=" + news.getNews_id(), news.getNews_title(),
						shareDescription, coverUrl);
			}
		});
	}

	/**
	 * Holds the views of all three layouts. Each layout fills only its own fields, and the rest
	 * stay null.
	 */
	class ViewHolder {
		TextView title;
		TextView name;
		TextView time;
		TextView seeCount;
		TextView commentCount;
		TextView shareCount;
		ImageView shareImg;
		TextView content;
		MyVideoPlayerNocircle videoPlayer;
		CircleTopImageView circleImage;
	}
}
