package se.selvorix.SpaceLaser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ads.AdView;
import leaderboard.Leaderboard;

/**
 * The launcher activity: holds what Game and GameDrawer share, turns touches and tilt into
 * clicks, touches and sensorValues, and keeps the saved data.
 */
public class GameActivity extends Activity implements SensorEventListener, View.OnTouchListener {

	public static GameActivity instance;

	/** A position in the 400 x 240 screen space, y downward. */
	public static class MouseEvent {
		public float x;
		public float y;

		MouseEvent(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/** The tilt that moves the ship on the board, at full tilt, in board units a second. */
	static final float TILT_FORCE = 10;

	public int currentScreen = 0;
	public Game mGame;
	public Options mOptions;
	public GameMusicPlayer mGameMusicPlayer;
	public GameSoundPlayer mGameSoundPlayer;
	public AdView adView;
	/** The fingers held down; replaced whole, never changed, as the GL thread reads it. */
	public volatile List<MouseEvent> touch = new ArrayList<MouseEvent>();
	/** This frame's tap, taken from nextClick by the renderer. */
	public MouseEvent click;
	private MouseEvent nextClick;
	/** The tilt from the chosen posture, about -1 to 1 each way; replaced whole. */
	public volatile float[] sensorValues = new float[2];
	public float tiltOffsetY;
	public boolean tiltFlipX;
	public int highScore;
	public int unsubmittedHighScore;
	public boolean newHighScore;
	public int lastHighScorePlace;

	Leaderboard leaderboard = new Leaderboard();
	GLSurfaceView glView;
	GameRenderer renderer;
	private SharedPreferences preferences;
	private SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		preferences = getPreferences(MODE_PRIVATE);
		mOptions = new Options();
		mOptions.musicVolume = preferences.getFloat("musicVolume", mOptions.musicVolume);
		mOptions.soundVolume = preferences.getFloat("soundVolume", mOptions.soundVolume);
		highScore = preferences.getInt("highScore", 0);
		unsubmittedHighScore = preferences.getInt("unsubmittedHighScore", 0);
		new HighScore(preferences);

		mGameSoundPlayer = new GameSoundPlayer(this);
		mGameMusicPlayer = new GameMusicPlayer(this, mOptions.musicVolume);
		mGame = new Game(20, 10);
		new GameDrawer(this);

		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		renderer = new GameRenderer();
		glView.setRenderer(renderer);
		glView.setOnTouchListener(this);

		adView = new AdView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(glView);
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GameDrawer.instance.adHeight, Gravity.BOTTOM));
		setContentView(layout);

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		glView.onPause();
		mGameMusicPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		glView.onResume();
		mGameMusicPlayer.resume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the screens they open
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.options);
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.instructions);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		currentScreen = item.getItemId();
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		List<MouseEvent> down = new ArrayList<MouseEvent>();
		for (int i = 0; i < event.getPointerCount(); i++) {
			boolean lifted = action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
					|| (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
			if (!lifted)
				down.add(toScreen(view, event, i));
		}
		touch = down;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			synchronized (this) {
				nextClick = toScreen(view, event, event.getActionIndex());
			}
		}
		return true;
	}

	private static MouseEvent toScreen(View view, MotionEvent event, int pointer) {
		return new MouseEvent(event.getX(pointer) * 400 / view.getWidth(), event.getY(pointer) * 240 / view.getHeight());
	}

	/** Hands the tap since the last frame to the GL thread. */
	synchronized MouseEvent takeClick() {
		MouseEvent taken = nextClick;
		nextClick = null;
		return taken;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Landscape: the screen's x runs along the device's y axis and its y along the device's
		// x axis. The pitch is measured from the posture's tilt about the screen's x axis.
		float x = event.values[1] / SensorManager.GRAVITY_EARTH;
		double pitch = Math.atan2(event.values[0], event.values[2]) - Math.toRadians(tiltOffsetY);
		sensorValues = new float[] {tiltFlipX ? -x : x, (float)-Math.sin(pitch)};
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Starts a game the way "Play again!" does. */
	void startNewGame() {
		mGame = new Game(20, 10);
		GameDrawer.instance.reset();
		currentScreen = 3;
		runOnUiThread(new Runnable() {
			public void run() {
				adView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void savePersistentData() {
		preferences.edit()
				.putInt("highScore", highScore)
				.putInt("unsubmittedHighScore", unsubmittedHighScore)
				.putFloat("musicVolume", mOptions.musicVolume)
				.putFloat("soundVolume", mOptions.soundVolume)
				.apply();
	}

	/** Hands the best unsubmitted score to the leaderboard and shows the table. */
	public void submitScore() {
		if (unsubmittedHighScore > 0) {
			leaderboard.submitScore(unsubmittedHighScore);
			unsubmittedHighScore = 0;
			savePersistentData();
		}
		currentScreen = 5;
	}
}
