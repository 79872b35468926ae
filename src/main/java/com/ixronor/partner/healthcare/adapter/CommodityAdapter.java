/*
 * Turns a list of commodity records into rows for an Android list view, picking one of three row
 * layouts by how many cover images each commodity has. getView reads the shared list, inflates the
 * matching layout, fills a new ViewHolder and starts Glide loads for the covers. As a side effect
 * it records, per commodity id, the first cover's compressed URL and, once Glide delivers it, the
 * first cover's bitmap. These go into two maps that other code reads through the getters. A
 * commodity with no cover gets null entries in both maps.
 */
package com.ixronor.partner.healthcare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.view.CircleTopImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityAdapter extends BaseAdapter {
    private List<CommodityBean.Commodity> commodities;
    private Context context;

    /**
     * Keyed by commodity id and filled from the Glide callbacks in getView, so an id appears only
     * after its first cover has finished loading. It also appears, with null, when the commodity
     * has no cover. A GIF first cover adds no entry, and a later load for the same id replaces the
     * earlier bitmap.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Keyed by commodity id and written during getView, before the bitmap load starts, so the
     * compressed URL is present while the bitmap is still loading. The value is whatever the bean
     * holds, null included.
     */
    private Map<Integer, String> compressUrlCache = new HashMap<>();

    public CommodityAdapter(List<CommodityBean.Commodity> commodities, Context context) {
        this.commodities = commodities;
        this.context = context;
    }

    /**
     * Only swaps the list reference; getCount, getItem and getView read the field on each call, so
     * they use the new list from their next call on. Both caches keep the entries written for ids
     * of the old list.
     */
    public void setCommodities(List<CommodityBean.Commodity> commodities) {
        this.commodities = commodities;
    }

    /**
     * Returns the adapter's own map rather than a copy, so callers see entries added later and any
     * change they make affects the adapter.
     */
    public Map<Integer, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public Map<Integer, String> getCompressUrlCache() {
        return compressUrlCache;
    }

    @Override
    public int getCount() {
        // Needs a non-null list, since size is called on it directly.
        return commodities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the commodity record typed as Object, so callers cast it to
        // CommodityBean.Commodity.
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it follows the row's place in the list rather than
        // the commodity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the anonymous Glide targets below capture it to read the
        // commodity id.
        final CommodityBean.Commodity commodity = commodities.get(position);
        // A fresh view is always inflated, since the three layouts cannot be recycled into each other
        if (commodity.getCommodityCover() != null && commodity.getCommodityCover().size() >= 1) {
            //大于1图片
            if (commodity.getCommodityCover().size() > 1) {
                // Final so the Glide callback below can write into its image views after getView
                // has returned.
                final ViewHolder holder = new ViewHolder();
                // Example: a list of two covers lands here; image1 and image2 get loads, while the
                // third check fails and image3 keeps whatever the layout itself shows.
                convertView = View.inflate(context, R.layout.item_threephotonews_health, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title_tv);
                holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
                holder.price = (TextView) convertView.findViewById(R.id.price_tv);
                holder.buyCount = (TextView) convertView.findViewById(R.id.buy_count);
                convertView.setTag(holder);

                //处理商品封面
                List<CommodityBean.CommodityCover> commodityCover = commodity.getCommodityCover();
                if (commodityCover != null) {
                    //封面图片1
                    if (commodityCover.size() > 0 && commodityCover.get(0).getCommodity_cover_url() != null) {
                        String imgUrl = commodityCover.get(0).getCommodity_cover_url();
                        // A URL counts as a GIF if ".gif" occurs anywhere in it, so "x.gif?w=100"
                        // matches too. GIFs load as animations with DiskCacheStrategy.SOURCE,
                        // which caches the original downloaded data, and they add nothing to
                        // either cache.
                        if (imgUrl.contains(".gif"))
                            Glide.with(context).load(commodityCover.get(0).getCommodity_cover_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image1);
                        else {
                            // Stored before the load begins, so the compressed URL is available at
                            // once and the bitmap follows later.
                            compressUrlCache.put(commodity.getCommodity_id(), commodityCover.get(0).getCommodity_cover_compress_url());
                            // A SimpleTarget in place of the ImageView lets the callback put the
                            // decoded, center-cropped bitmap into bitmapCache before showing it;
                            // only the first cover is kept this way.
                            Glide.with(context).load(commodityCover.get(0).getCommodity_cover_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    bitmapCache.put(commodity.getCommodity_id(), bitmap);
                                    holder.image1.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                    //封面图片2
                    if (commodityCover.size() > 1 && commodityCover.get(1).getCommodity_cover_url() != null) {
                        String imgUrl = commodityCover.get(1).getCommodity_cover_url();
                        if (imgUrl.contains(".gif"))
                            Glide.with(context).load(commodityCover.get(1).getCommodity_cover_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image2);
                        else {
                            // The second and third covers go straight into their views and are not
                            // cached.
                            Glide.with(context).load(commodityCover.get(1).getCommodity_cover_url()).asBitmap().centerCrop().into(holder.image2);
                        }
                    }

                    //封面图片3
                    if (commodityCover.size() > 2 && commodityCover.get(2).getCommodity_cover_url() != null) {
                        String imgUrl = commodityCover.get(2).getCommodity_cover_url();
                        if (imgUrl.contains(".gif"))
                            Glide.with(context).load(commodityCover.get(2).getCommodity_cover_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image3);
                        else {
                            Glide.with(context).load(commodityCover.get(2).getCommodity_cover_url()).asBitmap().centerCrop().into(holder.image3);
                        }
                    }
                }

                holder.title.setText(commodity.getCommodity_name());
                // The formatted price is shown without a currency sign here, unlike the no-cover
                // row.
                holder.price.setText(CommonUtils.formatPrice(commodity.getMinCommodityTypePrice()));
                // Sales volume is a string: null shows as zero buyers, and otherwise the raw
                // string is put in front of the label unchanged.
                if (commodity.getSumSalesVolume() == null) {
                    holder.buyCount.setText("0人购买");
                } else {
                    holder.buyCount.setText(commodity.getSumSalesVolume() + "人购买");
                }
            }
            //仅一张图片
            else if (commodity.getCommodityCover().size() <= 1) {
                final ViewHolder holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_onephotonews_goods, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title_tv);
                // This layout's image is a CircleTopImageView kept in the separate image field, so
                // image1 to image3 stay null in this holder.
                holder.image = (CircleTopImageView) convertView.findViewById(R.id.image1);
                holder.price = (TextView) convertView.findViewById(R.id.price_tv);
                holder.buyCount = (TextView) convertView.findViewById(R.id.buy_count);
                convertView.setTag(holder);

                //处理商品封面
                List<CommodityBean.CommodityCover> commodityCover = commodity.getCommodityCover();
                if (commodityCover != null) {
                    //封面图片1
                    if (commodityCover.size() > 0 && commodityCover.get(0).getCommodity_cover_url() != null) {
                        String imgUrl = commodityCover.get(0).getCommodity_cover_url();
                        if (imgUrl.contains(".gif"))
                            Glide.with(context).load(commodityCover.get(0).getCommodity_cover_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
                        else {
                            compressUrlCache.put(commodity.getCommodity_id(), commodityCover.get(0).getCommodity_cover_compress_url());
                            Glide.with(context).load(commodityCover.get(0).getCommodity_cover_url()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    bitmapCache.put(commodity.getCommodity_id(), bitmap);
                                    holder.image.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                }

                holder.title.setText(commodity.getCommodity_name());
                holder.price.setText(CommonUtils.formatPrice(commodity.getMinCommodityTypePrice()));
                // Only the single-image row sets the price color in code; the other rows keep the
                // color from their layouts.
                holder.price.setTextColor(Color.RED);
                if (commodity.getSumSalesVolume() == null) {
                    holder.buyCount.setText("0人购买");
                } else {
                    holder.buyCount.setText(commodity.getSumSalesVolume() + "人购买");
                }
            }
        }
        //无图
        else {
            // Reached when the cover list is null or empty.
            final ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_nophotonews_health, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.title_tv);
            holder.price = (TextView) convertView.findViewById(R.id.price_tv);
            holder.buyCount = (TextView) convertView.findViewById(R.id.buy_count);
            convertView.setTag(holder);
            // Null values mark the id as having no cover, so a lookup returns null while
            // containsKey still reports true.
            bitmapCache.put(commodity.getCommodity_id(), null);
            compressUrlCache.put(commodity.getCommodity_id(), null);
            holder.title.setText(commodity.getCommodity_name());
            // This layout adds the currency sign itself and uses a different label suffix for the
            // count.
            holder.price.setText("¥" + CommonUtils.formatPrice(commodity.getMinCommodityTypePrice()));
            if (commodity.getSumSalesVolume() == null) {
                holder.buyCount.setText("0人付款");
            } else {
                holder.buyCount.setText(commodity.getSumSalesVolume() + "人付款");
            }
        }

        return convertView;
    }

    /**
     * Holds the views of whichever layout was inflated; fields that layout lacks stay null, so the
     * no-cover row fills only title, price and buyCount.
     */
    class ViewHolder {
        TextView title;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        CircleTopImageView image;
        TextView price;
        TextView buyCount;
    }
}
