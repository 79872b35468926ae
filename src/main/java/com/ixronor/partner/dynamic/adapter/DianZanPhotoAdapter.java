/*
 * Shows rows of like avatars, where each row is one inner list of DzList entries from dzLists.
 * getView reuses a recycled row when it is given one and loads each entry's head portrait with
 * Glide into the fixed CircleImageView slot of the same index. It also wires each slot to open
 * that user's space and hides the slots left over. The grouping of likers into rows comes from the
 * caller.
 */
package com.ixronor.partner.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.dynamic.bean.DianZanListBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleImageView;

import java.util.ArrayList;

public class DianZanPhotoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Outer list holds the rows and each inner list the likers shown in one row; each inner list
     * must hold at most twenty entries, the number of avatar slots.
     */
    private ArrayList<ArrayList<DianZanListBean.DzList>> dzLists;

    public DianZanPhotoAdapter(Context paramContext, ArrayList<ArrayList<DianZanListBean.DzList>> paramArrayList) {
        this.context = paramContext;
        this.dzLists = paramArrayList;
    }

    public int getCount() {
        return this.dzLists.size();
    }

    /**
     * Replaces all rows by reference and redraws.
     */
    public void setDzLists(ArrayList<ArrayList<DianZanListBean.DzList>> paramArrayList) {
        this.dzLists = paramArrayList;
        notifyDataSetChanged();
    }

    public Object getItem(int paramInt) {
        return this.dzLists.get(paramInt);
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // The row is inflated and its twenty slots looked up only for a new view; a recycled view
        // already carries its ViewHolder in the tag.
        if (paramView == null) {
            paramView = View.inflate(this.context, R.layout.item_dianzanphoto, null);
            ViewHolder localViewHolder = new ViewHolder();
            localViewHolder.avatars[0] = ((CircleImageView) paramView.findViewById(R.id.circle_image1));
            localViewHolder.avatars[1] = ((CircleImageView) paramView.findViewById(R.id.circle_image2));
            localViewHolder.avatars[2] = ((CircleImageView) paramView.findViewById(R.id.circle_image3));
            localViewHolder.avatars[3] = ((CircleImageView) paramView.findViewById(R.id.circle_image4));
            localViewHolder.avatars[4] = ((CircleImageView) paramView.findViewById(R.id.circle_image5));
            localViewHolder.avatars[5] = ((CircleImageView) paramView.findViewById(R.id.circle_image6));
            localViewHolder.avatars[6] = ((CircleImageView) paramView.findViewById(R.id.circle_image7));
            localViewHolder.avatars[7] = ((CircleImageView) paramView.findViewById(R.id.circle_image8));
            localViewHolder.avatars[8] = ((CircleImageView) paramView.findViewById(R.id.circle_image9));
            localViewHolder.avatars[9] = ((CircleImageView) paramView.findViewById(R.id.circle_image10));
            localViewHolder.avatars[10] = ((CircleImageView) paramView.findViewById(R.id.circle_image11));
            localViewHolder.avatars[11] = ((CircleImageView) paramView.findViewById(R.id.circle_image12));
            localViewHolder.avatars[12] = ((CircleImageView) paramView.findViewById(R.id.circle_image13));
            localViewHolder.avatars[13] = ((CircleImageView) paramView.findViewById(R.id.circle_image14));
            localViewHolder.avatars[14] = ((CircleImageView) paramView.findViewById(R.id.circle_image15));
            localViewHolder.avatars[15] = ((CircleImageView) paramView.findViewById(R.id.circle_image16));
            localViewHolder.avatars[16] = ((CircleImageView) paramView.findViewById(R.id.circle_image17));
            localViewHolder.avatars[17] = ((CircleImageView) paramView.findViewById(R.id.circle_image18));
            localViewHolder.avatars[18] = ((CircleImageView) paramView.findViewById(R.id.circle_image19));
            localViewHolder.avatars[19] = ((CircleImageView) paramView.findViewById(R.id.circle_image20));
            paramView.setTag(localViewHolder);
        }
        final ViewHolder localViewHolder = (ViewHolder) paramView.getTag();
        final ArrayList<DianZanListBean.DzList> localArrayList = (ArrayList<DianZanListBean.DzList>) this.dzLists.get(paramInt);
        // paramInt is reused as the slot counter once the row's list has been read. Each filled
        // slot is set to visibility 0 again, because a recycled row may have hidden it for a
        // shorter list.
        for (paramInt = 0; paramInt < localArrayList.size(); paramInt++) {
            localViewHolder.avatars[paramInt].setVisibility(0);
            Glide.with(this.context).load(((DianZanListBean.DzList) localArrayList.get(paramInt)).getUserHeadPortrait()).asBitmap().centerCrop().into(localViewHolder.avatars[paramInt]);
            // index copies the loop counter so that each listener reads its own entry rather than
            // the final counter value.
            final int index = paramInt;
            localViewHolder.avatars[paramInt].setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // The user's own id opens MySpaceActivity; any other id opens
                    // UserSpaceActivity with that id under userid.
                    if (((DianZanListBean.DzList) localArrayList.get(index)).getUserId() == myapplication.loginUser.getUser_id()) {
                        DianZanPhotoAdapter.this.context.startActivity(new Intent(DianZanPhotoAdapter.this.context, MySpaceActivity.class));
                    } else {
                        Intent intent = new Intent(DianZanPhotoAdapter.this.context, UserSpaceActivity.class);
                        intent.putExtra("userid", ((DianZanListBean.DzList) localArrayList.get(index)).getUserId());
                        DianZanPhotoAdapter.this.context.startActivity(intent);
                    }
                }
            });
        }
        // Slots from the list size up to 19 get visibility 8; for example, with 3 likers, slots 3
        // through 19 are hidden, so stale avatars from a recycled row do not show.
        int i = localArrayList.size();
        while (i < 20) {
            localViewHolder.avatars[i].setVisibility(8);
            i += 1;
        }
        return paramView;
    }

    class ViewHolder {
        /**
         * Twenty slots that match circle_image1 through circle_image20 in item_dianzanphoto, in
         * the same order.
         */
        CircleImageView[] avatars = new CircleImageView[20];

        ViewHolder() {
        }
    }
}
