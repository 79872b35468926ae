/*
 * Turns a list of grab entries into rows for an Android list view, one row per entry. Each row
 * shows an avatar loaded by Glide, a name, a formatted time, a price prefixed with "¥", and a
 * marker image that is visible only when most_luck is 1. Row views are recycled: getView inflates
 * a layout only when no old view is passed in, and caches its child views in a holder stored as
 * the view's tag.
 */
package com.ixronor.partner.parcel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.parcel.bean.ParcelDetailBean;
import com.ixronor.partner.view.CircleImageView;

import java.text.ParseException;
import java.util.List;

public class ParcelDetailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference and never replaced, so it must not be null: getCount calls size on it
     * directly.
     */
    private List<ParcelDetailBean.RedEnvelopesDetails> details;

    public ParcelDetailAdapter(Context context, List<ParcelDetailBean.RedEnvelopesDetails> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        DetailViewHolder holder;

        // A null view means nothing to recycle, so the layout is inflated and its children looked
        // up once; later calls reuse the holder from the tag.
        if (view == null) {
            holder = new DetailViewHolder();
            view = View.inflate(context, R.layout.item_parceldetail, null);
            holder.headImg = (CircleImageView) view.findViewById(R.id.head_img);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.dateText = (TextView) view.findViewById(R.id.date);
            holder.moneyText = (TextView) view.findViewById(R.id.money);
            holder.goodLuckImage = (ImageView) view.findViewById(R.id.good_luck_image);
            view.setTag(holder);

        } else {
            holder = (DetailViewHolder) view.getTag();
        }

        // load the avatar into the round image view
        Glide.with(context).load(details.get(position).getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImg);

        holder.nameText.setText(details.get(position).getUser_name());
        try {
            // On a ParseException the trace is printed and the date text keeps its old value,
            // which on a recycled view is the previous row's date.
            holder.dateText.setText(DateUtils.formatShortMinute(details.get(position).getUpdate_time()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.moneyText.setText("¥"+details.get(position).getGrab_price());

        // Both branches are needed because a recycled view keeps the last row's visibility;
        // INVISIBLE keeps the marker's space so row layouts line up.
        if (details.get(position).getMost_luck()==1){
            holder.goodLuckImage.setVisibility(View.VISIBLE);
        }else{
            holder.goodLuckImage.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class DetailViewHolder {
        CircleImageView headImg;
        TextView nameText;
        TextView dateText;
        TextView moneyText;
        ImageView goodLuckImage;
    }
}
