/*
 * Binds a list of News items to list rows and picks one of four row layouts by how many cover URLs
 * an item has: none, one, two, or three or more. Glide loads the covers in the background. Any
 * cover URL containing ".gif" goes straight into its ImageView, while a static first cover is
 * caught as a Bitmap and stored in bitmapCache under the news id. Each row's share button opens a
 * bottom PopupWindow; its options pass the title, the first text fragment and either the cached
 * bitmap (WeChat) or the first cover URL (QQ) to ShareUtils2. The context must be an Activity,
 * because the popup dims and then restores that Activity's window.
 */
package com.ixronor.partner.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.bean.VideoNews.News;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Backing data that getCount, getItem and getView read by position; setNewsList replaces it as
     * a whole, and it must not be null when the list asks for its count.
     */
    private List<News> newsList;
    /**
     * Used to inflate rows, to start Glide loads and, cast to Activity, to change window alpha
     * around the share popup, so it has to be an Activity context.
     */
    private Context context;

    //分享选项
    private PopupWindow sharePopup;

    //分享的文本
    String shareText;

    /**
     * Maps a news id to its first static cover bitmap once Glide delivers it. Text-only rows store
     * null, and GIF first covers store nothing, so lookups for those ids return null. Share
     * handlers read it at click time, so sharing before the image arrives sends no thumbnail.
     */
    private Map<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();

    public NewsListAdapter(List<News> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    /**
     * Hands out the live map rather than a copy, so callers also see entries that later image
     * loads add.
     */
    public Map<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Only swaps the reference; the ListView shows the new items once the caller calls
     * notifyDataSetChanged.
     */
    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    //新闻List的布局也是根据封面的样式来的
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // news is captured by the click listeners and Glide targets below, so it must stay
        // effectively final.
        News news = newsList.get(position);

        //每次都重新创建布局，不复用convertView
        convertView = null;

        // Branch order decides the layout. A null or empty cover list goes to the text-only row,
        // more than two covers to the three-image row, and exactly two or exactly one to their own
        // rows. For example, five covers select the three-image row and only covers 0 to 2 are
        // shown. Because convertView was cleared just above, every branch inflates a new row and
        // attaches a fresh holder.
        if (news.getNewsCover() == null || news.getNewsCover().size() < 1) {
            //不含图片
            if (convertView == null) {
                // The holder is stored as the row's tag and read back through getTag below, so
                // binding code works the same whether or not the row was just inflated.
                NoPhotoViewHolder viewHolder = new NoPhotoViewHolder();
                convertView = View.inflate(context, R.layout.item_nophotonews, null);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.seeCountTv = (TextView) convertView.findViewById(R.id.seecount);
                viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.commentcount);
                viewHolder.shareCountTv = (TextView) convertView.findViewById(R.id.sharecount);
                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_img);
                viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(viewHolder);
            }

            //无封面，缓存中放入null
            bitmapCache.put(news.getNews_id(),null);

            // The cast matches the holder type set a few lines above; a tag from another branch's
            // layout would fail here.
            NoPhotoViewHolder holder = (NoPhotoViewHolder) convertView.getTag();

            holder.titleTv.setText(news.getNews_title());
            holder.nameTv.setText(news.getUser_name());
            // The time text is relative to the moment of binding, so it only changes when the row
            // is bound again.
            holder.timeTv.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
            // Only the first text fragment is shown as the preview; with no fragments, contentTv
            // keeps whatever the inflated layout holds.
            if(news.getFragmentTextDescribeList() != null && news.getFragmentTextDescribeList().size()>0){
                holder.contentTv.setText(news.getFragmentTextDescribeList().get(0));
            }
            holder.seeCountTv.setText(news.getSeeCount());
            holder.commentCountTv.setText(news.getCommentCount());
            holder.shareCountTv.setText(news.getShareCount());


            // The anonymous listener needs an effectively final reference to the row, which
            // showSharePopup uses as the anchor view for showAtLocation.
            final View finalConvertView = convertView;
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null URL is passed because text-only items have no cover for the QQ share.
                    showSharePopup(finalConvertView,news,null);
                }
            });

        } else if (news.getNewsCover().size() > 2) {
            //包含超过2张图片的头像
            if (convertView == null) {
                PhotoThreeViewHolder viewHolder = new PhotoThreeViewHolder();
                convertView = View.inflate(context, R.layout.item_threephotonews, null);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.image1View = (ImageView) convertView.findViewById(R.id.image1);
                viewHolder.image2View = (ImageView) convertView.findViewById(R.id.image2);
                viewHolder.image3View = (ImageView) convertView.findViewById(R.id.image3);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.seeCountTv = (TextView) convertView.findViewById(R.id.seecount);
                viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.commentcount);
                viewHolder.shareCountTv = (TextView) convertView.findViewById(R.id.sharecount);
                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_img);

                convertView.setTag(viewHolder);
            }

            // Same tag-and-cast pattern as the text-only row, but with the three-image holder.
            PhotoThreeViewHolder holder = (PhotoThreeViewHolder) convertView.getTag();

            //绑定该条新闻信息
            holder.titleTv.setText(news.getNews_title());

            // Each cover index is checked for presence and for a null entry, so a missing URL
            // simply leaves that ImageView unset.
            if(news.getNewsCover() != null){
                if(news.getNewsCover().size() >0 && news.getNewsCover().get(0) != null){
                    // The ".gif" test matches anywhere in the URL, not only at the end. Matching
                    // URLs load as animated GIFs with SOURCE disk caching, which keeps the
                    // original downloaded data, and they never reach bitmapCache.
                    if(news.getNewsCover().get(0).contains(".gif")){
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(0)).
                                asGif().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(holder.image1View);
                    }else{
                        // A static first cover is decoded as a center-cropped Bitmap into a
                        // SimpleTarget. Its callback both caches the bitmap for sharing and sets
                        // it on image1View by hand, because this target is not bound to any view.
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
                                        holder.image1View.setImageBitmap(resource);
                                    }
                                });
                    }
                }
                if(news.getNewsCover().size() >1 && news.getNewsCover().get(1) != null){
                    if(news.getNewsCover().get(1).contains(".gif")){
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(1)).
                                asGif().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(holder.image2View);
                    }else{
                        // The second and third covers go straight into their ImageViews; only the
                        // first cover is ever cached for sharing.
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(1)).
                                asBitmap().
                                centerCrop().
                                into(holder.image2View);
                    }

                }
                if(news.getNewsCover().size() >2 && news.getNewsCover().get(2) != null){
                    if(news.getNewsCover().get(2).contains(".gif")){
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(2)).
                                asGif().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(holder.image3View);
                    }else{
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(2)).
                                asBitmap().
                                centerCrop().
                                into(holder.image3View);
                    }
                }

            }


            holder.nameTv.setText(news.getUser_name());
            holder.timeTv.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
            holder.seeCountTv.setText(news.getSeeCount());
            holder.commentCountTv.setText(news.getCommentCount());
            holder.shareCountTv.setText(news.getShareCount());

            final View finalConvertView = convertView;
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cover 0 is read again when the button is clicked, not when the row is bound,
                    // and becomes the image URL for the QQ option.
                    showSharePopup(finalConvertView,news,news.getNewsCover().get(0));
                }
            });

        } else if (news.getNewsCover().size() == 2) {
            //恰好只有两幅图片的头像
            if (convertView == null) {
                PhotoTwoViewHolder viewHolder = new PhotoTwoViewHolder();
                convertView = View.inflate(context, R.layout.item_twophotonews, null);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.image1View = (ImageView) convertView.findViewById(R.id.image1);
                viewHolder.image2View = (ImageView) convertView.findViewById(R.id.image2);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.seeCountTv = (TextView) convertView.findViewById(R.id.seecount);
                viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.commentcount);
                viewHolder.shareCountTv = (TextView) convertView.findViewById(R.id.sharecount);
                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_img);


                convertView.setTag(viewHolder);
            }
            PhotoTwoViewHolder holder = (PhotoTwoViewHolder) convertView.getTag();

            //绑定该条新闻信息
            holder.titleTv.setText(news.getNews_title());


            // Same loading rules as the three-image row, limited to covers 0 and 1; only cover 0
            // can enter bitmapCache.
            if(news.getNewsCover() != null){
                if(news.getNewsCover().size() >0 && news.getNewsCover().get(0) != null){
                    if(news.getNewsCover().get(0).contains(".gif")){
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(0)).
                                asGif().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(holder.image1View);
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
                                        holder.image1View.setImageBitmap(resource);
                                    }
                                });
                    }

                }
                if(news.getNewsCover().size() >1 && news.getNewsCover().get(1) != null){
                    if(news.getNewsCover().get(1).contains(".gif")){
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(1)).
                                asGif().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(holder.image2View);
                    }else{
                        Glide.
                                with(context).
                                load(news.getNewsCover().get(1)).
                                asBitmap().
                                centerCrop().
                                into(holder.image2View);
                    }
                }

            }

            holder.nameTv.setText(news.getUser_name());
            holder.timeTv.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
            holder.seeCountTv.setText(news.getSeeCount());
            holder.commentCountTv.setText(news.getCommentCount());
            holder.shareCountTv.setText(news.getShareCount());

            final View finalConvertView = convertView;
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the other image rows, the first cover URL is handed to the popup for
                    // the QQ option.
                    showSharePopup(finalConvertView,news,news.getNewsCover().get(0));
                }
            });

        } else if (news.getNewsCover().size() == 1) {
            //恰好只有一幅图片的头像
            if (convertView == null) {
                PhotoOneViewHolder viewHolder = new PhotoOneViewHolder();
                convertView = View.inflate(context, R.layout.item_onephotenews, null);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.image1View = (ImageView) convertView.findViewById(R.id.image1);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                viewHolder.seeCountTv = (TextView) convertView.findViewById(R.id.seecount);
                viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.commentcount);
                viewHolder.shareCountTv = (TextView) convertView.findViewById(R.id.sharecount);
                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_img);

                convertView.setTag(viewHolder);
            }
            PhotoOneViewHolder holder = (PhotoOneViewHolder) convertView.getTag();

            //绑定该条新闻信息
            holder.titleTv.setText(news.getNews_title());

            // The one-image row repeats the first-cover rule: GIFs load directly into the view,
            // and static images are cached under the news id and set by hand.
            if(news.getNewsCover() != null && news.getNewsCover().size() >0 && news.getNewsCover().get(0) != null){
                if(news.getNewsCover().get(0).contains(".gif")){
                    Glide.
                            with(context).
                            load(news.getNewsCover().get(0)).
                            asGif().
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            into(holder.image1View);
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
                                    holder.image1View.setImageBitmap(resource);
                                }
                            });
                }
            }

            holder.nameTv.setText(news.getUser_name());
            holder.timeTv.setText(DateUtils.formatRelativeTime(news.getEstablish_time()).toString());
            holder.seeCountTv.setText(news.getSeeCount());
            holder.commentCountTv.setText(news.getCommentCount());
            holder.shareCountTv.setText(news.getShareCount());

            final View finalConvertView = convertView;
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSharePopup(finalConvertView,news,news.getNewsCover().get(0));
                }
            });

        }

        // The four branch conditions cover every cover count from zero upward, so a freshly
        // inflated row is always returned.
        return convertView;
    }

    /**
     * 显示分享选项
     */
    private void showSharePopup(View view, News news, String url) {
        // The popup content is inflated with the application context, while the background colour
        // and window dimming use the adapter's Activity context.
        View popview = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);
        // Every call builds a new PopupWindow and stores it in the field. The option handlers read
        // the field when clicked, so they dismiss the most recently shown popup.
        sharePopup = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable combined with focusable and outside-touchable lets an outside
        // touch or the back key close the popup, which runs the dismiss listener below.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
        sharePopup.setBackgroundDrawable(dw);
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);


        // Options are wired before the popup is shown, so a tap can never reach an unbound button.
        bindShareOptions(popview,news,url);

        // Dims the Activity window to half opacity behind the popup; the dismiss listener sets it
        // back to 1.
        ShareUtils.setWindowAlpha((Activity)context, 0.5f);//背景变暗

        // The row only supplies the window token; the popup always appears at the bottom centre of
        // the screen, whichever row was tapped.
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//显示popupWindow

        // Alpha is restored however the popup closes, whether through an option tap, an outside
        // touch or the back key.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景亮色
                ShareUtils.setWindowAlpha((Activity) context, 1f);
            }
        });


    }

    /**
     * Computes shareText once and then wires three buttons. Each button dismisses the popup first
     * and then calls ShareUtils2 with the news id, the literal 3 and a query string built from the
     * id. For an id of 42 the string is ?newsId=42.
     */
    private void bindShareOptions(View popview, News news,String url) {
        //设置分享的文字
        if(news.getFragmentTextDescribeList() != null && news.getFragmentTextDescribeList().size() >0){
            // Falls back to an empty string when there are no text fragments, so the text passed
            // to the share calls is never null.
            shareText = news.getFragmentTextDescribeList().get(0);
        }else{
            shareText = "";
        }

        popview.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                // The two WeChat options differ only in this boolean, true here and false in the
                // next handler. Both take the thumbnail from bitmapCache at click time, which
                // gives null for text-only items, GIF first covers or a cover that is still
                // loading.
                ShareUtils2.shareWebpageToWechat(context, news.getNews_id(),3,
                        true, "?newsId=" + news.getNews_id(),news.getNews_title(),shareText, bitmapCache.get(news.getNews_id()));
            }
        });

        popview.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                ShareUtils2.shareWebpageToWechat(context, news.getNews_id(),3,
                        false, "?newsId=" + news.getNews_id(),news.getNews_title(),shareText, bitmapCache.get(news.getNews_id()));
            }
        });

        popview.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                // QQ receives the cover URL given to showSharePopup instead of a bitmap, together
                // with AppConfig.tencentApi.
                ShareUtils2.shareLinkToQq(context, AppConfig.tencentApi, news.getNews_id(),3, "?newsId=" + news.getNews_id(),
                        news.getNews_title(),shareText, url);
            }
        });

    }


    /**
     * 包含2幅以上图片的列表项
     */
    class PhotoThreeViewHolder {
        TextView titleTv;
        ImageView image1View;
        ImageView image2View;
        /**
         * Shows cover 2; any covers after the third have no view in this row.
         */
        ImageView image3View;
        TextView nameTv;
        TextView timeTv;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView shareButton;
    }

    /**
     * 包含2幅图片的列表项
     */
    class PhotoTwoViewHolder {
        TextView titleTv;
        ImageView image1View;
        ImageView image2View;
        TextView nameTv;
        TextView timeTv;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView shareButton;
    }

    /**
     * 包含一幅图片的列表项
     */
    class PhotoOneViewHolder {
        TextView titleTv;
        ImageView image1View;
        TextView nameTv;
        TextView timeTv;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView shareButton;
    }

    /**
     * 不含照片的列表项
     */
    class NoPhotoViewHolder {
        TextView titleTv;
        TextView nameTv;
        TextView timeTv;
        TextView seeCountTv;
        TextView commentCountTv;
        TextView shareCountTv;
        ImageView shareButton;
        /**
         * Present only in the text-only row, where it shows the first text fragment.
         */
        TextView contentTv;
    }
}
