/*
 * Provides ViewPager pages for video-news items, using one view per item inflated in the
 * constructor. instantiateItem chooses the image by news_type: type 1 loads the first cover, and
 * type 2 loads the first fragment's file cover and also shows a play icon and the formatted
 * duration. Both paths cache the decoded bitmap under the news id. A tap on a page opens
 * PhotoNewsDetailActivity with the id and, when a bitmap is cached, a JPEG of it.
 */
package com.ixronor.partner.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.TimeUtils;
import com.ixronor.partner.main.bean.VideoNews.News;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.view.CircleTopImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoPagerAdapter extends PagerAdapter {

    private ArrayList<News> newsList = new ArrayList<>();
    /**
     * Built once in the constructor with one view per item; positions past its size have no view,
     * so newsList must not grow after construction.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();     //ViewPager中总共需要的View
    private Context context;

    /**
     * Filled by both image branches once Glide delivers the bitmap, and read when a page is
     * tapped.
     */
    private Map<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();

    public VideoPagerAdapter(Context context, ArrayList<News> newsList) {
        this.context = context;
        this.newsList = newsList;

        inflateViews();
    }

    /*** 获取里面需要使用的总view ,目前该布局不会重用view，所以创建的item只限于已经确定的*/
    private void inflateViews() {
        // Every page view is inflated up front; for ten items, ten views stay in memory as long as
        // the adapter.
        for (int len = 0; len < newsList.size(); len++) {
            View view = View.inflate(context, R.layout.item_mainviewpager_video, null);
            itemViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so a reference comparison
        // identifies it.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {       //销毁一个View
        // Detaches the view but keeps it in itemViews, so returning to the page re-adds and
        // rebinds the same view.
        container.removeView(itemViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {   //创建该位置的View
        View view = itemViews.get(position);

        VideoPagerViewHolder holder = new VideoPagerViewHolder();

        holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
        // The cast requires the image1 view in this layout to be a CircleTopImageView.
        holder.imageView = (CircleTopImageView) view.findViewById(R.id.image1);
        holder.seeCountTv = (TextView) view.findViewById(R.id.seecount);
        holder.commentCountTv = (TextView) view.findViewById(R.id.commentcount);
        holder.shareCountTv = (TextView) view.findViewById(R.id.sharecount);
        holder.videoStartView = (ImageView) view.findViewById(R.id.video_start);
        holder.videoTimeTv = (TextView) view.findViewById(R.id.video_time);

        final News news = newsList.get(position);

        holder.titleTv.setText(news.getNews_title());
        holder.seeCountTv.setText(news.getSeeCount());
        holder.commentCountTv.setText(news.getCommentCount());
        holder.shareCountTv.setText(news.getShareCount());

        // Types other than 1 and 2 leave the image and video views as the previous bind left them.
        // Type 1 needs a non-empty cover list.
        if(news.getNews_type() == 1){
            Glide.
                    with(context).
                    load(news.getNewsCover().get(0)).
                    asBitmap().
                    centerCrop().
                    into(new SimpleTarget<Bitmap>() {
                        // The SimpleTarget caches the bitmap and sets it on the view by hand,
                        // because the target is not bound to the view.
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmapCache.put(news.getNews_id(),resource);
                            holder.imageView.setImageBitmap(resource);
                        }
                    });
            // Hidden explicitly because a reused view may still show the indicators from an
            // earlier type 2 bind.
            holder.videoStartView.setVisibility(View.GONE);
            holder.videoTimeTv.setVisibility(View.GONE);
        }else if(news.getNews_type() == 2){
            //该新闻有视频
            Glide.
                    with(context).
                    load(news.getFragmentUrl().get(0).getFileCover()).
                    asBitmap().
                    centerCrop().
                    into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmapCache.put(news.getNews_id(),resource);
                            holder.imageView.setImageBitmap(resource);
                        }
                    });
            holder.videoStartView.setVisibility(View.VISIBLE);
            holder.videoTimeTv.setVisibility(View.VISIBLE);

            // The duration comes from the first fragment's video_length, formatted by
            // TimeUtils.formatSeconds; the fragment list must be non-empty, as it must for the
            // cover load above.
            holder.videoTimeTv.setText(TimeUtils.formatSeconds(news.getFragmentUrl().get(0).getVideo_length()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsDetailIntent = new Intent(context, PhotoNewsDetailActivity.class);
                // The id is sent exactly as getNews_id returns it, with no trimming.
                newsDetailIntent.putExtra("news_id", news.getNews_id());
                newsDetailIntent.putExtra("sharetype", 3);

                // A tap before Glide delivers the bitmap finds nothing cached, so the detail
                // screen opens without a bitmap extra.
                Bitmap bitmap = bitmapCache.get(news.getNews_id());
                if(bitmap != null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 30 out of 100 reduces the size of the bytes placed in the
                    // Intent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, /*新闻封面压缩质量，百分比*/30, baos);
                    newsDetailIntent.putExtra("bitmap",baos.toByteArray());
                }

                context.startActivity(newsDetailIntent);
            }
        });

        // Attaching the view before returning it pairs with the removeView call in destroyItem.
        container.addView(view);
        return view;
    }


    class VideoPagerViewHolder{
        TextView titleTv;
        CircleTopImageView imageView;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView videoStartView;
        TextView videoTimeTv;
    }
}
