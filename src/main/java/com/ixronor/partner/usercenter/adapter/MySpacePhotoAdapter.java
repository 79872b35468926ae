/*
 * Renders a personal album as a single list item holding a GridLayout: an upload tile comes first,
 * then one tile per album entry. Image tiles open an ImageBrowser and video tiles open
 * PlayVideoActivity. The upload tile opens a bottom popup whose choices call back into
 * MySpaceActivity for the camera, the gallery, recording and local video, each gated by
 * remainingSlots, which updateAlbum sets together with the new album data. getCount is fixed at 1
 * and getView inflates afresh each time, ignoring convertView, so every refresh rebuilds the whole
 * grid.
 */
package com.ixronor.partner.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.MySpaceRecordActivity;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.bean.PersonalPhotoBean;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;
import java.util.List;

public class MySpacePhotoAdapter extends BaseAdapter {

    private Context context;
    private PersonalPhotoBean photoBean;
    /**
     * imageUrls and imageViews run in parallel: index i in both refers to the same image tile.
     * Videos are added to neither, so a browser index counts images only.
     */
    private List<String> imageUrls = new ArrayList<>();
    private List<CircleAllImageView> imageViews = new ArrayList<>();
    private MySpaceActivity activity;
    /**
     * Stays 0 until updateAlbum is called, so before then every popup choice shows the album-full
     * toast.
     */
    private int remainingSlots;
    private int itemWidth, itemMargin;
    private PopupWindow popupWindow;

    public MySpacePhotoAdapter(MySpaceActivity activity, PersonalPhotoBean photoBean) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Splits the screen width, minus the horizontal spacing, into three square tiles per row.
        // For example, if dpToPx(8) returns 24 and dpToPx(22) returns 66, a 1080-pixel screen
        // gives (1080 - 72 - 66) / 3 = 314 pixels, with integer division dropping any remainder.
        itemWidth = (dm.widthPixels - AppContextUtils.dpToPx(8) * 3 - AppContextUtils.dpToPx(22)) / 3;
        itemMargin = AppContextUtils.dpToPx(4);
        this.context = activity;
        this.activity = activity;
        this.photoBean = photoBean;
    }

    public void updateAlbum(PersonalPhotoBean photoBean, int remainingSlots) {
        this.photoBean = photoBean;
        this.remainingSlots = remainingSlots;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The whole album is one row, so the list never asks for more than position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Only position 0 is requested, which returns the first album entry rather than the whole
        // album. An empty or null album list would throw here.
        return photoBean.getUserAlbumList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new view is inflated on every call instead of reusing convertView, so the grid is
        // always built from scratch with the current data.
        final View itemView = View.inflate(context, R.layout.item_photo_and_video, null);
        GridLayout gridLayout = (GridLayout) itemView.findViewById(R.id.gridlayout);
        //上传图片view
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        itemParam.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        CircleAllImageView photoView = new CircleAllImageView(context);
        photoView.setLayoutParams(itemParam);
        photoView.setImageResource(R.drawable.upload_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePopup(itemView);
            }
        });
        // The upload tile is added before the album tiles, so it always sits at the first grid
        // cell.
        gridLayout.addView(photoView);
        //获取相册数据
        if (photoBean.getUserAlbumList() == null || photoBean.getUserAlbumList().size() <= 0) {
            return itemView;
        }

        addAlbumViews(photoBean, gridLayout);

        //图片浏览
        for (int i = 0; i < imageViews.size(); i++) {
            final int j = i;
            imageViews.get(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageBrowser(activity, imageUrls, j).show();
                }
            });
        }
        return itemView;
    }

    /**
     * Clears both image lists before refilling them, so repeated binds do not pile up stale tiles
     * or URLs. Type 1 entries become image tiles and type 2 entries become video tiles; any other
     * type is skipped.
     */
    private void addAlbumViews(PersonalPhotoBean photoBean, GridLayout gridLayout) {
        LinearLayout.LayoutParams itemParam;
        imageViews.clear();
        imageUrls.clear();
        for (final PersonalPhotoBean.UserAlbumList userAlbumList : photoBean.getUserAlbumList()) {
            if (userAlbumList.getAlbum_file_type() == 1) {
                //图片
                itemParam = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                itemParam.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                CircleAllImageView userPhotoView = new CircleAllImageView(context);
                userPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                userPhotoView.setLayoutParams(itemParam);
                Glide.with(context).load(userAlbumList.getAlbum_file_url()).asBitmap().centerCrop().into(userPhotoView);

                imageViews.add(userPhotoView);
                imageUrls.add(userAlbumList.getAlbum_file_url());
                gridLayout.addView(userPhotoView);

            } else if (userAlbumList.getAlbum_file_type() == 2) {
                //视频
                itemParam = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                itemParam.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                itemParam.gravity = Gravity.CENTER;

                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(itemParam);

                // -1 is MATCH_PARENT, so the cover image fills the whole tile.
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(-1, -1);
                CircleAllImageView videoView = new CircleAllImageView(context);
                videoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                videoView.setLayoutParams(imageParam);
                Glide.with(context).load(userAlbumList.getAlbum_file_cover()).asBitmap().centerCrop().into(videoView);
                frameLayout.addView(videoView);

                LinearLayout.LayoutParams playParam = new LinearLayout.LayoutParams(AppContextUtils.dpToPx(45), AppContextUtils.dpToPx(45));
                // Centers the play icon inside the tile by offsetting its left and top by half the
                // leftover space. With a 314-pixel tile and a 135-pixel icon, the offset is (314 -
                // 135) / 2 = 89.
                playParam.setMargins((itemWidth - AppContextUtils.dpToPx(45)) / 2, (itemWidth - AppContextUtils.dpToPx(45)) / 2, 0, 0);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(playParam);
                imageView.setImageResource(R.drawable.videoplay_click);
                frameLayout.addView(imageView);
                // The whole frame is the click target. The video URL and its height and width go
                // to the player under these keys.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("path", userAlbumList.getAlbum_file_url());
                        intent.putExtra("videoheight", userAlbumList.getAlbum_file_high());
                        intent.putExtra("videowidth", userAlbumList.getAlbum_file_wide());
                        context.startActivity(intent);
                    }
                });
                gridLayout.addView(frameLayout);
            }
        }
    }

    /**
     * Builds a fresh popup on each tap and keeps it in popupWindow so the button listeners can
     * dismiss it. Every option except cancel first checks remainingSlots.
     */
    private void showChoosePopup(View view) {
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_choosephotoandvideo, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitting the
        // content.
        popupWindow = new PopupWindow(contentView, -1, -2);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
        // Setting a background drawable along with focusable and outside-touchable lets a tap
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        TextView cameraView = (TextView) contentView.findViewById(R.id.camera);
        TextView photoView = (TextView) contentView.findViewById(R.id.photo_content);
        TextView videoCameraView = (TextView) contentView.findViewById(R.id.video_camera);
        TextView videoChooseView = (TextView) contentView.findViewById(R.id.video_content);
        TextView cancelView = (TextView) contentView.findViewById(R.id.cancel);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no slots left, a toast is shown instead, and the popup closes either way.
                if (remainingSlots > 0) {
                    activity.checkCameraPermission();
                } else {
                    CommonUtils.showToastMessage("相册已到达最大数量");
                }
                popupWindow.dismiss();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remainingSlots > 0) {
                    activity.checkStoragePermission();
                } else {
                    CommonUtils.showToastMessage("相册已到达最大数量");
                }
                popupWindow.dismiss();
            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        videoCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remainingSlots > 0) {
                    // The activity receives the recording result under request code 456.
                    activity.startActivityForResult(new Intent(activity, MySpaceRecordActivity.class), 456);
                } else {
                    CommonUtils.showToastMessage("相册已到达最大数量");
                }
                popupWindow.dismiss();
            }
        });

        videoChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remainingSlots > 0) {
                    activity.pickLocalVideo();
                } else {
                    CommonUtils.showToastMessage("相册已到达最大数量");
                }
                popupWindow.dismiss();
            }
        });
        // The window is dimmed to half alpha while the popup shows. The dismiss listener restores
        // full alpha whichever way the popup closes.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ShareUtils.setWindowAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(activity, 1f);
            }
        });
    }
}
