/*
 * Binds a list of orders to rows that show the seller's logo and name, the order state, the
 * product image, name, type and count, the unit price and the amount paid. The state code picks a
 * label and up to two action buttons. Confirmed actions call back into the hosting
 * OrderListActivity to cancel, pay, refund or confirm receipt, while the logistics action opens
 * LogisticsActivity with the order's delivery details. setOrders replaces the list and redraws,
 * and getView reuses recycled rows through a holder kept in the view tag.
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

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.order.activity.OrderListActivity;
import com.ixronor.partner.order.bean.OrderListBean;
import com.ixronor.partner.usercenter.activity.LogisticsActivity;
import com.ixronor.partner.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<OrderListBean.MyOrder> orders;
    /**
     * Same object as context, cast once in the constructor, so the adapter can only be built with
     * an OrderListActivity; that activity receives every order action.
     */
    private OrderListActivity activity;
    public OrderAdapter(Context context) {
        this.context = context;
        activity = (OrderListActivity) context;
        // Starts empty so getCount returns 0 until setOrders is first called.
        orders = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy and redraws. The list must not be null,
     * because getCount calls size on it.
     */
    public void setOrders(List<OrderListBean.MyOrder> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        OrderHolder holder = null;
        if (view == null){
            view = View.inflate(context, R.layout.item_orderlist,null);
            holder = new OrderHolder();
            holder.headImage = (CircleImageView) view.findViewById(R.id.head_img);
            holder.nameView = (TextView)view.findViewById(R.id.name_tv);
            holder.stateView = (TextView)view.findViewById(R.id.order_state);
            holder.goodsImage = (ImageView)view.findViewById(R.id.goods_image);
            holder.goodsDescription = (TextView)view.findViewById(R.id.goods_description);
            holder.commodityTypeView = (TextView)view.findViewById(R.id.commoditytype_tv);
            holder.priceView = (TextView)view.findViewById(R.id.price_tv);
            holder.totalCostView = (TextView)view.findViewById(R.id.total_cost);
            holder.firstButton = (TextView) view.findViewById(R.id.btn1);
            holder.secondButton = (TextView)view.findViewById(R.id.btn2);
            view.setTag(holder);
        }
        // Read back from the tag on both paths, so a freshly inflated row and a recycled one are
        // bound the same way.
        holder = (OrderHolder)view.getTag();
        // Captured as final so the dialog callbacks below act on the order bound at this moment.
        final OrderListBean.MyOrder order = orders.get(position);
        // Without a business, the row cancels any Glide load still aimed at the recycled head
        // image and falls back to a default picture and an empty name. This keeps a previous row's
        // seller from showing.
        if (order.getBusiness() != null){
            Glide.with(context).load(order.getBusiness().getBusiness_logo()).asBitmap().centerCrop().into(holder.headImage);
            holder.nameView.setText(order.getBusiness().getBusiness_name());
        } else {
            Glide.clear(holder.headImage);
            holder.headImage.setImageResource(R.drawable.userheadimg_default);
            holder.nameView.setText("");
        }
        // The order state decides the label and which action buttons are shown
        switch (order.getOrder_type()){
            // State 1 shows both buttons, and each action runs only after a yes/no dialog. The
            // first cancels by order id; the second passes the whole order to
            // activity.payByWechat.
            case 1:
                holder.stateView.setText("待付款");
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.firstButton.setText("取消订单");
                holder.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh dialog is built and shown on every tap and no reference is kept
                        // to it.
                        new AlertDialog.Builder(context).setMessage("确认取消订单?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.cancelOrder(order.getMy_order_id());
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
                holder.secondButton.setText("付款");
                holder.secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setMessage("是否继续付款?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.payByWechat(order);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
                break;
            // State 2 shows only the refund button and hides the second one, which a recycled
            // state 1 or 3 row may have left visible.
            case 2:
                holder.stateView.setText("待发货");
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.firstButton.setText("申请退款");
                holder.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setMessage("确认申请退款?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.applyRefund(order.getMy_order_id());
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
                holder.secondButton.setVisibility(View.GONE);
                break;
            case 3:
                // State 3 sets both visibilities explicitly, because a recycled row from states 2
                // or 4 to 8 may have hidden one or both buttons.
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.stateView.setText("待收货");
                holder.firstButton.setText("查看物流");
                holder.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(activity, LogisticsActivity.class);
                        // Unlike the other actions, this listener reads the order through
                        // orders.get(position) at click time, so it uses the list current then.
                        // The order id is sent as a string extra by appending an empty string to
                        // the number.
                        intent1.putExtra("expno", orders.get(position).getExpress_delivery_no());
                        intent1.putExtra("expcode", orders.get(position).getExpress_delivery_name());
                        intent1.putExtra("myorderid", orders.get(position).getMy_order_id()+"");
                        activity.startActivity(intent1);
                    }
                });
                holder.secondButton.setText("确认收货");
                holder.secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setMessage("是否确认收货?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.confirmReceipt(order.getMy_order_id());
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
                break;
            case 4:
                // States 4 through 8 only set a label and hide both buttons, so these rows offer
                // no action.
                holder.stateView.setText("退款中");
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                break;
            case 5:
                holder.stateView.setText("已取消");
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                break;
            case 6:
                holder.stateView.setText("已收货");
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                break;
            case 7:
                holder.stateView.setText("待评价");
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                break;
            case 8:
                holder.stateView.setText("已完成");
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                break;
        }
        // The product fields below are set for every state, after the switch, so recycled rows
        // never keep the previous order's image or text.
        Glide.with(context).load(order.getCommodity_cover_url()).asBitmap().centerCrop().into(holder.goodsImage);
        holder.goodsDescription.setText(order.getCommodity_name());
        // Shows the type name and quantity; for example, type name "Red" with count 2 gives "Red x
        // 2".
        holder.commodityTypeView.setText(order.getCommodity_type_name() + " x " + order.getOrder_count());
        // The unit price goes through CommonUtils.roundToTwoDecimals. The paid amount is first
        // turned into a string and then passed to CommonUtils.trimTrailingZeros. Both get a ¥
        // prefix.
        holder.priceView.setText("¥" + CommonUtils.roundToTwoDecimals(order.getCommodity_price()));
        holder.totalCostView.setText("¥" + CommonUtils.trimTrailingZeros(order.getActual_payment_price() + ""));
        return view;
    }
    /**
     * Caches the child views of one order row; the two button fields are plain TextViews with
     * click listeners.
     */
    class OrderHolder{
        CircleImageView headImage;
        TextView nameView;
        TextView stateView;
        ImageView goodsImage;
        TextView goodsDescription;
        TextView commodityTypeView;
        TextView priceView;
        TextView totalCostView;
        TextView firstButton;
        TextView secondButton;
    }
}
