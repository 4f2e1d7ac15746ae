/*
 * Tests the whole game through GameActivity under Robolectric. start builds the activity and calls
 * the renderer's surface hooks itself, then frames advances the clock and draws frames the way the
 * GL thread would. tap puts a finger down, draws one frame so that the click is taken and tested,
 * then lifts the finger. tilt sends accelerometer values through the sensor manager to
 * onSensorChanged. Most tests go from the menu to a running game through play, then place enemies
 * or powerups by hand.
 */
package se.selvorix.SpaceLaser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Drives GameActivity as Android and GLSurfaceView's thread would: taps and tilts go through
 * the activity, frames through its renderer. Taps are in the 400 x 240 screen space.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		// Gives every media source a 1000 ms length and no preparation delay, so the music player
		// can be created and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private void start() {
		// setup runs create and resume, so the sensor listener is registered and the music starts.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// There is no GL thread here, so the test calls the hooks. 800 x 480 is twice the 400 x
		// 240 screen space.
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, 800, 480);
		frame();
	}

	private void frame() {
		frames(1, 20);
	}

	private void frames(int count, int millis) {
		for (int i = 0; i < count; i++) {
			// Idling the main looper moves the clock that SystemClock.uptimeMillis reads, so the
			// frame's dt is millis / 1000. It also runs any posted work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			activity.renderer.onDrawFrame(null);
		}
	}

	private void touch(int action, float x, float y) {
		View view = activity.glView;
		// This is the reverse of the activity's toScreen, so whatever the view's size, the click
		// arrives at the given x, y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * view.getWidth() / 400, y * view.getHeight() / 240, 0));
	}

	/** A finger down at x, y for one frame. */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The renderer takes the click only in onDrawFrame, so at least one frame must pass
		// between down and up.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tilt(float... values) {
		SensorManager sensors = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		// Values are the device's x, y and z accelerations in m/s², delivered to the listener that
		// onResume registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
	}

	/** Menu, flat posture, calibration, tap: a game on screen 3. */
	private Game play() {
		start();
		// Menu to screen 1, a posture picture to screen 2, and any tap on screen 2 makes the
		// renderer start a game on screen 3.
		tap(359, 126);
		tap(80, 150);
		tap(200, 120);
		return activity.mGame;
	}

	/** An enemy that stands still, spawned at the game's current time. */
	private EnemyShip enemy(Game game, float x, float y, int color) {
		// NopAI keeps the ship's angle, and speed 0 keeps it in place. It still counts as just
		// spawned for its first second.
		EnemyShip enemy = new EnemyShip(new NopAI(), new NopAI(), x, y, color);
		enemy.speed = 0;
		game.enemies.add(enemy);
		return enemy;
	}

	private boolean played(int sound) {
		return shadowOf(activity.mGameSoundPlayer.soundPool).wasResourcePlayed(sound);
	}

	@Test
	public void startShowsMenuWithMusicAndAd() {
		start();
		// With no tap the screen stays 0 across these 60 ms.
		frames(3, 20);
		assertEquals(0, activity.currentScreen);
		assertTrue(activity.mGameMusicPlayer.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertSame(activity.mGame, Game.instance);
	}

	@Test
	public void menuPlaySurvivalOpensPostureScreen() {
		start();
		tap(359, 126);
		assertEquals(1, activity.currentScreen);
	}

	@Test
	public void tapOffTheTextPressesNoButton() {
		start();
		// Same row as the Play text but 6 units right, and then below it: both miss the drawn
		// text's bounds.
		tap(365, 126);
		tap(359, 145);
		assertEquals(0, activity.currentScreen);
		tap(359, 176);
		// Screen 5 is the one submitScore opens.
		assertEquals(5, activity.currentScreen);
		tap(365, 196);
		assertEquals(5, activity.currentScreen);
	}

	@Test
	public void posturePictureSetsTiltAndOpensCalibration() {
		start();
		tap(359, 126);
		tap(320, 150);
		assertEquals(150, activity.tiltOffsetY, 0);
		assertTrue(activity.tiltFlipX);
		assertEquals(2, activity.currentScreen);
		// Held as pictured, past upright; the right edge lowered moves the cursor mirrored
		tilt(4.905f, 3.0f, -8.496f);
		// atan2(4.905, -8.496) is 150 degrees; minus the 150 offset gives a pitch of 0, so y is 0.
		// Then x = 3.0 / 9.81 ≈ 0.31, flipped to -0.31.
		assertEquals(0, activity.sensorValues[1], 0.01);
		assertTrue(activity.sensorValues[0] < -0.2f);
	}

	@Test
	public void posturePicturesShowTheirTopRowAtTheTop() {
		start();
		DrawHelper helper = GameDrawer.instance.drawHelper;
		// Screen 1 projects y downward: a square's top edge (y = 0) takes the bitmap's top row (t = 0), unmirrored
		for (int i = 0; i < 8; i++)
			assertEquals(helper.rectVPositions.get(i), helper.rectVTexCoords.get(i), 0);
	}

	@Test
	public void calibrationFollowsTiltFromPostureAndTapStartsGame() {
		start();
		tap(359, 126);
		tap(200, 150);
		// Held at 30 degrees, as pictured: the cursor is in the circle
		tilt(4.905f, 0, 8.496f);
		// atan2(4.905, 8.496) is 30 degrees, so this posture's offset must be 30 for y to be 0; x
		// has no y-axis gravity, so it is 0.
		assertEquals(0, activity.sensorValues[0], 0.01);
		assertEquals(0, activity.sensorValues[1], 0.01);
		// Right edge and top edge lowered: the cursor goes right and up
		tilt(3.0f, 3.0f, 8.8f);
		// x = 3.0 / 9.81 ≈ 0.31. The pitch is atan2(3.0, 8.8) ≈ 18.8 degrees, and 18.8 minus 30
		// gives -11.2, so y = -sin ≈ 0.19.
		assertTrue(activity.sensorValues[0] > 0.2f);
		assertTrue(activity.sensorValues[1] > 0.1f);
		frame();
		Game before = activity.mGame;
		// Any point works on screen 2. The ad is hidden by startNewGame's runOnUiThread.
		tap(10, 10);
		assertEquals(3, activity.currentScreen);
		assertNotSame(before, activity.mGame);
		assertEquals(View.INVISIBLE, activity.adView.getVisibility());
	}

	@Test
	public void playSteersByTiltSwitchesColorOnTapAndBringsWaves() {
		Game game = play();
		tilt(0, 4.9f, 8.5f);
		// 32 frames of 100 ms are 3.2 s of play, with x tilt 4.9 / 9.81 ≈ 0.5 each frame.
		frames(32, 100);
		assertTrue(game.player.x > 15);
		assertEquals(5, game.player.y, 0.01);
		assertFalse(game.enemies.isEmpty());
		int color = game.player.color;
		tap(200, 120);
		// Colors are 0 and 1, so a tap flips between them.
		assertEquals(1 - color, game.player.color);
	}

	@Test
	public void sameColoredShipInReachIsShotWithLaserAndScores() {
		Game game = play();
		EnemyShip prey = enemy(game, game.player.x + 1, game.player.y, game.player.color);
		EnemyShip other = enemy(game, game.player.x - 1, game.player.y, 1 - game.player.color);
		// 60 frames of 20 ms are 1.2 s, past SPAWN_DURATION, so the prey can be shot.
		frames(60, 20);
		assertTrue(played(R.raw.laser));
		assertTrue(prey.dead);
		assertFalse(other.dead);
		assertEquals(1, game.points);
		assertEquals(2, game.multiplier);
		assertFalse(GameDrawer.instance.particles.isEmpty());
	}

	@Test
	public void justSpawnedShipNeitherMovesNorKills() {
		Game game = play();
		// Built without enemy(), so it keeps speed 2. It sits on the player in the other color.
		EnemyShip enemy = new EnemyShip(new NopAI(), new NopAI(), game.player.x, game.player.y, 1 - game.player.color);
		game.enemies.add(enemy);
		// 0.2 s is inside the one-second spawn, so it neither moves nor kills. The game stays on
		// screen 3, and spawnProgress is about 0.2.
		frames(10, 20);
		assertEquals(3, activity.currentScreen);
		assertEquals(game.player.x, enemy.x, 0);
		assertTrue(enemy.spawnProgress() > 0 && enemy.spawnProgress() < 1);
	}

	@Test
	public void missileBombHuntsAndScoresAndHalfBombDestroysAboutHalf() {
		Game game = play();
		EnemyShip target = enemy(game, game.player.x + 3, game.player.y, 1 - game.player.color);
		game.powerups.add(new MissileBombPowerup(game.player.x, game.player.y));
		// One second covers all eight launches, at 0 to 0.7 s, so the thinker expires. One missile
		// hits the target and seven remain.
		frames(50, 20);
		assertTrue(target.dead);
		assertEquals(1, game.points);
		assertEquals(MissileBombPowerup.MISSILES - 1, game.missiles.size());
		assertTrue(game.tiredThinkers.isEmpty());
		assertTrue(played(R.raw.explosion));

		for (int i = 0; i < 100; i++)
			enemy(game, 1, 1, 1 - game.player.color);
		game.powerups.add(new HalfBombPowerup(game.player.x, game.player.y));
		frame();
		assertTrue(game.enemies.size() > 25 && game.enemies.size() < 75);
	}

	@Test
	public void missileTurnsToNearestLiveEnemyAndHasNoTargetWithoutOne() {
		Game game = play();
		EnemyShip near = enemy(game, 12, 5, 0);
		EnemyShip far = enemy(game, 1, 9, 0);
		Missile missile = new Missile(10, 5, (float)Math.PI / 2, 0);
		// near is 2 units away at angle 0 and far is about 9.8 away. Heading π/2, the missile
		// picks near and turns clockwise, so its angle drops.
		missile.think(0.02f, game);
		assertSame(near, missile.target);
		assertTrue(missile.angle < Math.PI / 2);
		near.dead = true;
		game.enemies.remove(near);
		// The dead target is dropped, so the nearest remaining ship, far, is chosen.
		missile.think(0.02f, game);
		assertSame(far, missile.target);
		game.enemies.clear();
		far.dead = true;
		// With no enemies the search finds nothing and target stays null.
		missile.think(0.02f, game);
		assertNull(missile.target);
	}

	@Test
	public void hitByOtherColorEndsGameAndSavesScores() {
		Game game = play();
		frames(60, 20);
		game.points = 5;
		// The other-colored ship sits on the player and kills once its spawn second ends.
		enemy(game, game.player.x, game.player.y, 1 - game.player.color);
		frames(60, 20);
		assertEquals(4, activity.currentScreen);
		assertTrue(activity.newHighScore);
		assertEquals(5, activity.highScore);
		assertEquals(5, activity.unsubmittedHighScore);
		assertEquals(5, activity.getPreferences(Context.MODE_PRIVATE).getInt("highScore", 0));
		// The fresh table holds only zero scores, and 5 beats the first of them.
		assertEquals(0, activity.lastHighScorePlace);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertTrue(played(R.raw.explosion));
		// This tap on the game-over screen starts a fresh game.
		tap(41, 156);
		assertEquals(3, activity.currentScreen);
		assertEquals(0, activity.mGame.points);
	}

	@Test
	public void highScoreTableKeepsBestFirstAndMenuLeads() {
		start();
		HighScore table = HighScore.instance;
		// 10 beats the empty table; 30 beats 10; 20 beats only 10; 0 beats nothing, since the test
		// is strictly greater.
		assertEquals(0, table.tryInsertHighscore("A", 10));
		assertEquals(0, table.tryInsertHighscore("B", 30));
		assertEquals(1, table.tryInsertHighscore("C", 20));
		assertEquals(-1, table.tryInsertHighscore("D", 0));
		for (int i = 0; i < HighScore.SIZE; i++)
			table.tryInsertHighscore("E", 5);
		// After four 5s the table is 30, 20, 10, 5, 5, 5, 5. Further 5s tie the last and are
		// refused.
		assertEquals(-1, table.tryInsertHighscore("F", 5));
		assertEquals("B", table.entries[0].name);
		assertEquals(20, table.entries[1].score);
		assertEquals(5, table.entries[HighScore.SIZE - 1].score);
		activity.currentScreen = 5;
		frame();
		tap(359, 196);
		assertEquals(0, activity.currentScreen);
	}

	@Test
	public void leaderboardTakesTheUnsubmittedScoreOnce() {
		start();
		activity.unsubmittedHighScore = 42;
		// This goes through submitScore, which hands over 42 and zeroes it. The second visit has
		// nothing left to submit.
		tap(359, 176);
		assertEquals(5, activity.currentScreen);
		tap(359, 196);
		tap(359, 176);
		assertEquals(Arrays.asList(42), activity.leaderboard.getScores());
		assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getInt("unsubmittedHighScore", -1));
	}

	@Test
	public void optionsKnobsSetVolumesInStepsAndPlayASample() {
		start();
		// onOptionsItemSelected takes the item id, 6, as the screen.
		shadowOf(activity).clickMenuItem(6);
		frame();
		assertEquals(6, activity.currentScreen);
		// The low end of the music knob: zero, and the music pauses
		tap(77, 135);
		assertEquals(0, activity.mOptions.musicVolume, 0);
		assertFalse(activity.mGameMusicPlayer.mediaPlayer.isPlaying());
		// Straight above it: 5/11, and the music plays again
		tap(120, 60);
		assertEquals(5 / 11f, activity.mOptions.musicVolume, 1e-6);
		assertTrue(activity.mGameMusicPlayer.mediaPlayer.isPlaying());
		tap(237, 135);
		assertEquals(0, activity.mOptions.soundVolume, 0);
		// At volume 0, GameSoundPlayer.play never calls the pool, so no laser is recorded.
		assertFalse(played(R.raw.laser));
		tap(309, 150);
		assertEquals(1, activity.mOptions.soundVolume, 0);
		assertTrue(played(R.raw.laser));
		// The options screen writes the new volumes to the preferences.
		assertEquals(5 / 11f, activity.getPreferences(Context.MODE_PRIVATE).getFloat("musicVolume", -1), 1e-6);
	}

	@Test
	public void instructionsFromTheOptionsMenuLeadBackToMenu() {
		start();
		shadowOf(activity).clickMenuItem(7);
		frame();
		assertEquals(7, activity.currentScreen);
		tap(359, 196);
		assertEquals(0, activity.currentScreen);
	}

	@Test
	public void musicPausesWhileTheAppIsAway() {
		start();
		controller.pause();
		assertFalse(activity.mGameMusicPlayer.mediaPlayer.isPlaying());
		// onResume restarts the music because the volume is above 0.
		controller.resume();
		assertTrue(activity.mGameMusicPlayer.mediaPlayer.isPlaying());
	}

	@Test
	public void savedDataSurvivesARestart() {
		start();
		activity.highScore = 9;
		activity.unsubmittedHighScore = 4;
		activity.mOptions.musicVolume = 3 / 11f;
		activity.mOptions.soundVolume = 0;
		activity.savePersistentData();
		HighScore.instance.tryInsertHighscore("You", 9);
		// Full teardown; start then builds a new activity that reads the same preferences, and
		// HighScore reloads its table from them.
		controller.pause().stop().destroy();
		start();
		assertEquals(9, activity.highScore);
		assertEquals(4, activity.unsubmittedHighScore);
		assertEquals(3 / 11f, activity.mOptions.musicVolume, 0);
		assertEquals(0, activity.mOptions.soundVolume, 0);
		assertEquals(9, HighScore.instance.entries[0].score);
	}
}
