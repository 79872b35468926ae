/*
 * ListView adapter for dynamic message rows, reusing inflated rows through a view holder kept in
 * the view tag. For each row it binds avatar, name, relative time and content, then wires three
 * click targets. Avatar and name both open either the user's own space or the poster's space, and
 * the detail link opens the dynamic's detail screen. Messages of type 4 get the commenter's name
 * in color in front of the content, through HTML.
 */
package com.ixronor.partner.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.notice.bean.DynamicMessageBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;

public class DynamicMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Same list reference the activity appends to; counts and rows are read from it on each call.
     */
    private ArrayList<DynamicMessageBean.DynamicMessage> messages;


    public DynamicMessageAdapter(Context context, ArrayList<DynamicMessageBean.DynamicMessage> pushMessages) {
        this.context = context;
        this.messages = pushMessages;
    }

    /**
     * Replaces the reference and redraws; passing the list already held just forces a redraw.
     */
    public void updateData(ArrayList<DynamicMessageBean.DynamicMessage> pushMessages) {
        this.messages = pushMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DynamicMessageBean.DynamicMessage message = messages.get(position);
        // Rows are inflated and their holder built only when there is no recycled view; recycled
        // rows reuse the holder in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dynamic_message, null);
            DynamicMessageViewHolder viewHolder = new DynamicMessageViewHolder();
            viewHolder.headImage = (CircleAllImageView) convertView.findViewById(R.id.head_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.detail_tv);
            convertView.setTag(viewHolder);
        }

        final DynamicMessageViewHolder holder = (DynamicMessageViewHolder) convertView.getTag();
        // Glide loads the avatar as a center-cropped bitmap into the holder's image, replacing the
        // load a recycled row had before.
        Glide.with(context).load(message.getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImage);
        holder.nameText.setText(message.getUser_name());
        // Listeners are set again on every bind so they capture this row's message and not one
        // from a recycled row.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the poster is the logged-in user, their own space opens with no extras;
                // otherwise UserSpaceActivity opens with the poster's id as "userid".
                if (message.getUser_id() == myapplication.loginUser.getUser_id()) {
                    context.startActivity(new Intent(context, MySpaceActivity.class));
                } else {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    intent.putExtra("userid", message.getUser_id());
                    context.startActivity(intent);
                }
            }
        });
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getUser_id() == myapplication.loginUser.getUser_id()) {
                    context.startActivity(new Intent(context, MySpaceActivity.class));
                } else {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    intent.putExtra("userid", message.getUser_id());
                    context.startActivity(intent);
                }
            }
        });
        holder.timeText.setText(DateUtils.formatRelativeTime(message.getEstablish_time()));
        // Type 4 builds HTML with the commenter's name in a colored font tag, so the content is
        // parsed as HTML too; other types are shown as plain text.
        if (message.getMessage_type() == 4) {
            String content = "<font color='#06cae1'>" + message.getCommentUserName() + "</font>" + message.getMessage_content();
            holder.contentText.setText(Html.fromHtml(content));
        } else {
            holder.contentText.setText(message.getMessage_content());
        }

        holder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("dynamicid", message.getMy_dynamic_id() + "");
                context.startActivity(intent);
            }
        });

        return convertView;

    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    class DynamicMessageViewHolder {
        CircleAllImageView headImage;
        TextView nameText, timeText, contentText, detailText;
    }
}
