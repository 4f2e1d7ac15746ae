package se.selvorix.SpaceLaser;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;

/**
 * Plays the laser and explosion sounds on a SoundPool at the options' sound volume.
 */
class GameSoundPlayer {

	public static GameSoundPlayer instance;

	/** Lasers closer together than this are not played again. */
	static final long LASER_INTERVAL_MS = 80;

	final SoundPool soundPool;
	private final int laserSound;
	private final int explosionSound;
	private int laserStream;
	private long lastLaser = -LASER_INTERVAL_MS;

	GameSoundPlayer(Context context) {
		soundPool = new SoundPool.Builder().setMaxStreams(8).build();
		laserSound = soundPool.load(context, R.raw.laser, 1);
		explosionSound = soundPool.load(context, R.raw.explosion, 1);
		instance = this;
	}

	public void playLaser() {
		playLaser(false);
	}

	/** now plays the laser even when the last one has just started. */
	public void playLaser(boolean now) {
		long time = SystemClock.uptimeMillis();
		if (now || time - lastLaser >= LASER_INTERVAL_MS) {
			lastLaser = time;
			laserStream = play(laserSound);
		}
	}

	public void playExplosion() {
		play(explosionSound);
	}

	/** Stops the laser in flight, so that the player's death is heard. */
	public void reset() {
		soundPool.stop(laserStream);
		lastLaser = -LASER_INTERVAL_MS;
	}

	private int play(int sound) {
		float volume = GameActivity.instance.mOptions.soundVolume;
		return volume > 0 ? soundPool.play(sound, volume, volume, 1, 0, 1) : 0;
	}
}
