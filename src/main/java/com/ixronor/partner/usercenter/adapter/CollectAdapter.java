/*
 * Binds wallet detail entries to list rows, each showing an explanation, a price, a formatted
 * creation time and an expected arrival day taken from the purchase time. setWallets swaps the
 * backing list but does not call notifyDataSetChanged, so the caller must notify the view
 * afterwards. getView reuses recycled rows through a holder kept in the view tag, so the four
 * child lookups run only once per inflated row.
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

public class CollectAdapter extends BaseAdapter {

    private List<CollectBean.MyWalletDetails> wallets;
    private Context context;

    public CollectAdapter(List<CollectBean.MyWalletDetails> wallets, Context context) {
        this.wallets = wallets;
        this.context = context;
    }

    /**
     * Replaces only the reference; the list view keeps drawing the old rows until
     * notifyDataSetChanged is called.
     */
    public void setWallets(List<CollectBean.MyWalletDetails> wallets) {
        this.wallets = wallets;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because null would throw here and in getView.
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
        CollectViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_collect, null);
            viewHolder = new CollectViewHolder();
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.type_name_tv);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.money_tv);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.arriveText = (TextView) convertView.findViewById(R.id.arrive_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectViewHolder) convertView.getTag();
        }

        // A null entry leaves whatever texts the recycled row already held.
        CollectBean.MyWalletDetails myWalletDetails = wallets.get(position);
        if (myWalletDetails != null) {
            viewHolder.typeName.setText(myWalletDetails.getWallet_explain());
            viewHolder.moneyText.setText(myWalletDetails.getPrice());
            try {
                viewHolder.timeText.setText(DateUtils.formatSlashMinute(myWalletDetails.getEstablish_time()));
                // Keeps the part before the first space and splits it on hyphens, so "YYYY-MM-DD
                // hh:mm:ss" gives times[1] = "MM" and times[2] = "DD". The purchase time needs at
                // least two hyphens in that part, and only ParseException is handled below.
                String[] times = myWalletDetails.getPurchase_time().split(" ")[0].split("-");
                viewHolder.arriveText.setText("预计" + times[1] + "-" + times[2] + "到账");
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.timeText.setText("");
                viewHolder.arriveText.setText("");
            }
        }

        return convertView;
    }

    private class CollectViewHolder {
        TextView typeName, moneyText, timeText, arriveText;
    }

}
