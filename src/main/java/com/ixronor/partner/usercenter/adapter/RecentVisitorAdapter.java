/*
 * Fills a list of recent visitors with one recycled row per visitor. Each row shows an avatar, a
 * name, the relative visit time, and a summary line of city, sex and birth year. setVisitors
 * replaces the backing list and redraws. Tapping the avatar or the name opens the logged-in user's
 * own space when the visitor is that user, and otherwise the visitor's space.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.usercenter.bean.RecentVisitorListBean;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;

public class RecentVisitorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, because getCount and getView read it directly.
	 */
	private ArrayList<RecentVisitorListBean.RecentList> visitors;

	public RecentVisitorAdapter(Context context, ArrayList<RecentVisitorListBean.RecentList> visitors) {
		this.context = context;
		this.visitors = visitors;
	}
	
	/**
	 * 刷新数据
	 * @param visitors
	 */
	public void setVisitors(ArrayList<RecentVisitorListBean.RecentList> visitors) {
		this.visitors = visitors;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visitors.size();
	}

	@Override
	public Object getItem(int position) {
		return visitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecentVisitorListBean.RecentList recent = visitors.get(position);
		// This adapter reuses convertView. Every image, text and listener below is therefore set
		// on each call, replacing what the row showed for its previous visitor.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recentlyvisitor, null);
			RecentVisitorViewHolder holder = new RecentVisitorViewHolder();
			holder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.contentText = (TextView) convertView.findViewById(R.id.content); 
			convertView.setTag(holder);
		}
		RecentVisitorViewHolder holder = (RecentVisitorViewHolder) convertView.getTag();
		Glide.with(context).load(recent.getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImage);
		
		//头像点击
		
		holder.headImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Compares the visitor id with the logged-in user id at tap time. The user's own
                // id opens MySpaceActivity; any other opens UserSpaceActivity with the id under
                // "userid".
                if (recent.getVisit_user_id()==myapplication.loginUser.getUser_id()) {
                	context.startActivity(new Intent(context, MySpaceActivity.class));
				}else {
					Intent intent=new Intent(context, UserSpaceActivity.class);
					intent.putExtra("userid", recent.getVisit_user_id());
					context.startActivity(intent);
				}
			}
		});
		
		//姓名点击
		holder.nameText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name uses the same navigation as the avatar, and it also captures the
				// current visitor.
				if (recent.getVisit_user_id()==myapplication.loginUser.getUser_id()) {
					context.startActivity(new Intent(context, MySpaceActivity.class));
				}else {
					Intent intent=new Intent(context, UserSpaceActivity.class);
					intent.putExtra("userid", recent.getVisit_user_id());
					context.startActivity(intent);
				}	
			}
		});
		holder.nameText.setText(recent.getUser_name());
		
		String time;
	    time=DateUtils.formatRelativeTime(recent.getEstablish_time());
		holder.timeText.setText(time);
		
		// Joins the non-empty parts with a middle dot, adding the dot only when some text comes
		// before it. The birth year is the text before the first "-" of the birthday. For example,
		// city "Hangzhou", an empty sex and birthday "1995-03-12" give "Hangzhou·1995年生", while
		// all three empty give an empty line.
		String bottomContent = "";
		if (!CommonUtils.isEmpty(recent.getCity())) {
			bottomContent += recent.getCity();
		}
		if (!CommonUtils.isEmpty(recent.getUser_sex())) {
			if (CommonUtils.isEmpty(bottomContent)) {
				bottomContent += recent.getUser_sex();
			}else {
				bottomContent += "·"+recent.getUser_sex();
			}
		}
		if (!CommonUtils.isEmpty(recent.getMy_birthday())) {
			if (CommonUtils.isEmpty(bottomContent)) {
				bottomContent+=recent.getMy_birthday().split("-")[0]+"年生";
			}else {
				bottomContent += "·"+recent.getMy_birthday().split("-")[0]+"年生";
			}
		}
		holder.contentText.setText(bottomContent);
		return convertView;
	}

	class RecentVisitorViewHolder {
		CircleAllImageView headImage;
		TextView nameText;
		TextView timeText;
		TextView contentText;
	}

}
