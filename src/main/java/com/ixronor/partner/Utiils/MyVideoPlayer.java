/*
 * Adds only the XML attribute constructor to JCVideoPlayerStandard, so layouts can inflate it with
 * the inherited behaviour.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 自定义视频Player
 */
public class MyVideoPlayer extends JCVideoPlayerStandard {

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
