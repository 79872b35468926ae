/*
 * ListView adapter for push notice rows, shown bottom-up: row position p displays element size - p
 * - 1. Each row shows the shared defaultPhoto avatar, a short formatted send time and the content.
 * Content with "&%" markers is split so that its middle part is drawn in blue and opens a phone
 * dialog when tapped. The list and defaultPhoto are both replaced through updateData, which
 * NoticeActivity calls after each non-empty response.
 */
package com.ixronor.partner.notice.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.notice.bean.NoticeBean;
import com.ixronor.partner.view.CircleImageView;

import java.text.ParseException;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private List<NoticeBean.PushMessage> pushMessages;
    /**
     * One avatar URL used for every row; null until the first updateData call.
     */
    private String defaultPhoto;

    public NoticeAdapter(Context context, List<NoticeBean.PushMessage> pushMessages, String defaultPhoto) {
        this.context = context;
        this.pushMessages = pushMessages;
        this.defaultPhoto = defaultPhoto;
    }

    public void updateData(List<NoticeBean.PushMessage> pushMessages, String defaultPhoto) {
        this.pushMessages = pushMessages;
        this.defaultPhoto = defaultPhoto;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pushMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return pushMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newest message is shown at the bottom
        position = this.pushMessages.size() - position - 1;
        if (convertView == null) {
            // The row is inflated with the application context, not the context passed to the
            // constructor.
            convertView = View.inflate(myapplication.getAppContext(), R.layout.item_notice, null);
            NoticeViewHolder viewHolder = new NoticeViewHolder();
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }
        NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();
        // Every row loads the same defaultPhoto, whatever the message is.
        Glide.with(context)
                .load(defaultPhoto)
                .asBitmap()
                .centerCrop()
                .into(holder.headImage);
        try {
            holder.timeText.setText(DateUtils.formatShortDateTime(this.pushMessages.get(position).getSend_time()));
            // Text split on the marker with limit -1 keeps empty pieces: "Call &%555&% now" gives
            // "Call ", "555" and " now", and the middle piece is colored and used as the number.
            if (this.pushMessages.get(position).getMessage_content().contains("&%")) {
                final String[] parts = this.pushMessages.get(position).getMessage_content().split("&%", -1);
                holder.contentText.setText(Html.fromHtml(parts[0] + "<font color='#2EABFF'>" + parts[1] + "</font>" + parts[2]));
                holder.contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallDialogUtils.showPhoneDialog(context,parts[1]);
                    }
                });
            } else {
                holder.contentText.setText(this.pushMessages.get(position).getMessage_content());
                // The listener is cleared so a recycled row does not keep the phone dialog from
                // the row it showed before.
                holder.contentText.setOnClickListener(null);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;

    }

    class NoticeViewHolder {
        CircleImageView headImage;
        TextView timeText, contentText;
    }
}
