/*
 * Shows order tracking entries, one row per entry, with the station text and time string set
 * exactly as received, without any formatting. The list is fixed at construction and no method
 * replaces it. Changes made to that same list object show up only after a caller invokes
 * notifyDataSetChanged.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.order.bean.OrderDetailBean;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    private Context context;
    private List<OrderDetailBean.Info> infos;

    public LogisticsAdapter(Context context, List<OrderDetailBean.Info> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null.
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder from the view tag, and both texts are set on every bind,
        // so nothing from an earlier row remains.
        LogisticsViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_logistics, null);
            viewHolder = new LogisticsViewHolder();
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.logistics_detail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.logistics_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LogisticsViewHolder) convertView.getTag();
        }
        viewHolder.detailText.setText(infos.get(position).getAcceptStation());
        viewHolder.timeText.setText(infos.get(position).getAcceptTime());
        return convertView;
    }

    class LogisticsViewHolder {
        TextView detailText, timeText;
    }
}
