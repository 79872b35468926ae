/*
 * A full-screen image browser: a black dialog with a ViewPager of ZoomImageViews, one page per
 * URL, opened at the given position, with "n/total" under it. Each picture is loaded with Glide
 * as a bitmap scaled to the screen; a tap on a picture (or Back) closes the browser.
 */
package com.ixronor.partner.ImageBrower;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixronor.partner.R;

import java.util.List;

/**
 * 图片浏览
 */
public class ImageBrowser {

    private Context context;
    private List<String> imageUrls;
    private int position;
    /**
     * Set by each show() and read by every page's tap listener, so a tap dismisses the dialog of
     * the latest show.
     */
    private Dialog dialog;

    /**
     * @param context   所在的Activity
     * @param imageUrls 图片地址
     * @param position  先显示第几张
     */
    public ImageBrowser(Context context, List<String> imageUrls, int position) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.position = position;
    }

    /**
     * 全屏显示图片
     */
    public void show() {
        // Each call builds a fresh dialog, layout and adapter; nothing from an earlier show is
        // reused.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = View.inflate(context, R.layout.dialog_image_browser, null);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.image_browser_pager);
        final TextView indexText = (TextView) view.findViewById(R.id.image_browser_index);

        viewPager.setAdapter(new ImagePagerAdapter());
        // Labels the newly selected page 1-based, e.g. page 2 of 5 URLs shows "3/5".
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                indexText.setText((page + 1) + "/" + imageUrls.size());
            }
        });
        // The adapter is set first, so ViewPager clamps the request to the pages it has: position
        // 7 with 3 URLs lands on page 2.
        viewPager.setCurrentItem(position);
        // The listener does not fire when the requested page is already current, e.g. position 0,
        // so the label is set once here from the clamped page.
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + imageUrls.size());

        dialog.setContentView(view);
        dialog.show();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counted from the caller's list as it was passed in, read again on every call.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            // A new view per page; ViewPager keeps only pages near the current one and destroyItem
            // drops the rest, so a page scrolled back to loads its picture again.
            final ZoomImageView imageView = new ZoomImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The screen size is the target size, so Glide decodes large pictures down to about
            // the screen rather than at full size.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Glide.with(context).load(imageUrls.get(page)).asBitmap()
                    .into(new SimpleTarget<Bitmap>(metrics.widthPixels, metrics.heightPixels) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Until this runs, or if the load fails, the page stays empty but
                            // still closes on a tap.
                            imageView.setImageBitmap(bitmap);
                        }
                    });
            // Added here and removed in destroyItem through the same object returned as the page
            // key.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }
}
