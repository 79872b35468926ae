/*
 * Feeds a list view with address rows: name and phone on one line, region plus detailed address on
 * the next, and edit and delete actions. update swaps in a new list and the select-mode flag, then
 * redraws. getView reuses recycled row views through a holder kept in the view tag. In select mode
 * a check image marks the entry whose common_type is 1, and the delete action is hidden. Deleting
 * asks for confirmation, sends the user id and address id to the server off the main thread and,
 * on success, asks the hosting AddressListActivity to reload its addresses.
 */
package com.ixronor.partner.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.order.activity.AddressListActivity;
import com.ixronor.partner.order.activity.AddressManagerActivity;
import com.ixronor.partner.order.bean.AddressBean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressAdapter extends BaseAdapter{

    /**
     * The caller's list is stored, not copied, and positions passed to getView index straight into
     * it, so it must only change together with a notifyDataSetChanged call.
     */
    private List<AddressBean> addresses;
    /**
     * Used to inflate rows, build dialogs and start activities; deleteAddress also casts it to
     * AddressListActivity, so a successful delete needs the adapter to be hosted by that activity.
     */
    private Context context;
    // In select mode the check mark is shown and deleting is hidden
    private Boolean selectMode = false;
    /**
     * Holds only the most recently created confirmation dialog; each delete tap replaces it.
     */
    private AlertDialog deleteDialog;

    public AddressAdapter(List<AddressBean> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
    }
    /**
     * Replaces the data and the mode in one step and triggers a redraw, so the list view calls
     * getView again for the visible rows.
     */
    public void update(List<AddressBean> addresses, Boolean selectMode){
        this.addresses = addresses;
        this.selectMode = selectMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not follow its address across updates.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row comes back with its holder in the tag, which avoids repeating the
        // findViewById lookups.
        AddressHolder holder = null;
        if (view == null) {
            holder = new AddressHolder();
            view = View.inflate(context, R.layout.item_addresslist,null);
            holder.nameView = (TextView)view.findViewById(R.id.name_tv);
            holder.phoneView = (TextView)view.findViewById(R.id.cellphone_tv);
            holder.editView = (TextView)view.findViewById(R.id.edit_tv);
            holder.deleteView = (TextView)view.findViewById(R.id.delete_tv);
            holder.checkView = (ImageView)view.findViewById(R.id.choose_tv);
            view.setTag(holder);
        }else {
            holder = (AddressHolder)view.getTag();
        }
        // nameView gets name and phone separated by four spaces; phoneView gets region and
        // detailed address joined with no separator.
        holder.nameView.setText(addresses.get(position).getCollect_goods_name() + "    " + addresses.get(position).getPhone());
        holder.phoneView.setText(addresses.get(position).getRegion() + addresses.get(position).getDetailed_address());
        // The same layout params object is resized in place and reapplied: dpToPx(25) for the
        // marked entry, dpToPx(20) for the others.
        ViewGroup.LayoutParams layoutParams = holder.checkView.getLayoutParams();
        if (selectMode){
            holder.checkView.setVisibility(View.VISIBLE);
            if (addresses.get(position).getCommon_type() == 1) {
                layoutParams.width = AppContextUtils.dpToPx(25);
                layoutParams.height = AppContextUtils.dpToPx(25);
                holder.checkView.setLayoutParams(layoutParams);
                holder.checkView.setImageResource(R.drawable.address_select);
            }else {
                layoutParams.width = AppContextUtils.dpToPx(20);
                layoutParams.height = AppContextUtils.dpToPx(20);
                holder.checkView.setLayoutParams(layoutParams);
                holder.checkView.setImageResource(R.drawable.circle_stroke_black);
            }
        }
        // Listeners are reattached on every bind so a recycled row acts on its current position;
        // the edit screen receives the whole AddressBean as the serializable extra "data".
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressManagerActivity.class);
                intent.putExtra("data", (Serializable) addresses.get(position));
                context.startActivity(intent);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog = new AlertDialog.Builder(context).setMessage("是否删除该地址？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The address is looked up by the captured position when "yes" is
                                // pressed, so the id comes from whatever list is current at that
                                // moment.
                                deleteAddress(addresses.get(position).getCollect_goods_address_id());
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                deleteDialog.show();
            }
        });
        // Delete is hidden only in select mode; outside it this method leaves the delete view's
        // visibility as it is.
        if (selectMode){
            holder.deleteView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread, which the
     * success callback needs because it reloads the list UI. The finish and failure callbacks do
     * nothing, so a failed delete leaves the list unchanged.
     */
    private void deleteAddress(int addressId) {
        ApiClient.getApiService()
                .deleteAddress(buildDeleteParams(addressId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> s) {
                        ((AddressListActivity)context).loadAddresses();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
    }

    /**
     * Builds a JSON body with userId from the logged-in user and collectGoodsAddressId, then
     * passes its string through RequestEncoder.encode. A JSONException is only printed, so the
     * body is still encoded and returned.
     */
    private String buildDeleteParams(int addressId) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("collectGoodsAddressId", addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = RequestEncoder.encode(jsonObject.toString());
        return params;
    }

    /**
     * Caches one row's child views so rebinding only sets text, images and listeners.
     */
    private class AddressHolder{
        TextView nameView;
        TextView phoneView;
        TextView editView;
        TextView deleteView;
        ImageView checkView;
    }
}
