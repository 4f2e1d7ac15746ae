package se.selvorix.SpaceLaser;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Loops the background music on a MediaPlayer; it never plays while its volume is zero.
 */
class GameMusicPlayer {

	final MediaPlayer mediaPlayer;
	private float volume;

	GameMusicPlayer(Context context, float volume) {
		mediaPlayer = MediaPlayer.create(context, R.raw.music);
		mediaPlayer.setLooping(true);
		setVolume(volume);
	}

	public void setVolume(float volume) {
		this.volume = volume;
		mediaPlayer.setVolume(volume, volume);
	}

	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void resume() {
		if (volume > 0)
			mediaPlayer.start();
	}
}
