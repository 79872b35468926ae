/*
 * Provides ViewPager pages for news items from views inflated in the constructor, one per item, so
 * page i always reuses view i and views are never recycled between positions. instantiateItem
 * rebinds text, loads the cover with Glide according to the first fragment type, and sets a click
 * listener that opens PhotoNewsDetailActivity. A type "1" item with a static cover keeps its
 * bitmap in bitmapCache by news id, and the click sends it to the detail screen as JPEG bytes when
 * it is present.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.main.bean.VideoNews.News;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsPagerAdapter extends PagerAdapter {

    private ArrayList<News> newsList = new ArrayList<>();
    /**
     * Filled once in the constructor and indexed by page position, so newsList must not grow
     * afterwards or the new positions have no view.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();     //ViewPager中总共需要的View
    private Context context;

    /**
     * Maps a news id to its cover bitmap; only type "1" items with a non-GIF cover are ever added.
     */
    private Map<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();

    public NewsPagerAdapter(Context context, ArrayList<News> newsList) {
        this.context = context;
        this.newsList = newsList;

        inflateViews();
    }

    /*** 获取里面需要使用的总view ,目前该布局不会重用view，所以创建的item只限于已经确定的*/
    private void inflateViews() {
        // For four news items this inflates four views up front, and all of them live as long as
        // the adapter.
        for (int len = 0; len < newsList.size(); len++) {
            View view = View.inflate(context, R.layout.item_mainviewpager_news, null);
            itemViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a reference comparison is
        // enough.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {       //销毁一个View
        // Only detaches the view; it stays in itemViews and is re-added and rebound the next time
        // its position is instantiated.
        container.removeView(itemViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {   //创建该位置的View
        View view = itemViews.get(position);

        // A new holder is built on every instantiation and never stored on the view, so each call
        // repeats the findViewById lookups.
        NewsPagerViewHolder holder = new NewsPagerViewHolder();

        holder.nameTv = (TextView)view.findViewById(R.id.name_tv);
        holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
        holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
        holder.imageView = (ImageView) view.findViewById(R.id.image1);
        holder.seeCountTv = (TextView) view.findViewById(R.id.seecount);
        holder.commentCountTv = (TextView) view.findViewById(R.id.commentcount);
        holder.shareCountTv = (TextView) view.findViewById(R.id.sharecount);
        holder.videoStartView = (ImageView) view.findViewById(R.id.video_start);
        holder.videoTimeTv = (TextView) view.findViewById(R.id.video_time);

        final News news = newsList.get(position);

        holder.nameTv.setText(news.getUser_name());
        holder.timeTv.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
        holder.titleTv.setText(news.getNews_title());
        // The counts, and later the id sent to the detail screen, go through
        // CommonUtils.trimTrailingZeros before use.
        holder.seeCountTv.setText(CommonUtils.trimTrailingZeros(news.getSeeCount()));
        holder.commentCountTv.setText(CommonUtils.trimTrailingZeros(news.getCommentCount()));
        holder.shareCountTv.setText(CommonUtils.trimTrailingZeros(news.getShareCount()));

        // The first fragment type picks the load. "1" uses the GIF or cached-bitmap path, "2"
        // loads a static bitmap straight into the view without caching it, and any other type
        // leaves the image and video views as the last bind left them. Both lists need at least
        // one entry for these get(0) calls.
        if(news.getFragmentTypeList().get(0).equals("1")){
            if(news.getNewsCover().get(0).contains(".gif")){
                Glide.
                        with(context).
                        load(news.getNewsCover().get(0)).
                        asGif().
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        into(holder.imageView);
            }else{
                Glide.
                        with(context).
                        load(news.getNewsCover().get(0)).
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
            }


            // Video indicators are hidden explicitly because the same view can be bound again
            // later.
            holder.videoStartView.setVisibility(View.GONE);
            holder.videoTimeTv.setVisibility(View.GONE);
        }else if(news.getFragmentTypeList().get(0).equals("2")) {
            Glide.
                    with(context).
                    load(news.getNewsCover().get(0)).
                    asBitmap().
                    centerCrop().
                    into(holder.imageView);


            holder.videoStartView.setVisibility(View.GONE);
            holder.videoTimeTv.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsDetailIntent = new Intent(context, PhotoNewsDetailActivity.class);
                newsDetailIntent.putExtra("news_id", CommonUtils.trimTrailingZeros(news.getNews_id()));
                newsDetailIntent.putExtra("sharetype", 3);

                // With no cached bitmap the detail screen gets no bitmap extra, for example for
                // GIF covers, type "2" items or a tap before the load finishes.
                Bitmap bitmap = bitmapCache.get(news.getNews_id());
                if(bitmap != null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 30 out of 100 reduces the size of the byte array placed in
                    // the Intent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, /*新闻封面压缩质量，百分比*/30, baos);
                    newsDetailIntent.putExtra("bitmap",baos.toByteArray());
                }

                context.startActivity(newsDetailIntent);
            }
        });

        // The page view must be attached to the container before it is returned, which pairs with
        // the removeView in destroyItem.
        container.addView(view);
        return view;
    }


    class NewsPagerViewHolder{
        TextView nameTv;
        TextView timeTv;
        TextView titleTv;
        ImageView imageView;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView videoStartView;
        TextView videoTimeTv;
    }
}
