/*
 * Feeds one list view in two modes: mode 1 shows invited users with a reward state per row, and
 * mode 2 shows wallet detail entries. showInvitations and showWalletDetails each swap in their
 * list, set the mode and notify, and getCount, getItem and getView all branch on mode, so the list
 * for the active mode must be non-null. walletList starts null, so mode 2 is only entered safely
 * through showWalletDetails. Both modes share one row layout and holder, so each branch sets the
 * visibility of the optional views itself to undo what a recycled row left behind.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.usercenter.activity.InviteRewardActivity;
import com.ixronor.partner.usercenter.bean.InviteRewardBean;
import com.ixronor.partner.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter {

    /**
     * The constructor overwrites this initial empty list with its argument, which may be null.
     */
    private List<InviteRewardBean.InvitationUser> invitations = new ArrayList<>();
    private List<InviteRewardBean.MyWalletDetails> walletList;
    private Context context;

    /**
     * 1 -- 邀请列表
     * 2 -- 邀请明细
     */
    private int mode = 1;


    public InviteAdapter(Context context, List<InviteRewardBean.InvitationUser> invitations) {
        this.context = context;
        this.invitations = invitations;
    }

    /**
     * Switches to mode 1 and redraws. The previous wallet list stays referenced but unused.
     */
    public void showInvitations(List<InviteRewardBean.InvitationUser> invitations) {
        this.invitations = invitations;
        mode = 1;
        notifyDataSetChanged();
    }

    /**
     * Switches to mode 2 and redraws. The list must be non-null, because getCount reads its size
     * straight away.
     */
    public void showWalletDetails(List<InviteRewardBean.MyWalletDetails> walletList) {
        this.walletList = walletList;
        mode = 2;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any mode other than 1 counts walletList.
        return mode == 1 ? invitations.size() : walletList.size();
    }

    @Override
    public Object getItem(int position) {
        return mode == 1 ? invitations.get(position) : walletList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InviteViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_invitelist, null);
            viewHolder = new InviteViewHolder();
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.openLayout = (LinearLayout) convertView.findViewById(R.id.open_linear);
            viewHolder.rewardsText = (TextView) convertView.findViewById(R.id.rewards_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InviteViewHolder) convertView.getTag();
        }

        if (mode == 1) {
            viewHolder.nameText.setText(invitations.get(position).getUser_name());
            viewHolder.typeText.setVisibility(View.INVISIBLE);
            Glide.with(context).load(invitations.get(position).getUser_head_portrait()).asBitmap().centerCrop().into(viewHolder.headImage);
            try {
                // On a ParseException the date text is not reset, so a recycled row keeps its
                // previous date.
                viewHolder.dateText.setText(DateUtils.formatDate(invitations.get(position).getEstablish_time()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Type 2 hides both reward views. Otherwise, whether_lead 1 shows the open button, and
            // any other value shows the reward amount as text.
            if (invitations.get(position).getObtained_red_envelopes_type() == 2) {
                viewHolder.openLayout.setVisibility(View.GONE);
                viewHolder.rewardsText.setVisibility(View.GONE);
            } else if (invitations.get(position).getWhether_lead() == 1) {
                viewHolder.openLayout.setVisibility(View.VISIBLE);
                viewHolder.rewardsText.setVisibility(View.GONE);

                // A new listener replaces the old one on each bind, so the captured position
                // always matches the row currently shown. In the other branches the stale listener
                // stays, but its layout is hidden.
                viewHolder.openLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(myapplication.getAppContext(), "shareRed");
                        Intent intent = new Intent(context, InviteRewardActivity.class);
                        // The invitation id, user id and reward are passed under these keys, with
                        // type fixed at 1.
                        intent.putExtra("invite_id", invitations.get(position).getInvitation_id());
                        intent.putExtra("invite_usedid", invitations.get(position).getUser_id());
                        intent.putExtra("invite_rewards", invitations.get(position).getObtained_red_envelopes());
                        intent.putExtra("type", 1);
                        context.startActivity(intent);
                    }
                });
            } else {
                viewHolder.openLayout.setVisibility(View.GONE);
                viewHolder.rewardsText.setVisibility(View.VISIBLE);
                viewHolder.rewardsText.setText("¥" + invitations.get(position).getObtained_red_envelopes());
            }

        } else {
            // In wallet mode the date field shows the wallet explanation instead of a date, and
            // the open button is never shown.
            viewHolder.typeText.setVisibility(View.INVISIBLE);
            viewHolder.openLayout.setVisibility(View.GONE);
            viewHolder.rewardsText.setVisibility(View.VISIBLE);
            viewHolder.rewardsText.setText("¥" + walletList.get(position).getPrice());
            viewHolder.nameText.setText(walletList.get(position).getUser_name());
            viewHolder.dateText.setText(walletList.get(position).getWallet_explain());
            Glide.with(context).load(walletList.get(position).getUser_head_portrait()).asBitmap().centerCrop().into(viewHolder.headImage);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById. The same holder serves both
     * modes.
     */
    private class InviteViewHolder {
        CircleImageView headImage;
        TextView nameText, typeText, dateText, rewardsText;
        LinearLayout openLayout;
    }
}
