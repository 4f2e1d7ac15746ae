/*
 * Runs the frame loop on the GL thread. The surface hooks hand setup and viewport size to
 * GameDrawer. Each frame turns elapsed time into dt, takes the pending tap, ticks the game only on
 * screen 3, then advances particles and draws. activity.click holds the tap for this one frame
 * only.
 */
package se.selvorix.SpaceLaser;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on GLSurfaceView's thread: ticks the game on screen 3 and draws every frame.
 */
class GameRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set at construction, so the first frame's dt counts from when the renderer was made.
	 */
	private long lastFrame = SystemClock.uptimeMillis();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameDrawer.instance.init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameDrawer.instance.updateViewport(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// In seconds: a 20 ms gap gives dt = 0.02.
		float dt = (now - lastFrame) / 1000.0f;
		lastFrame = now;

		GameActivity activity = GameActivity.instance;
		// takeClick also clears the pending tap, so each tap reaches exactly one frame.
		activity.click = activity.takeClick();
		// A tap starts the game from calibration and switches color while playing
		if (activity.click != null) {
			if (activity.currentScreen == 2)
				activity.startNewGame();
			else if (activity.currentScreen == 3)
				activity.mGame.switchColor();
		}
		// A tap on screen 2 moves to screen 3 first, so the new game already ticks in that same
		// frame.
		if (activity.currentScreen == 3) {
			float[] tilt = activity.sensorValues;
			// Tilt runs about -1 to 1 and TILT_FORCE is 10, so a tilt of 0.5 adds a force of 5.
			activity.mGame.addPlayerShipForce(GameActivity.TILT_FORCE * tilt[0], GameActivity.TILT_FORCE * tilt[1]);
			activity.mGame.tick(dt);
		}
		GameDrawer.instance.tickParticles(dt);
		GameDrawer.instance.draw();
		if (activity.adView.getVisibility() == View.VISIBLE)
			GameDrawer.instance.drawAdLayer();
		// Drawing code tests the click while it draws, so the click is cleared only after both
		// draw calls; the next frame sees no old tap.
		activity.click = null;
	}
}
