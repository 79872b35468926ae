/*
 * Feeds a ViewPager with one post card per DynamicBean, showing author, relative time, text, first
 * image or video cover, counts, location and like state. Views are inflated once in the
 * constructor and reused by position, so the list must keep its size. Both taps check
 * myapplication.loginUser first and show a login dialog when it is null. Otherwise the avatar
 * opens the viewer's own space or another user's, and the card opens DynamicDetailActivity.
 */
package com.ixronor.partner.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;

public class DynamicPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Replaced by the caller's list in the constructor; viewCache index i belongs to list entry i.
	 */
	private ArrayList<DynamicBean> dynamicList = new ArrayList<DynamicBean>();
	private ArrayList<View> viewCache = new ArrayList<View>();

	public DynamicPagerAdapter(Context context, ArrayList<DynamicBean> dynamicList) {
		this.context = context;
		this.dynamicList = dynamicList;
		inflateItemViews();
	}

	private void inflateItemViews() {
		for (int i = 0; i < dynamicList.size(); i++) {
			View view = View.inflate(context, R.layout.item_mainviewpager_dynamic, null);
			viewCache.add(view);
		}
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it is kept so instantiateItem can add it again.
		container.removeView(viewCache.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = viewCache.get(position);
		// A fresh holder is built on every call; it only groups the view lookups for this binding.
		DynamicItemHolder holder = new DynamicItemHolder();
		final DynamicBean bean = dynamicList.get(position);
		holder.nameText = (TextView) view.findViewById(R.id.name_tv);
		holder.timeText = (TextView) view.findViewById(R.id.time_tv);
		holder.titleText = (TextView) view.findViewById(R.id.title_tv);
		holder.contentImage = (ImageView) view.findViewById(R.id.image1);
		holder.seeCountText = (TextView) view.findViewById(R.id.seecount);
		holder.commentCountText = (TextView) view.findViewById(R.id.commentcount);
		holder.shareCountText = (TextView) view.findViewById(R.id.sharecount);
		holder.videoStartImage = (ImageView) view.findViewById(R.id.video_start);
		holder.videoTimeText = (TextView) view.findViewById(R.id.video_time);
		holder.headImage = (CircleAllImageView) view.findViewById(R.id.head_img);
		holder.positionText = (TextView) view.findViewById(R.id.position);
		holder.likeImage = (ImageView) view.findViewById(R.id.dianzan_image);
		holder.positionImage=(ImageView) view.findViewById(R.id.position_img);

		holder.nameText.setText(bean.getUserName());
		holder.timeText.setText(DateUtils.formatRelativeTime(bean.getEstablishDate()).toString());

		// GONE removes the title's space entirely when the post has no text.
		if (CommonUtils.isEmpty(bean.getContent())) {
			holder.titleText.setVisibility(View.GONE);
		} else {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(bean.getContent());
		}

		// Only the first attachment is shown. A type other than 1 or 2, or an empty list, leaves
		// the image and the play icon untouched.
		if (bean.getUrlList() != null && bean.getUrlList().size() > 0) {
			if (bean.getUrlList().get(0).getMy_dynamic_file_type() == 1) {// type为1是图片url
				holder.videoStartImage.setVisibility(View.GONE);
				Glide.with(context).load(bean.getUrlList().get(0).getMy_dynamic_file_url()).asBitmap().centerCrop().into(holder.contentImage);
			} else if (bean.getUrlList().get(0).getMy_dynamic_file_type() == 2) {// type为2是视频url
				holder.videoStartImage.setVisibility(View.VISIBLE);
				Glide.with(context).load(bean.getUrlList().get(0).getMy_dynamic_file_cover()).asBitmap().centerCrop().into(holder.contentImage);
			}
		}
		// Appending "" turns each count into text; a bare int passed to setText would be taken as
		// a string resource id.
		holder.seeCountText.setText(bean.getDzNumber() + "");
		holder.commentCountText.setText(bean.getPlNumber() + "");
		holder.shareCountText.setText(bean.getFxNumber() + "");

		// Joins send position and details with no separator, skipping nulls: "A" and "B" give
		// "AB". Two nulls give "", which hides the pin icon; INVISIBLE keeps the icon's space in
		// the layout.
		String positionDesc = "";
		if (bean.getSendPosition() != null) {
			positionDesc = positionDesc + bean.getSendPosition();
		}
		if (bean.getPositionDetails() != null) {
			positionDesc = positionDesc + bean.getPositionDetails();
		}
		if (CommonUtils.isEmpty(positionDesc)) {
			holder.positionImage.setVisibility(View.INVISIBLE);
		} else {
			holder.positionImage.setVisibility(View.VISIBLE);
		}
		// A value other than 1 or 2 leaves the heart image as the layout set it.
		if (bean.getIsDz() == 1) {// 1 已赞，2 未赞
			holder.likeImage.setImageResource(R.drawable.gooddynamic_press);
		} else if (bean.getIsDz() == 2) {
			holder.likeImage.setImageResource(R.drawable.gooddynamic);
		}

		holder.positionText.setText(positionDesc);
		Glide.with(context).load(bean.getUserHeadPortrait()).asBitmap().centerCrop().into(holder.headImage);

		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a signed-in user, the dialog is shown instead of any page.
				if (myapplication.loginUser == null) {
					ShareUtils.showLoginDialog(context);
				} else {
					// Own posts open MySpaceActivity with no extra; other posts pass the author's
					// id as "userid".
					if (bean.getUserId() == myapplication.loginUser.getUser_id()) {
						context.startActivity(new Intent(context, MySpaceActivity.class));
					} else {
						Intent intent = new Intent(context, UserSpaceActivity.class);
						intent.putExtra("userid", bean.getUserId());
						context.startActivity(intent);
					}
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (myapplication.loginUser == null) {
					ShareUtils.showLoginDialog(context);
				} else {
					Intent intent = new Intent(context, DynamicDetailActivity.class);
					// The id is sent as a string under "dynamicid".
					intent.putExtra("dynamicid", bean.getMyDynamicId()+"");
					context.startActivity(intent);
				}
			}
		});
		// Pairs with destroyItem, which detaches the view again.
		container.addView(view);
		return view;
	}

	class DynamicItemHolder {
		TextView nameText;
		TextView timeText;
		TextView titleText;
		ImageView contentImage;
		ImageView likeImage;
		ImageView positionImage;
		TextView seeCountText;
		TextView commentCountText;
		TextView shareCountText;
		ImageView videoStartImage;
		TextView videoTimeText;
		CircleAllImageView headImage;
		TextView positionText;
	}
}
