/*
 * Binds a list of LocationBean places to the rows of an adapter view, showing each place's name
 * and, when it has one, its detailed address. The caller owns the list: the constructor and
 * setData only keep a reference to it, and setData also asks the view to redraw. Rows are recycled
 * through a ViewHolder stored as the view's tag, so the two findViewById lookups run only when a
 * row is first inflated.
 */
package com.ixronor.partner.blinddate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.dynamic.bean.LocationBean;

import java.util.ArrayList;

/**
 * 位置列表：地点名称和详细地址
 */
public class LocationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LocationBean> locations;

    public LocationAdapter(Context context, ArrayList<LocationBean> locations) {
        this.context = context;
        this.locations = locations;
    }

    /**
     * Only the reference is swapped, so later changes the caller makes to the passed list appear
     * on the next redraw.
     */
    public void setData(ArrayList<LocationBean> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list would throw here; pass an empty list for no rows.
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_location, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.address_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.address_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationBean location = locations.get(position);
        holder.nameText.setText(location.getAddressName());
        // The detail line is hidden when it is empty so a name-only place takes a single line. The
        // else branch must set it visible again because a recycled row may have been hidden by an
        // earlier item.
        if (CommonUtils.isEmpty(location.getAddressDetailName())) {
            holder.detailText.setVisibility(View.GONE);
        } else {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(location.getAddressDetailName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView detailText;
    }
}
