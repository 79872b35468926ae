/*
 * Feeds a ListView with feed posts and picks one of four row layouts for each post. The choice
 * depends on how many files are attached and on the type of the first one: one photo, one video,
 * several photos, or text only. getView inflates a new row on every call, fills a
 * DynamicViewHolder for that layout and loads any media with Glide. It then binds the fields all
 * layouts share: name, relative time, text, counts, location, avatar and like state. setDynamics
 * swaps the backing list and redraws, and taps on a video or an avatar start other activities.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Backing list of posts. It must be non-null, because getCount and getView call size and get
	 * on it directly, and setDynamics replaces it rather than merging into it.
	 */
	private ArrayList<DynamicBean> dynamics;
	/**
	 * Display width in pixels, read once at construction. It is used only to cap the width of a
	 * video cover, so a later rotation is not reflected.
	 */
	private int screenWidth;
	
	public DynamicListAdapter(FragmentActivity context, ArrayList<DynamicBean> dynamics) {
		this.context = context;
		this.dynamics = dynamics;
		
		// The FragmentActivity parameter supplies getWindowManager, which gives access to the
		// default display's metrics.
		WindowManager wm = context.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}
	
	/**
	 * 刷新动态数据
	 * @param dynamics
	 */
	public void setDynamics(ArrayList<DynamicBean> dynamics) {
		// Stores the new list reference and calls notifyDataSetChanged, so the ListView calls
		// getCount and getView again against it.
		this.dynamics = dynamics;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a post when setDynamics reorders or
		// replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item inflates its own layout; views are not recycled
		convertView = null;
		final DynamicBean bean = dynamics.get(position);
		
		
		// The layout is chosen from the number of attached files and the type code of the first
		// one. Null or empty means text only; one file of type 1 means a single photo and one of
		// type 2 a video. Two files use the three-photo layout, and three or more use the same
		// layout.
		final ArrayList<DynamicBean.UrlList> urls = bean.getUrlList();
		
		if (urls != null && urls.size() > 0) {
			if (urls.size() == 1) {
				if (urls.get(0).getMy_dynamic_file_type() == 1) {
					// This check is always true here, since convertView was set to null above, so
					// each branch builds a new holder on every call.
					if (convertView == null) {
						convertView = View.inflate(context, R.layout.item_dynamiclist_onephoto_circle, null);
						DynamicViewHolder holder = new DynamicViewHolder();
						holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
						holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
						holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
						holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
						holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
						holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
						holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
						holder.positionText = (TextView) convertView.findViewById(R.id.position);
						holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
						holder.likeImage=(ImageView) convertView.findViewById(R.id.dianzan_image);
						holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.location_linear);
						convertView.setTag(holder);
					}
					DynamicViewHolder holder = (DynamicViewHolder) convertView.getTag();
					// The single photo is loaded from the file URL itself and center-cropped into
					// image1.
					Glide.with(context).load(urls.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
							.into(holder.image1);
				} else if (urls.get(0).getMy_dynamic_file_type() == 2) {
					if (convertView == null) {
						convertView = View.inflate(context, R.layout.item_dynamiclist_video_circle, null);
						DynamicViewHolder holder = new DynamicViewHolder();
						holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
						holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
						holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
						holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
						holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
						holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
						holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
						holder.positionText = (TextView) convertView.findViewById(R.id.position);
						holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
						holder.likeImage=(ImageView) convertView.findViewById(R.id.dianzan_image);
						holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.location_linear);
						convertView.setTag(holder);
					}
					DynamicViewHolder holder = (DynamicViewHolder) convertView.getTag();
					// Removes any children of contentLayout so that the row holds exactly one
					// video frame.
					holder.contentLayout.removeAllViews();
					// Kept as final locals so the click listener below can pass them to
					// PlayVideoActivity.
					final int wide=urls.get(0).getMy_dynamic_file_wide();
					final int high=urls.get(0).getMy_dynamic_file_high();
					//计算适合的宽高
					int screenwidth=screenWidth-AppContextUtils.dpToPx(30);	
					int height=AppContextUtils.dpToPx(250);
					double w=1.0*wide/high;
					int width=(int) (w*height);
					if (width>screenwidth) {
						width=screenwidth;
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					FrameLayout frameLayout = new FrameLayout(context);
					frameLayout.setLayoutParams(layoutParams);
					
					// The cover fills the whole frame and is center-cropped by both the view and
					// Glide. It is loaded from the cover URL, not from the video URL.
					LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ImageView view = new ImageView(context);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setLayoutParams(params);
					Glide.with(context).load(urls.get(0).getMy_dynamic_file_cover()).asBitmap().centerCrop()
					.into(view);
					frameLayout.addView(view);
					
					
					// Centers a 45dp play icon on the frame through its left and top margins. With
					// width 990px and a 135px icon at density 3, the left margin is (990 - 135) /
					// 2 = 427.
					LayoutParams params2 = new LayoutParams(AppContextUtils.dpToPx(45),AppContextUtils.dpToPx(45));
					params2.setMargins((width-AppContextUtils.dpToPx(45))/2, (height-AppContextUtils.dpToPx(45))/2, 0, 0);
					ImageView playicon=new ImageView(context);
					playicon.setLayoutParams(params2);
					playicon.setImageResource(R.drawable.videoplay_click);
					frameLayout.addView(playicon);
					// The whole frame, not just the icon, opens the player. It passes the video
					// URL and the original wide and high values as the extras "path", "videowidth"
					// and "videoheight".
					frameLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,PlayVideoActivity.class);
							intent.putExtra("path", urls.get(0).getMy_dynamic_file_url());
							intent.putExtra("videoheight", high);
							intent.putExtra("videowidth", wide);
							context.startActivity(intent);
						}
					});
					holder.contentLayout.addView(frameLayout);

				}
			} else if (urls.size() == 2) {
				if (convertView == null) {
					// Two files reuse the three-photo layout, and only image1 and image2 are
					// loaded into it.
					convertView = View.inflate(context, R.layout.item_dynamiclist_threephoto_circle, null);
					DynamicViewHolder holder = new DynamicViewHolder();
					holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
					holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
					holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
					holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
					holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
					holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
					holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
					holder.positionText = (TextView) convertView.findViewById(R.id.position);
					holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
					holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
					holder.likeImage=(ImageView) convertView.findViewById(R.id.dianzan_image);
					holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.location_linear);
					convertView.setTag(holder);
				}
				DynamicViewHolder holder = (DynamicViewHolder) convertView.getTag();
				Glide.with(context).load(urls.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(holder.image1);
				Glide.with(context).load(urls.get(1).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(holder.image2);
			} else if (urls.size()>=3) {
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.item_dynamiclist_threephoto_circle, null);
					DynamicViewHolder holder = new DynamicViewHolder();
					holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
					holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
					holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
					holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
					holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
					holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
					holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
					holder.positionText = (TextView) convertView.findViewById(R.id.position);
					holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
					holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
					holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
					holder.likeImage=(ImageView) convertView.findViewById(R.id.dianzan_image);
					holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.location_linear);
					convertView.setTag(holder);
				}
				DynamicViewHolder holder = (DynamicViewHolder) convertView.getTag();
				// Only the first three URLs are shown, and any further files do not appear in the
				// row.
				Glide.with(context).load(urls.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(holder.image1);
				Glide.with(context).load(urls.get(1).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(holder.image2);
				Glide.with(context).load(urls.get(2).getMy_dynamic_file_url()).asBitmap().centerCrop()
						.into(holder.image3);
			}
		}
		{
			// This block runs for every post, but it inflates the text-only layout only when no
			// branch above produced a view. That happens when there are no files, or a single file
			// whose type is neither 1 nor 2. This layout provides contentLayout and has no image
			// slots.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_dynamiclist_text_circle, null);
				DynamicViewHolder holder = new DynamicViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
				holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
				holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
				holder.seeCount = (TextView) convertView.findViewById(R.id.seecount);
				holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);
				holder.shareCount = (TextView) convertView.findViewById(R.id.sharecount);
				holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
				holder.positionText = (TextView) convertView.findViewById(R.id.position);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
				holder.likeImage=(ImageView) convertView.findViewById(R.id.dianzan_image);
				holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.location_linear);
				convertView.setTag(holder);
			}
		}
		// From here every layout is bound the same way. Each one must therefore provide the name,
		// time, title, count, avatar, position, like and location ids; otherwise a holder field
		// stays null and the calls below throw.
		final DynamicViewHolder holder = (DynamicViewHolder) convertView.getTag();
		
		holder.nameText.setText(bean.getUserName());
		// The creation date is rendered relative to now by DateUtils.
		holder.timeText.setText(DateUtils.formatRelativeTime(bean.getEstablishDate()).toString());
		if (!CommonUtils.isEmpty(bean.getContent())) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(bean.getContent());
		}else {
			holder.titleText.setVisibility(View.GONE);
		}
		
		// The empty-string prefix turns each count into a String. Passing an int would pick
		// TextView.setText(int), which treats the value as a string resource id.
		holder.seeCount.setText(""+bean.getDzNumber());
		holder.commentCount.setText(""+bean.getPlNumber());
		holder.shareCount.setText(""+bean.getFxNumber());
		
		//地址
		String positionString="";
		// The send position and the detail text are joined with no separator, and null parts are
		// skipped. If the result is empty, the location row becomes INVISIBLE, which keeps its
		// space, rather than GONE.
		if (bean.getSendPosition()!=null) {
			positionString+=bean.getSendPosition();
		}
		if (bean.getPositionDetails()!=null) {
			positionString+=bean.getPositionDetails();
		}
		if (CommonUtils.isEmpty(positionString)) {
			holder.locationLayout.setVisibility(View.INVISIBLE);
		}else {
			holder.locationLayout.setVisibility(View.VISIBLE);
			holder.positionText.setText(positionString);
		}
		Glide.with(context).load(bean.getUserHeadPortrait()).asBitmap().centerCrop()
				.into(holder.headImage);
		
		//头像
		holder.headImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the post author with the logged-in user at tap time, so
				// myapplication.loginUser must be set by then. The user's own profile opens
				// MySpaceActivity with no extras; any other opens UserSpaceActivity with the
				// author id under "userid".
				if (bean.getUserId()==myapplication.loginUser.getUser_id()) {
					
					context.startActivity(new Intent(context, MySpaceActivity.class));
				}else {
					Intent intent=new Intent(context, UserSpaceActivity.class);
					intent.putExtra("userid", bean.getUserId());
					context.startActivity(intent);
				}
				
			}
		});
		
		// An isDz value of 1 shows the pressed like drawable, and any other value shows the normal
		// one.
		if (bean.getIsDz()==1) {
			//点过赞
			holder.likeImage.setImageResource(R.drawable.gooddynamic_press);
		}else {
			holder.likeImage.setImageResource(R.drawable.gooddynamic);
		}
		
		//赞
		holder.likeImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bean.getIsDz()==1) {
                    //点过赞
					
				}
				
			}
		});

		return convertView;
	}
	
	/**
	 * Holds the views of one row, and which fields are filled depends on the layout. image1 is
	 * filled in every photo layout, image2 in the two-file and three-or-more cases, and image3
	 * only for three or more. contentLayout is filled only in the video and text-only layouts, and
	 * the remaining fields are filled for every layout.
	 */
	class DynamicViewHolder {
		TextView nameText;
		TextView timeText;
		TextView titleText;
		TextView seeCount;           //浏览
		TextView commentCount;       //评论
		TextView shareCount;         //分享
		CircleAllImageView headImage;
		LinearLayout contentLayout;  
		TextView positionText;       //地址
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView likeImage;
		LinearLayout locationLayout;
	}

}
