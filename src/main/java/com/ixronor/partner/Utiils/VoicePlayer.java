/*
 * Plays one audio path through a MediaPlayer while animating a CheckBox background, stopping other
 * JCVideoPlayer videos first. play starts the animation and prepares the source asynchronously.
 * stop, also run on completion, halts playback and restores the default background. Errors release
 * the player and build a new one with the same listeners. Both play and stop touch the CheckBox,
 * so they belong on the main thread.
 */
package com.ixronor.partner.Utiils;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.CheckBox;

import com.ixronor.partner.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.Timer;

//录音播放
public class VoicePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Public, and replaced whenever the player is rebuilt, so references held outside this class
     * can go stale.
     */
    public MediaPlayer mediaPlayer; // 媒体播放器
    private Timer timer;
    private String path;
    private AnimationDrawable animation;

    private CheckBox checkBox;

    public VoicePlayer(String path, CheckBox checkBox) {
        this.path = path;
        this.checkBox = checkBox;
        try {
            initMediaPlayer();
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    public void play() {
        JCVideoPlayer.releaseAllVideos();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        checkBox.setBackgroundResource(R.drawable.voiceplay);
        // The cast requires voiceplay to inflate as an AnimationDrawable.
        animation = (AnimationDrawable) checkBox.getBackground();
        animation.start();
        prepareAndPlay(0);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // If stop is illegal in the player's current state, the player is released and rebuilt
        // rather than left unusable.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

        } catch (IllegalStateException e) {
            //重置
            mediaPlayer.release();
            initMediaPlayer();
        }
        // The animation is read again from the current background before it is stopped, then the
        // default image replaces it.
        animation = (AnimationDrawable) checkBox.getBackground();
        animation.stop();
        checkBox.setBackgroundResource(R.drawable.videoplaydefault);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.e("mediaPlayer", "onCompletion");
        stop();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        Log.e("play", bufferingProgress + "% buffer");
    }

    /**
     * 装载路径
     */
    private void prepareAndPlay(int position) {
        try {
            // reset clears the previous source so setDataSource is allowed on a reused player. The
            // prepared listener set after prepareAsync replaces this object's own, starts playback
            // when preparation finishes, and seeks only if position is positive.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(position));
        } catch (Exception e) {
            stop();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        mp.release();
        // Only the current player is rebuilt, so an error from a player that was already replaced
        // leaves the live one alone.
        if (mp == mediaPlayer) {
            initMediaPlayer();
        }
        return false;
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private final class SeekOnPreparedListener implements
            android.media.MediaPlayer.OnPreparedListener {

        private int position;

        public SeekOnPreparedListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

}
