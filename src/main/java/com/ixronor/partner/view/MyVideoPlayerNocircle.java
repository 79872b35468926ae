/*
 * The video player of the health video rows: JCVideoPlayerStandard with a duration label over the
 * cover (durationText, shown only before playback starts), the cover image as thumbImage, the id
 * of the news it plays (newsId), and a listener told each time playback is started from this
 * player (setItemclick), so the list can remember which row plays. Each start of playback reports the news as read
 * (type 3, the video news type of the rows' shares).
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.api.NewsReportApi;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class MyVideoPlayerNocircle extends JCVideoPlayerStandard {

    public interface ItemClickListener {
        void onItemClick();
    }

    public TextView durationText;
    public ImageView thumbImage;
    public String newsId;
    private ItemClickListener itemClickListener;

    public MyVideoPlayerNocircle(Context context) {
        super(context);
    }

    public MyVideoPlayerNocircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        durationText = (TextView) findViewById(R.id.video_duration);
        thumbImage = thumbImageView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_videoplayer_nocircle;
    }

    public void setItemclick(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void prepareMediaPlayer() {
        super.prepareMediaPlayer();
        NewsReportApi.reportNewsRead(3, newsId);
        if (itemClickListener != null) {
            itemClickListener.onItemClick();
        }
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        if (durationText != null) {
            durationText.setVisibility(currentState == CURRENT_STATE_NORMAL ? View.VISIBLE : View.GONE);
        }
    }
}
