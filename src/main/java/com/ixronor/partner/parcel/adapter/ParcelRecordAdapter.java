/*
 * Shows a list of grab records as list-view rows, each with a name, a formatted time and a price
 * prefixed with "¥". Rows are recycled through a holder kept in the view's tag. updateRecords
 * swaps in a whole new list and asks the view to redraw.
 */
package com.ixronor.partner.parcel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.parcel.bean.RedParcelRecordBean;

import java.text.ParseException;
import java.util.ArrayList;

public class ParcelRecordAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<RedParcelRecordBean.RedInfo> records;

    public ParcelRecordAdapter(Context context, ArrayList<RedParcelRecordBean.RedInfo> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the list view call getCount and
     * getView again; passing null would make getCount throw.
     */
    public void updateRecords(ArrayList<RedParcelRecordBean.RedInfo> newRecords){
        records = newRecords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        RecordViewHolder holder;

        // A layout is inflated only when no view is offered for reuse; otherwise the cached holder
        // skips the findViewById lookups.
        if (view == null) {
            holder = new RecordViewHolder();
            view = View.inflate(context, R.layout.item_parcelrecord, null);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.dateText = (TextView) view.findViewById(R.id.date);
            holder.moneyText = (TextView) view.findViewById(R.id.money);
            view.setTag(holder);

        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        try {
            // If formatting throws, the trace is printed and the date text keeps whatever the
            // recycled view showed before.
            holder.dateText.setText(DateUtils.formatShortMinute(records.get(i).getUpdate_time()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.nameText.setText(records.get(i).getRed_envelopes_name());
        // grab_price is a double, so concatenation uses its default string form: 1.5 shows as
        // "¥1.5" and 2.0 as "¥2.0".
        holder.moneyText.setText("¥"+records.get(i).getGrab_price());

        return view;
    }

    class RecordViewHolder {
        TextView nameText;
        TextView dateText;
        TextView moneyText;
    }
}
