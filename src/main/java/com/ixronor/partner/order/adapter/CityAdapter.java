/*
 * Shows a list of place names, one text row per string in names, and reuses inflated rows by
 * keeping a view holder in each row's tag. setData swaps in a new list and asks the attached list
 * view to redraw, so the same adapter can show provinces, then cities, then regions.
 */
package com.ixronor.partner.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronor.partner.R;

import java.util.ArrayList;

/**
 * 省市区选择列表适配器
 */
public class CityAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null once the
     * adapter is attached; setData replaces the reference instead of adding to it.
     */
    private ArrayList<String> names;
    private Context context;

    public CityAdapter(ArrayList<String> names, Context context) {
        this.names = names;
        this.context = context;
    }

    public void setData(ArrayList<String> names) {
        this.names = names;
        // Makes the attached list call getCount and getView again for the new names.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityViewHolder holder;
        // A recycled row already carries its holder in the tag, so inflation and findViewById run
        // only for newly created rows.
        if (view == null) {
            holder = new CityViewHolder();
            view = View.inflate(context, R.layout.item_citylist, null);
            holder.nameText = (TextView) view.findViewById(R.id.cityname_tv);
            view.setTag(holder);
        } else {
            holder = (CityViewHolder) view.getTag();
        }
        holder.nameText.setText(names.get(i));
        return view;
    }

    class CityViewHolder {
        TextView nameText;
    }
}
