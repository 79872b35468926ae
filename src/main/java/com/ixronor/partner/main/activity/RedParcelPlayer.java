/*
 * Plays a bundled notification sound through one static MediaPlayer shared by all callers. play
 * first stops and releases any sound still playing, so at most one player exists. The completion
 * listener releases the player once the sound ends.
 */
package com.ixronor.partner.main.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.ixronor.partner.R;

/**
 * 红包提示音播放器
 */
public class RedParcelPlayer {
    private static MediaPlayer player;

    /**
     * 开始播放
     */
    public static void play(Context context) {
        try {
            stop();
            player = MediaPlayer.create(context, R.raw.redparcelcomming);
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (Exception e) {
            // Errors while creating or starting the player are only logged, and the sound is then
            // not played.
            e.printStackTrace();
        }
    }

    /**
     * 结束播放
     */
    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the reference turns a second stop call into a no-op and lets play create a
            // fresh player.
            player = null;
        }
    }
}
