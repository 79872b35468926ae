/*
 * Feeds a ViewPager with one commodity card per list entry, showing name, price, sales count and
 * first cover image, and opens HealthBodyDetailActivity on tap. Card views are inflated once in
 * the constructor and reused. As a result, itemViews index i belongs to commodity i, and the list
 * must not change size afterwards. Non-GIF covers load as bitmaps through Glide. The compressed
 * cover URL and the loaded bitmap are remembered by commodity id, so the tap can hand both to the
 * detail page.
 */
package com.ixronor.partner.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.healthcare.activity.HealthBodyDetailActivity;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.view.CircleTopImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Replaced by the caller's list in the constructor and kept by reference, not copied.
     */
    private List<CommodityBean.Commodity> commodityList = new ArrayList<>();
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Filled only when a non-GIF cover finishes loading; if a commodity id appears twice, the last
     * bitmap loaded wins.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Written before the cover load starts, so a tap that comes before the bitmap has loaded still
     * carries the URL.
     */
    private Map<Integer, String> coverUrlMap = new HashMap<>();

    public CommodityPagerAdapter(Context context, List<CommodityBean.Commodity> commodityList) {
        this.context = context;
        this.commodityList = commodityList;
        inflateItemViews();
    }

    private void inflateItemViews() {
        for (int i = 0; i < commodityList.size(); i++) {
            View view = View.inflate(context, R.layout.item_mainviewpager_commodity, null);
            itemViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return commodityList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the match is by identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in itemViews for reuse. Removing it here matters because instantiateItem
        // adds the same view back, and a view can have only one parent.
        container.removeView(itemViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = itemViews.get(position);
        final CommodityItemHolder holder = new CommodityItemHolder();
        final CommodityBean.Commodity commodity = commodityList.get(position);
        holder.titleText = (TextView) view.findViewById(R.id.title_tv);
        holder.coverImage = (CircleTopImageView) view.findViewById(R.id.image1);
        holder.priceText = (TextView) view.findViewById(R.id.price_tv);
        holder.buyCountText = (TextView) view.findViewById(R.id.buy_count);
        holder.titleText.setText(commodity.getCommodity_name());
        holder.priceText.setText(CommonUtils.roundToTwoDecimals(commodity.getMinCommodityTypePrice()));
        // A null sales volume is shown as 0 buyers rather than as the text null.
        if (commodity.getSumSalesVolume() == null) {
            holder.buyCountText.setText("0" + "人购买");
        } else {
            holder.buyCountText.setText(commodity.getSumSalesVolume() + "人购买");
        }

        final List<CommodityBean.CommodityCover> commodityCoverList = commodity.getCommodityCover();
        if (commodityCoverList != null && commodityCoverList.size() > 0) {
            if (commodityCoverList.get(0).getCommodity_cover_url() != null) {
                // The check matches ".gif" anywhere in the URL, so "x.gif?v=2" counts as a GIF.
                // GIFs load from the full URL and fill neither map, so a tap on one sends a null
                // qqurl and no bitmap.
                if (commodityCoverList.get(0).getCommodity_cover_url().contains(".gif")) {
                    Glide.with(context).load(commodityCoverList.get(0).getCommodity_cover_url()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.coverImage);
                } else {
                    coverUrlMap.put(commodity.getCommodity_id(), commodityCoverList.get(0).getCommodity_cover_compress_url());
                    Glide
                            .with(context)
                            .load(commodityCoverList.get(0).getCommodity_cover_compress_url())
                            .asBitmap()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // keep the loaded cover so the detail page can show it at once
                                    bitmapCache.put(commodity.getCommodity_id(), bitmap);
                                    holder.coverImage.setImageBitmap(bitmap);
                                }
                            });
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HealthBodyDetailActivity.class);
                intent.putExtra("commodity_id", commodity.getCommodity_id());
                intent.putExtra("qqurl", coverUrlMap.get(commodity.getCommodity_id()));
                // A quality-30 JPEG keeps the byte array small, because intent extras travel in a
                // size-limited Binder transaction. If no bitmap has loaded yet, the extra is left
                // out.
                Bitmap bitmap = bitmapCache.get(commodity.getCommodity_id());
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                    intent.putExtra("bitmap", byteArrayOutputStream.toByteArray());
                }
                context.startActivity(intent);
            }
        });
        // Pairs with destroyItem, which removes this same view again.
        container.addView(view);
        return view;
    }

    class CommodityItemHolder {
        TextView titleText;
        CircleTopImageView coverImage;
        TextView priceText;
        TextView buyCountText;
    }
}
