/*
 * Lists wallet entries with an explanation, a formatted creation time and an amount whose sign and
 * colour depend on mode: mode 1 shows a yellow "+" amount and mode 2 a red "-" amount.
 * updateWallets swaps the list and the mode together and then notifies. Rows are recycled through
 * a holder kept in the view tag.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.usercenter.bean.CollectBean;

import java.text.ParseException;
import java.util.List;

public class WalletRecordAdapter extends BaseAdapter {
    private Context context;
    private List<CollectBean.MyWalletDetails> wallets;
    /**
     * Any value other than 1 or 2 sets neither colour nor text, so the money field keeps what the
     * recycled row or the layout had.
     */
    private int mode = 1;

    public WalletRecordAdapter(Context context, List<CollectBean.MyWalletDetails> wallets) {
        this.context = context;
        this.wallets = wallets;
    }

    public void updateWallets(List<CollectBean.MyWalletDetails> wallets, int mode) {
        this.wallets = wallets;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null, both from the constructor and from updateWallets.
        return wallets.size();
    }

    @Override
    public Object getItem(int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new WalletViewHolder();
            convertView = View.inflate(context, R.layout.item_avaliable, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WalletViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(wallets.get(position).getWallet_explain());

        try {
            // On a ParseException the date text is not reset, so a recycled row keeps its previous
            // date.
            viewHolder.dateView.setText(DateUtils.formatSlashMinute(wallets.get(position).getEstablish_time()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, a price of "12.50" shows as "+12.50" in yellow in mode 1 and as "-12.50" in
        // red in mode 2. The price string is prefixed as is.
        if (mode == 1) {
            viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.avaliable_yellow));
            viewHolder.moneyView.setText("+" + wallets.get(position).getPrice());
        } else if (mode == 2) {
            viewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.avaliable_red));
            viewHolder.moneyView.setText("-" + wallets.get(position).getPrice());
        }

        return convertView;
    }

    /**
     * Caches the three text views per inflated row so binding skips findViewById.
     */
    class WalletViewHolder {
        TextView nameView;
        TextView dateView;
        TextView moneyView;
    }
}
