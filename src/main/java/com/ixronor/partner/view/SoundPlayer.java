/*
 * Plays an audio file from a local path and, when playback finishes, shows the idle image and
 * hides the playing one. The MediaPlayer is static, so all instances share one player, and
 * starting any clip releases whatever was loaded before.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class SoundPlayer{
	private static MediaPlayer mediaPlayer;
	private Context context;
	private ImageView idleImage;
	private ImageView playingImage;
	
	public SoundPlayer(Context context,ImageView idleImage,ImageView playingImage){
		this.context=context;
		this.idleImage=idleImage;
		this.playingImage=playingImage;
	}
	public void play(String url) {
			File file = new File(url);
			// A path with no file returns without touching the current player.
			if (!file.exists() || file == null) {
				return;
			}
			Uri uri = Uri.fromFile(file);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// create returns null when the file cannot be prepared; playback is then skipped.
			mediaPlayer = MediaPlayer.create(context, uri);
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					idleImage.setVisibility(View.VISIBLE);
					playingImage.setVisibility(View.GONE);
					// Clears the shared field only if it still points at this player, because a
					// later play call may already have replaced it.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
					mp.release();
				}
			});
	}

	/**
	 * Pauses and rewinds rather than releasing, so the player stays loaded; completion is not
	 * reached, so the images are not switched back here.
	 */
	public void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			Log.e("TAG", "停止播放");
		}
	}
}
