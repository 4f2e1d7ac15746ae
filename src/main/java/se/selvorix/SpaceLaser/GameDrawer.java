/*
 * Renders every screen of the game with OpenGL ES 2.0 through a DrawHelper, and owns the particle
 * effects shown during play. init loads the textures into the int fields that the draw methods
 * later bind, so it has to run before any drawing. draw() clears the frame, paints the background
 * and then dispatches on GameActivity.instance.currentScreen. The menu-style screens both draw and
 * handle input: a true result from drawText, or a hit test against GameActivity's touch data,
 * changes currentScreen or options. Play state is read from the Game.instance singleton.
 * tickParticles and addExplosionParticles fill the particles list, drawGameLayer consumes it, and
 * reset empties it.
 */
package se.selvorix.SpaceLaser;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GameDrawer {

	/**
	 * Static handle set by the constructor, so it points at the most recently constructed drawer.
	 */
	public static GameDrawer instance;

	Context context;
	public int deviceWidth;
	public int deviceHeight;
	/**
	 * Height in pixels of the strip that drawAdLayer draws at the bottom of the screen, used
	 * directly as a viewport height.
	 */
	public int adHeight = 75;
	/**
	 * Width divided by height, set by updateViewport. drawCalibrate divides by it, so
	 * updateViewport must run first; while it is still 0 that division gives infinity.
	 */
	public float deviceAspect;

	DrawHelper drawHelper;

	public int spaceJunkTexture;
	public int smokeParticleTexture;
	public int missileBombPowerupTexture;
	public int halfBombPowerupTexture;
	
	public int enemyDarkTexture;
	public int enemyLightTexture;
	
	public int playerDarkTexture;
	public int playerLightTexture;

	public int missileFireTexture;
	public int missileHeadTexture;
	
	public int bulletTexture;

	public int brushedBarTexture;
	
	public int background1Texture;
	public int background2Texture;
	public int background3Texture;

	public int posture1Texture;
	public int posture2Texture;
	public int posture3Texture;
	
	public int knobBackgroundTexture;
	public int knobForegroundTexture;
	
	public int calibrateTargetTexture;
	public int calibrateCursorTexture;
	
	/**
	 * Live particles, each with its own texture and blend mode; entries are removed by
	 * tickParticles once their time runs out.
	 */
	public List <Particle> particles = new ArrayList <Particle> ();

	public GameDrawer(Context context) {
		this.context = context;
		drawHelper = new DrawHelper(context);
		instance = this;
	}

	/**
	 * Only the particle list is cleared; loaded textures and viewport values are kept for the next
	 * game.
	 */
	public void reset() {
		particles.clear();
	}

	/**
	 * drawHelper is initialised before any texture loads. The posture and knob textures pass an
	 * extra false argument to GLHelp.loadTexture, while every other texture uses the two-argument
	 * form.
	 */
	public void init() {
		drawHelper.init();

		smokeParticleTexture = GLHelp.loadTexture(context, R.drawable.smokeparticle);
		spaceJunkTexture = GLHelp.loadTexture(context, R.drawable.spacejunk);
		missileBombPowerupTexture = GLHelp.loadTexture(context, R.drawable.powerupmissile);
		halfBombPowerupTexture = GLHelp.loadTexture(context, R.drawable.poweruphalfbomb);

		enemyDarkTexture = GLHelp.loadTexture(context, R.drawable.enemydark);
		enemyLightTexture = GLHelp.loadTexture(context, R.drawable.enemylight);
		playerDarkTexture = GLHelp.loadTexture(context, R.drawable.playerdark);
		playerLightTexture = GLHelp.loadTexture(context, R.drawable.playerlight);

		missileFireTexture = GLHelp.loadTexture(context, R.drawable.missilefire);
		missileHeadTexture = GLHelp.loadTexture(context, R.drawable.missilehead);
		
		bulletTexture = GLHelp.loadTexture(context, R.drawable.bullet);

		brushedBarTexture = GLHelp.loadTexture(context, R.drawable.brushedsteelbar);
		background3Texture = GLHelp.loadTexture(context, R.drawable.background3);

		posture1Texture = GLHelp.loadTexture(context, R.drawable.posture1, false);
		posture2Texture = GLHelp.loadTexture(context, R.drawable.posture2, false);
		posture3Texture = GLHelp.loadTexture(context, R.drawable.posture3, false);

		knobBackgroundTexture = GLHelp.loadTexture(context, R.drawable.knobbackground, false);
		knobForegroundTexture = GLHelp.loadTexture(context, R.drawable.knobforeground, false);

		calibrateTargetTexture = GLHelp.loadTexture(context, R.drawable.calibratetarget);
		calibrateCursorTexture = GLHelp.loadTexture(context, R.drawable.calibratecursor);
	}

	/**
	 * Stores the surface size and applies it as the full-screen viewport, for example 800 by 480
	 * gives deviceAspect 1.6667.
	 */
	void updateViewport(int width, int height) {
		deviceWidth = width;
		deviceHeight = height;
		deviceAspect = (float)deviceWidth / deviceHeight;

		GLES20.glViewport(0, 0, deviceWidth, deviceHeight);
	}

	/**
	 * Uses a fixed 20 by 10 orthographic space and draws the background centred at (10, 5) with
	 * size 20, spanning the full width whatever the device aspect.
	 */
	public void drawBackground() {
		float[] m = new float[16];
		Matrix.orthoM(m, 0, 0, 20, 0, 10, -1, 1);
		drawHelper.setProjectionMatrix(m);
		drawHelper.beginDrawTexture(background3Texture);
		drawHelper.drawTexture(10, 5, 0, 20);
		drawHelper.endDrawTexture();
	}

	/**
	 * Draws in Game world units, in this order: enemies, player, particles, bullets, missiles,
	 * powerups. Each later group appears on top of the earlier ones, and blending is switched off
	 * again at the end.
	 */
	public void drawGameLayer() {
		float[] m = new float[16];
		Matrix.orthoM(m, 0, 0, Game.instance.width, 0, Game.instance.height, -1, 1);
		drawHelper.setProjectionMatrix(m);

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable (GLES20.GL_BLEND);

		// colorMap[0] is the light enemy texture for color 0 and colorMap[1] the dark one. i ^
		// player.color makes the first pass the player's own color and the second the other color.
		// With player color 1, for example, color 1 enemies are drawn first and color 0 enemies go
		// over them. Alpha comes from spawnProgress so new enemies fade in.
		int[] colorMap = new int[] {enemyLightTexture, enemyDarkTexture};
		for (int i = 0; i < 2; i++) {
			int color = i ^ Game.instance.player.color;

			drawHelper.beginDrawTexture(colorMap[color]);
			for (EnemyShip enemy : Game.instance.enemies) {
				if (enemy.color == color) {
					drawHelper.setTextureColor(1, 1, 1, enemy.spawnProgress());
					drawHelper.drawTexture(enemy.x, enemy.y, enemy.angle, enemy.size);
				}
			}

			drawHelper.endDrawTexture();
		}

		// The player is hidden for the first second after spawning. In the next second t runs from
		// 0 to 1 and the size factor 1 + 10 * (1 - t) shrinks from 11 through 6 (at t = 0.5) to 1.
		// After that the player is drawn at normal size.
		if (Game.instance.gameTime > Game.instance.playerSpawnTime + 1) {
			int playerTexture = Game.instance.player.color == 0 ? playerLightTexture : playerDarkTexture;
			drawHelper.beginDrawTexture(playerTexture);
			
			if (Game.instance.gameTime < Game.instance.playerSpawnTime + 2) {
				float t = Game.instance.gameTime - Game.instance.playerSpawnTime - 1;
				drawHelper.drawTexture(Game.instance.player.x, Game.instance.player.y, Game.instance.player.angle, Game.instance.player.size * (1 + 10 * (1 - t)));
			} else {
				drawHelper.drawTexture(Game.instance.player.x, Game.instance.player.y, Game.instance.player.angle, Game.instance.player.size);
			}
			
			drawHelper.endDrawTexture();
		}


		GLES20.glDisable (GLES20.GL_BLEND);
		GLES20.glEnable (GLES20.GL_BLEND);
		// Each particle gets its own begin/end pair because texture and blend function can differ
		// from one particle to the next.
		for (Particle p : particles) {
			
			drawHelper.beginDrawTexture(p.texture);

			float v = p.visibility();

			// With additive blending, alpha stays 1 and the color itself is scaled by visibility,
			// so a fading particle adds less and less light. Otherwise the color is kept and
			// visibility becomes alpha.
			if (p.additiveBlending) {
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				drawHelper.setTextureColor(p.r * v, p.g * v, p.b * v, 1);
			} else {
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				drawHelper.setTextureColor(p.r, p.g, p.b, v);
			}

			drawHelper.drawTexture(p.x, p.y, p.angle, 1.0f);
			drawHelper.endDrawTexture();
		}

		GLES20.glDisable (GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable (GLES20.GL_BLEND);
		
		// All bullets share one texture, so one begin/end pair covers the whole loop. Each bullet
		// is rotated to face its target with atan2 and tinted by the target's color. The tint uses
		// the same two RGB sets as addExplosionParticles.
		drawHelper.beginDrawTexture(bulletTexture);
		for (Bullet bullet : Game.instance.bullets) {
			float dx = bullet.target.x - bullet.x;
			float dy = bullet.target.y - bullet.y;
			
			float angle = (float)Math.atan2(dy, dx);
			float r, g, b;
			if (bullet.target.color == 0) {
				r = 0.7019608f;
				g = 0.8627451f;
				b = 1.0f;
			} else {
				r = 0.40784314f;
				g = 0;
				b = 0;
			}
			
			drawHelper.setTextureColor(r, g, b, 1);
			drawHelper.drawTexture(bullet.x, bullet.y, angle, 0.6f);
		}
		drawHelper.endDrawTexture();
		
		drawHelper.beginDrawTexture(missileHeadTexture);
		for (Missile missile : Game.instance.missiles) {
			drawHelper.drawTexture(missile.x, missile.y, missile.angle, 1.0f);
		}
		drawHelper.endDrawTexture();

		// Any powerup that is not a MissileBombPowerup is drawn with the half-bomb texture.
		for (Powerup powerup : Game.instance.powerups) {
			if (powerup instanceof MissileBombPowerup) {
				drawHelper.beginDrawTexture(missileBombPowerupTexture);
				drawHelper.drawTexture(powerup.x, powerup.y, 0, 1);
				drawHelper.endDrawTexture();
			} else {
				drawHelper.beginDrawTexture(halfBombPowerupTexture);
				drawHelper.drawTexture(powerup.x, powerup.y, 0, 1);
				drawHelper.endDrawTexture();
			}
		}

		GLES20.glDisable (GLES20.GL_BLEND);
	}

	/**
	 * Emits trail particles and then advances or removes every particle using dt. Emission
	 * compares gameTime with each object's nextParticle, so at most one particle per missile, and
	 * one for the player, is added per call. If nextParticle has fallen far behind, it catches up
	 * 0.1 (missile) or 0.05 (player) per call.
	 */
	public void tickParticles(float dt) {
		for (Missile missile : Game.instance.missiles) {
			if (Game.instance.gameTime > missile.nextParticle) {

				// The flame spawns 0.5 units behind the missile, along the direction opposite its
				// angle.
				float x = missile.x - 0.5f * (float)Math.cos(missile.angle);
				float y = missile.y - 0.5f * (float)Math.sin(missile.angle);
				Particle p = new Particle(x, y, 0, 0, missile.angle, 0.2f * (float)(Math.random() - 0.5), missileFireTexture, 1.0f, Game.instance.gameTime, 0.5f, true);
				particles.add(p);

				missile.nextParticle += 0.1f;
			}
		}

		// Player smoke starts 2 seconds after spawn, when the shrink-in animation has finished. It
		// spawns 0.7 units behind the ship with a random velocity in [-1, 1) on each axis and a
		// random grey level vs in [0.5, 0.75).
		if (Game.instance.gameTime > Game.instance.playerSpawnTime + 2 && Game.instance.gameTime > Game.instance.player.nextParticle) {
			float x = Game.instance.player.x - 0.7f * (float)Math.cos(Game.instance.player.angle);
			float y = Game.instance.player.y - 0.7f * (float)Math.sin(Game.instance.player.angle);
			float vs = (float)(Math.random() * 0.25 + 0.5);
			Particle p = new Particle(x, y, 2 * (float)(Math.random() - 0.5), 2 * (float)(Math.random() - 0.5), Game.instance.player.angle, 0.2f * (float)(Math.random() - 0.5), smokeParticleTexture, 0.3f, Game.instance.gameTime, 0.6f, true, vs, vs, vs);
			particles.add(p);

			Game.instance.player.nextParticle += 0.05f;
		}

		// Expired particles are collected first and removed afterwards, because removing from
		// particles inside the for-each loop would throw ConcurrentModificationException.
		// Survivors move by simple Euler steps of velocity times dt.
		List <Particle> dead_particles = new ArrayList <Particle> ();
		for (Particle p : particles) {
			if (Game.instance.gameTime > p.spawnTime + p.duration) {
				dead_particles.add(p);
			} else {
				p.x += p.dx * dt;
				p.y += p.dy * dt;
				p.angle += p.dangle * dt;
			}
		}
		for (Particle p : dead_particles)
			particles.remove(p);
	}

	public void addExplosionParticles(float x, float y, int color) {
		addExplosionParticles(x, y, color, false);
	}
	
	/**
	 * Spawns 5 chunks, or 20 when bigExplosion is set, tinted by the color index: color 0 gets the
	 * light blue set, any other value gets the dark red. Each chunk has a velocity in [-8, 8) per
	 * axis and faces its direction of travel. The timing argument is 0.15 to 0.25, tripled to 0.45
	 * to 0.75 for big explosions.
	 */
	public void addExplosionParticles(float x, float y, int color, boolean bigExplosion) {
		float r, g, b;
		if (color == 0) {
			r = 0.7019608f;
			g = 0.8627451f;
			b = 1.0f;
		} else {
			r = 0.40784314f;
			g = 0;
			b = 0;
		}
		for (int i = 0; i < (bigExplosion ? 20 : 5); i++) {
			float dx = 16 * (float)(Math.random() - 0.5);
			float dy = 16 * (float)(Math.random() - 0.5);
			float angle = (float)Math.atan2(dy, dx);
			Particle p = new Particle(x, y,
					dx, dy,
					angle, 0.0f,
					spaceJunkTexture, 0.3f,
					Game.instance.gameTime, 
					(bigExplosion ? 3 : 1) * (0.15f + (float)(Math.random() * 0.1f)),
					false,
					r, g, b);
			particles.add(p);
		}
	}

	/**
	 * Builds the number from the right in groups of three. For 1234567, the first pass gives
	 * ",567" and n becomes 1234, the second gives ",234,567" and n becomes 1, and the final insert
	 * gives "1,234,567". Values under 1000, including 0 and all negatives, come back without
	 * separators.
	 */
	public String easyReadNumber(int n) {
		StringBuilder sb = new StringBuilder();
		while (n >= 1000) {
			sb.insert(0, ",");
			sb.insert(1, String.format("%03d", n % 1000));
			n /= 1000;
		}
		sb.insert(0, n);
		return sb.toString();
	}

	/**
	 * Sets the colour to white through an empty begin/end on texture 0 before drawing text, the
	 * same pattern the menu screens use. The labels sit at x 200 and 397, and their third argument
	 * is 0 or -1.
	 */
	public void drawHUDLayer() {
		drawHelper.beginDrawTexture(0);
		drawHelper.setTextureColor(1, 1, 1, 1);
		drawHelper.endDrawTexture();
		drawHelper.textZoom = 1;

		drawHelper.drawText(200, 0, +0, 1, 16, "Multiplier");

		// The multiplier and points text use the time since each value last changed as the zoom
		// input, with 0.2 as the second argument. textZoom is reset to 1 after each of those
		// values is drawn.
		drawHelper.setTextZoom(Game.instance.gameTime - Game.instance.multiplierUpdated, 0.2f);
		drawHelper.drawText(200, 14, +0, 1, 24, "x" + easyReadNumber(Game.instance.multiplier));
		drawHelper.textZoom = 1;

		drawHelper.drawText(397, 0, -1, 1, 16, "Points");

		drawHelper.setTextZoom(Game.instance.gameTime - Game.instance.pointsUpdated, 0.2f);
		drawHelper.drawText(397, 14, -1, 1, 24, "" + easyReadNumber(Game.instance.points));
		drawHelper.textZoom = 1;

		// Instructions show for the first 5 seconds of play, and "Good luck!" only in the last
		// half second of that window.
		if (Game.instance.gameTime < 5) {
			drawHelper.drawText(80, 90, 1, 0, 16, "- Destroy same color");
			drawHelper.drawText(80, 90+40, 1, 0, 16, "- Avoid other color");
			drawHelper.drawText(80, 90+80, 1, 0, 16, "- Tap to change color");
		}

		if (Game.instance.gameTime > 4.5f && Game.instance.gameTime < 5) {
			drawHelper.drawText(200, 230, 0, 0, 16, "Good luck!");
		}
	}

	/**
	 * Narrows the viewport to the bottom adHeight pixels, draws the brushed bar through the
	 * texture shader with identity model and unit-square projection matrices, and then restores
	 * the full-screen viewport. Without that restore, later draws would be squeezed into the
	 * strip.
	 */
	void drawAdLayer() {
		GLES20.glViewport(0, 0, deviceWidth, adHeight);

		float[] modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);

		float[] projectionMatrix = new float[16];
		Matrix.orthoM(projectionMatrix, 0, 0, 1, 0, 1, -1, 1);

		GLES20.glUseProgram(drawHelper.textureShader.mProgram);

		GLES20.glUniformMatrix4fv(drawHelper.textureShader.muProjection, 1, false, projectionMatrix, 0);
		GLES20.glUniformMatrix4fv(drawHelper.textureShader.muModel, 1, false, modelMatrix, 0);
		GLES20.glVertexAttribPointer(drawHelper.textureShader.maPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, drawHelper.rectVPositions);
		GLES20.glEnableVertexAttribArray(drawHelper.textureShader.maPosition);
		GLES20.glVertexAttribPointer(drawHelper.textureShader.maTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, drawHelper.rectVTexCoords);
		GLES20.glEnableVertexAttribArray(drawHelper.textureShader.maTexCoord);

		GLES20.glUniform1i(drawHelper.textureShader.muTexUnit, 0);

		GLES20.glUniform4f(drawHelper.textureShader.muColor, 1, 1, 1, 1);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, brushedBarTexture);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glDisableVertexAttribArray(drawHelper.textureShader.maTexCoord);
		GLES20.glDisableVertexAttribArray(drawHelper.textureShader.maPosition);
		GLES20.glUseProgram(0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glViewport(0, 0, deviceWidth, deviceHeight);
	}

	/**
	 * Uses a virtual space 20 wide, with its height taken from the aspect: 20 / 1.6667 = 12 for an
	 * 800 by 480 surface. The cursor sits at the centre plus 10 times the first two sensor values,
	 * clamped to the edges, so sensorValues[0] = 0.5 puts it at x 15. It turns green when within
	 * 0.3 units of the target at the centre, and red otherwise.
	 */
	public void drawCalibrate() {
		float deviceWidthVirtual = 20.0f;
		float deviceHeightVirtual = deviceWidthVirtual / deviceAspect;

		float cx = deviceWidthVirtual/2;
		float cy = deviceHeightVirtual/2;

		float tx = deviceWidthVirtual/2 + 10 * GameActivity.instance.sensorValues[0];
		float ty = deviceHeightVirtual/2 + 10 * GameActivity.instance.sensorValues[1];
		if (tx < 0) tx = 0;
		else if (tx > deviceWidthVirtual) tx = deviceWidthVirtual;
		if (ty < 0) ty = 0;
		else if (ty > deviceHeightVirtual) ty = deviceHeightVirtual;

		float[] m = new float[16];
		Matrix.orthoM(m, 0, 0, deviceWidthVirtual, 0, deviceHeightVirtual, -1, 1);
		drawHelper.setProjectionMatrix(m);

		drawHelper.beginDrawTexture(0);
		drawHelper.setTextureColor(1, 1, 1, 1);
		drawHelper.endDrawTexture();

		drawHelper.drawText(200, 53, 0, 0, 20, "Tilt screen to move the cursor");
		drawHelper.drawText(200, 83, 0, 0, 20, "into the white circle");
		drawHelper.drawText(200, 168, 0, 0, 20, "Tap to start the game");

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable (GLES20.GL_BLEND);
		drawHelper.beginDrawTexture(calibrateTargetTexture);
		drawHelper.drawTexture(cx, cy, 0, 1);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(calibrateCursorTexture);

		float dx = cx-tx;
		float dy = cy-ty;
		float r = (float)Math.sqrt(dx*dx+dy*dy);
		if (r < 0.3f)
			drawHelper.setTextureColor(0, 1, 0, 1);
		else
			drawHelper.setTextureColor(1, 0, 0, 1);


		drawHelper.drawTexture(tx, ty, 0, 0.6f);
		drawHelper.endDrawTexture();

		GLES20.glDisable (GLES20.GL_BLEND);
	}
	
	/**
	 * "Play Survival" moves to screen 1, posture selection. "Leaderboard" calls submitScore
	 * through runOnUiThread, so it runs on the activity's UI thread rather than inside this
	 * drawing code.
	 */
	public void drawMenu() {
		drawHelper.beginDrawTexture(0);
		drawHelper.setTextureColor(1, 1, 1, 1);
		drawHelper.endDrawTexture();

		drawHelper.drawText(200, 50, 0, 0, 45, "Space Laser");
		
		if (drawHelper.drawText(360, 126, -1, 0, 30, "Play Survival")) {
			GameActivity.instance.currentScreen = 1;
		}
		
		if (drawHelper.drawText(360, 126+50, -1, 0, 30, "Leaderboard")) {
			GameActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					GameActivity.instance.submitScore();
				}
			});
		}
		
	}

	public void drawPregameAdjustments() {

		drawHelper.drawText(200, 240/3-20, 0, 0, 26, "Preferred posture");

		float[] m = new float[16];
		// A 400 by 240 space with y pointing down, the same space the click coordinates are tested
		// against below.
		Matrix.orthoM(m, 0, 0, 400, 240, 0, -1, 1);
		drawHelper.setProjectionMatrix(m);

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable (GLES20.GL_BLEND);
		
		float h = 150;
		drawHelper.beginDrawTexture(posture1Texture);
		drawHelper.drawTexture(80, h, 0, 80);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(posture2Texture);
		drawHelper.drawTexture(200, h, 0, 80);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(posture3Texture);
		drawHelper.drawTexture(320, h, 0, 80);
		drawHelper.endDrawTexture();

		GLES20.glDisable (GLES20.GL_BLEND);

		// Each posture image is an 80 by 80 box centred at x 80, 200 or 320, with y from 110 to
		// 190 and each range half-open. A hit stores that posture's tilt offset (0, 30 or 150),
		// sets the X flip only for the third one, and moves to calibration (screen 2). Clicks
		// outside all three boxes do nothing.
		if (GameActivity.instance.click != null) {

			float x = GameActivity.instance.click.x;
			float y = GameActivity.instance.click.y;

			if (x >= 40 && x < 120 && y >= h - 40 && y < h + 40) {
				GameActivity.instance.tiltOffsetY = 0;
				GameActivity.instance.tiltFlipX = false;
				GameActivity.instance.currentScreen = 2;
			} else if (x >= 160 && x < 240 && y >= h - 40 && y < h + 40) {
				GameActivity.instance.tiltOffsetY = 30;
				GameActivity.instance.tiltFlipX = false;
				GameActivity.instance.currentScreen = 2;
			} else if (x >= 280 && x < 360 && y >= h - 40 && y < h + 40) {
				GameActivity.instance.tiltOffsetY = 150;
				GameActivity.instance.tiltFlipX = true;
				GameActivity.instance.currentScreen = 2;
			}
		}

	}

	/**
	 * Shows the score, with "point" only when it is exactly 1. "Play again!" replaces the Game
	 * with a fresh 20 by 10 one, clears particles through reset, switches straight to the play
	 * screen (3) and hides the ad view on the UI thread.
	 */
	public void drawGameOver() {
		drawHelper.drawText(200, 40, 0, 0, 24, "Game Over");
		drawHelper.drawText(200, 80, 0, 0, 18, "You got " + easyReadNumber(Game.instance.points) + ((Game.instance.points == 1) ? " point" : " points"));

		if (GameActivity.instance.newHighScore) {
			drawHelper.drawText(200, 120, 0, 0, 18, "New High Score! Nice!");
		}

		if (drawHelper.drawText(40, 156, 1, 0, 20, "Play again!")) {
			GameActivity.instance.mGame = new Game(20, 10);
			reset();
			GameActivity.instance.currentScreen = 3;
			GameActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					GameActivity.instance.adView.setVisibility(View.INVISIBLE);
				}
			});
		}

		if (drawHelper.drawText(360, 156, -1, 0, 20, "Leaderboard")) {
			GameActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					GameActivity.instance.submitScore();
				}
			});
		}

		if (drawHelper.drawText(360, 196, -1, 0, 20, "Menu")) {
			GameActivity.instance.currentScreen = 0;
		}
	}

	/**
	 * Lists every high score entry, one row per entry, 16 units apart starting at y 60. Names are
	 * drawn at x 80 and scores at x 320.
	 */
	public void drawHighScore() {
		drawHelper.beginDrawTexture(0);
		drawHelper.setTextureColor(1, 1, 1, 1);
		drawHelper.endDrawTexture();

		drawHelper.drawText(200, 40, 0, 0, 24, "High Score");

		for (int i = 0; i < HighScore.instance.entries.length; i++) {
			HighScore.HighScoreEntry entry = HighScore.instance.entries[i];
			drawHelper.drawText(80, 60+i*16, 1, 1, 16, entry.name);
			drawHelper.drawText(320, 60+i*16, -1, 1, 16, easyReadNumber(entry.score));
		}

		if (drawHelper.drawText(360, 196, -1, 0, 20, "Menu")) {
			GameActivity.instance.currentScreen = 0;
		}
	}

	public void drawInstructions() {
		drawHelper.drawText(200, 40, 0, 0, 24, "Instructions");

		drawHelper.drawText(20, 70,     1, 1, 12, "Tilt device to steer your ship. Tap screen to change");
		drawHelper.drawText(20, 70 + 15,1, 1, 12, "color. Changing color will transfer exposed points");
		drawHelper.drawText(20, 70 + 30,1, 1, 12, "to the bank but also reduces multiplier by 20%.");
		drawHelper.drawText(20, 70 + 45,1, 1, 12, "Enemies of the same color are prey, get close to kill them.");
		drawHelper.drawText(20, 70 + 60,1, 1, 12, "Enemies of other color are predators, they will kill you.");
		drawHelper.drawText(20, 70 + 75,1, 1, 12, "Missile powerup will spawn missiles that kill enemies.");
		drawHelper.drawText(20, 70 + 90,1, 1, 12, "Bomb powerup will kill about half of the enemies.");

		if (drawHelper.drawText(360, 196, -1, 0, 20, "Menu")) {
			GameActivity.instance.currentScreen = 0;
		}
	}

	/**
	 * The knob pointer is rotated to -210 + 264 * volume degrees, so volume 0 points at -210
	 * degrees and volume 1 at 54 degrees.
	 */
	public void drawOptions() {

		float[] m = new float[16];
		Matrix.orthoM(m, 0, 0, 400, 240, 0, -1, 1);
		drawHelper.setProjectionMatrix(m);

		drawHelper.drawText(200, 40, 0, 0, 24, "Options");

		drawHelper.drawText(120, 150, 0, 1, 18, "Music Volume");
		drawHelper.drawText(280, 150, 0, 1, 18, "Sound Volume");

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable (GLES20.GL_BLEND);

		float[] xpos = new float[] {120, 280};
		float[] ypos = new float[] {110, 110};

		float radius = 45f;

		drawHelper.beginDrawTexture(knobBackgroundTexture);
		drawHelper.drawTexture(xpos[0], ypos[0], 0, radius * 2);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(knobForegroundTexture);
		drawHelper.drawTexture(xpos[0], ypos[0],
				(float)(Math.PI * (-210 + 264 * GameActivity.instance.mOptions.musicVolume)/180),
				60);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(knobBackgroundTexture);
		drawHelper.drawTexture(xpos[1], ypos[1], 0, radius * 2);
		drawHelper.endDrawTexture();

		drawHelper.beginDrawTexture(knobForegroundTexture);
		drawHelper.drawTexture(xpos[1], ypos[1],
				(float)(Math.PI * (-210 + 264 * GameActivity.instance.mOptions.soundVolume)/180),
				60);
		drawHelper.endDrawTexture();

		// Every current touch within 75 units of a knob centre sets that knob. The break stops one
		// touch from also setting the second knob.
		for (GameActivity.MouseEvent t : GameActivity.instance.touch) {

			float x = t.x;
			float y = t.y;

			for (int i = 0; i < 2; i++) {
				float dx = x - xpos[i];
				float dy = y - ypos[i];
				float r = (float)Math.sqrt(dx*dx+dy*dy);

				if (r <= 75) {
					// Map the touch angle onto the knob's 264 degree range, measured clockwise
					float armAngle = (float)Math.atan2(-dy, dx);
					// volumeAngle = 210 minus the touch angle, wrapped into [0, 360). A touch at
					// -54 degrees gives 264 and so volume 1, and one straight up at 90 degrees
					// gives 120, or about 0.45. Angles from 264 up to 300 are held at full volume,
					// while those from 300 up to 360 (near the low end) give 0.
					float volumeAngle = (float)(armAngle/Math.PI*180 - 210);
					volumeAngle = -volumeAngle;
					while (volumeAngle < 0)
						volumeAngle += 360;
					while (volumeAngle >= 360)
						volumeAngle -= 360;

					float volumeLevel = 0;
					if (volumeAngle < 300)
						volumeLevel = Math.min(1, volumeAngle / 264);

					// Rounds to one of 12 steps, 0, 1/11, ... 1, so small finger movements within
					// a step do not change the stored value or trigger a save.
					volumeLevel = Math.round(11*volumeLevel) / 11f;  

					if (i == 0) {
						if (volumeLevel != GameActivity.instance.mOptions.musicVolume) {
							GameActivity.instance.mGameMusicPlayer.setVolume(volumeLevel);
							
							// Music is paused when its volume drops to 0 and resumed when it rises
							// from 0. Each change is applied to the player before the new value is
							// stored and saved.
							if (GameActivity.instance.mOptions.musicVolume > 0 && volumeLevel == 0)
								GameActivity.instance.mGameMusicPlayer.pause();
							else if (GameActivity.instance.mOptions.musicVolume == 0 && volumeLevel > 0)
								GameActivity.instance.mGameMusicPlayer.resume();
							
							GameActivity.instance.mOptions.musicVolume = volumeLevel;
							GameActivity.instance.savePersistentData();
						}
					} else {
						if (volumeLevel != GameActivity.instance.mOptions.soundVolume) {
							GameActivity.instance.mOptions.soundVolume = volumeLevel;
							// A laser sound is played after the sound volume changes, with true as
							// its argument, and the new value is saved.
							GameActivity.instance.mGameSoundPlayer.playLaser(true);
							GameActivity.instance.savePersistentData();
						}
					}
					break;
				}
			}
		}

		GLES20.glDisable (GLES20.GL_BLEND);

		if (drawHelper.drawText(360, 196, -1, 0, 20, "Menu")) {
			GameActivity.instance.currentScreen = 0;
		}
	}

	/**
	 * Clears colour and depth, draws the background, then the current screen. Screens 0 to 7 are:
	 * menu, posture, calibration, play with HUD, game over, high score, options and instructions.
	 * Any other value shows only the background.
	 */
	public void draw() {

		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

		drawBackground();

		switch (GameActivity.instance.currentScreen) {

		case 0:
			drawMenu();
			break;

		case 1:
			drawPregameAdjustments();
			break;
		case 2:
			drawCalibrate();
			break;
		case 3:
			drawGameLayer();
			drawHUDLayer();
			break;
		case 4:
			drawGameOver();
			break;
		case 5:
			drawHighScore();
			break;
		case 6:
			drawOptions();
			break;
		case 7:
			drawInstructions();
			break;
		default:
			break;
		}

	}
}
