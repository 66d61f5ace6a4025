package com.galsaria.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One piece of music from a raw resource, played through MediaPlayer. MediaPlayer.create returns
 * null when the file can't be prepared; the tune then stays silent.
 */
public class Tune {
	/**
	 * Null when MediaPlayer.create failed or after destroy; every method checks it first.
	 */
	MediaPlayer		player;

	public Tune(Context context, int resId) {
		player=MediaPlayer.create(context, resId);
	}

	/** Starts the tune, or goes on from where pause left it. */
	public void play(boolean loop) {
		if (player!=null) {
			// Looping is set on every start, so a resumed tune takes the latest flag.
			player.setLooping(loop);
			player.start();
		}
	}

	public void setVolume(float volume) {
		if (player!=null) player.setVolume(volume, volume);
	}

	public boolean isPlaying() {
		return (player!=null) && player.isPlaying();
	}

	public void pause() {
		if (player!=null) player.pause();
	}

	public void stop() {
		if (player!=null) player.stop();
	}

	public void destroy() {
		if (player!=null) player.release();
		// Cleared after release so later calls skip the freed player and a second destroy does
		// nothing.
		player=null;
	}
}
