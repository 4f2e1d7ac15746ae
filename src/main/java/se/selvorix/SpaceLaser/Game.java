/*
 * Runs one arcade round. A single shared Game holds the lists of enemies, bullets, powerups,
 * missiles and timed effects, and tick advances all of them by one clamped time step. Each tick
 * spawns powerups and enemy waves on timers, then moves the player by the force set since the last
 * tick. It fires homing bullets at nearby same-colored enemies, turns bullet and missile hits into
 * points, moves everything, and ends with a collision check that costs a life. Input must call
 * addPlayerShipForce before each tick, because tick zeroes that force at the end.
 */
package se.selvorix.SpaceLaser;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Game
{
	/**
	 * Set by the constructor, so it points at the most recently built game.
	 */
	public static Game instance;
	/**
	 * Points awarded per kill. It grows by one with each kill, is halved by switchColor and drops
	 * back to 1 when the player is hit.
	 */
	int multiplier = 1;
	int points = 0;
	float multiplierUpdated = 0;
	float pointsUpdated = 0;
	/**
	 * Force for the current tick only: tick adds it to the player position scaled by dt, then
	 * zeroes it.
	 */
	private float playerShipForceX;
	private float playerShipForceY;
	public List<EnemyShip> enemies;
	public List<Bullet> bullets;
	public List<Powerup> powerups;
	public List<Missile> missiles;
	public List<TiredThinker> tiredThinkers;
	public PlayerShip player;
	public int lives;
	public float width;
	public float height;
	public float gameTime;
	/**
	 * Game time of the last enemy wave; waves start at least 2 seconds apart.
	 */
	private float lastWave;
	/**
	 * The player cannot move until 2 seconds after this time.
	 */
	public float playerSpawnTime;
	/**
	 * Game time of the next powerup roll, pushed forward by 5 to 10 seconds after each roll.
	 */
	private float nextPowerup;
	
	public Game(float width, float height)
	{
		instance = this;
		enemies = new ArrayList<EnemyShip>();
		bullets = new ArrayList<Bullet>();
		powerups = new ArrayList<Powerup>();
		missiles = new ArrayList<Missile>();
		tiredThinkers = new ArrayList<TiredThinker>();
		lives = 1;
		this.width = width;
		this.height = height;
		gameTime = 0;
		// reset runs last because it clears the lists created above and reads gameTime for its
		// timers.
		playerSpawnTime = gameTime;
		reset();
	}
	
	public int targetAmountOfEnemies()
	{
		// Target grows by one every 15 seconds: at gameTime 40, 40/15 = 2.67 truncates to 2,
		// giving 17.
		return (int)(gameTime / 15) + 15;
	}
	
	public void addPlayerShipForce(float xForce, float yForce)
	{
		// Overwrites rather than accumulates, so only the last call before a tick counts.
		playerShipForceX = xForce;
		playerShipForceY = yForce;
	}
	
	public float distanceToPlayer(float x, float y)
	{
		final float dx = (x - player.x);
		final float dy = (y - player.y);
		final float len2 = dx * dx + dy * dy;
		return (float)Math.sqrt(len2);
	}
	
	public static float distance(HasPosition a, HasPosition b)
	{
		final float dx = (a.x() - b.x());
		final float dy = (a.y() - b.y());
		final float len2 = dx * dx + dy * dy;
		return (float)Math.sqrt(len2);
	}
	
	public static float mirrorAngleX(float angle)
	{
		final float x = (float)Math.cos(angle);
		final float y = (float)Math.sin(angle);
		// Negating the cosine reflects the heading across the vertical axis: angle 0 becomes pi.
		// Used for bounces off the left and right edges.
		return (float)Math.atan2(y, -x);
	}
	
	public static float mirrorAngleY(float angle)
	{
		final float x = (float)Math.cos(angle);
		final float y = (float)Math.sin(angle);
		// Negating the sine reflects across the horizontal axis: pi/2 becomes -pi/2. Used for the
		// top and bottom edges.
		return (float)Math.atan2(-y, x);
	}
	
	public static float angleTowardsPoint(HasPositionAndAngle from, float x, float y)
	{
		final float toX = x - from.x();
		final float toY = y - from.y();
		// Normalized into [-pi, pi] so the result is the shorter turn: a bearing of 3 with heading
		// -3 gives 6 raw, minus 2pi ≈ -0.28.
		float dAngle = (float)Math.atan2(toY, toX) - from.angle();
		while (dAngle < -Math.PI)
			dAngle += Math.PI * 2;
		while (dAngle > Math.PI)
			dAngle -= Math.PI * 2;
		return dAngle;
	}

	public static float angleTowardsPoint(HasPositionAndAngle from, HasPosition to)
	{
		return angleTowardsPoint(from, to.x(), to.y());
	}
	
	public void tick(float ddt)
	{
		// Clamp the time step on lag spikes
		float dt = ddt;
		// Capping at 0.1 s stops a stalled frame from moving objects so far in one step that they
		// jump past the 0.5-unit hit radii.
		if (dt > 0.1f)
			dt = 0.1f;
		gameTime += dt;
		if (gameTime >= nextPowerup)
		{
			// At most 5 powerups lie on the board. nextPowerup still advances when the board is
			// full, so a skipped roll is not retried at once.
			if (powerups.size() < 5)
			{
				final float r = (float)Math.random();
				float x, y;
				do
				{
					x = (float)(Math.random() * width);
					y = (float)(Math.random() * height);
				} while (distanceToPlayer(x, y) < 3);
				if (r < 0.5f)
					powerups.add(new MissileBombPowerup(x, y));
				else
					powerups.add(new HalfBombPowerup(x, y));
			}
			nextPowerup += 5.0 * Math.random() + 5.0;
		}
		// No waves in the first 3 seconds, at most one every 2 seconds, and only while below the
		// target. A whole wave is added at once, so the count can overshoot the target.
		if (gameTime >= 3 && lastWave < gameTime - 2 && enemies.size() < targetAmountOfEnemies())
		{
			lastWave = gameTime;
			// r picks the wave: below 0.3 scatter (30%), 0.3 to 0.8 a wall (50%), otherwise a ring
			// (20%).
			final float r = (float)Math.random();
			if (r < 0.3f)
			{
				// Scatter some ships around
				for (int i = 0; i < 8; i++)
				{
					float baddieX, baddieY;
					do
					{
						baddieX = (float)(width * Math.random());
						baddieY = (float)(height * Math.random());
					} while (distanceToPlayer(baddieX, baddieY) < 4); // Keep away, not too close
					// (int)(Math.random()*2) gives color 0 or 1 with equal odds.
					EnemyShip enemy = new EnemyShip(new SimplePredatorAI(), new SimplePreyAI(), baddieX, baddieY, (int)(Math.random()*2));
					enemy.angle = angleTowardsPoint(enemy, player);
					// Same-colored ships start facing away from the player; others face toward it.
					if (enemy.color == player.color)
						enemy.angle += Math.PI;
					enemies.add(enemy);
				}
			}
			else if (r < 0.8f)
			{
				if (Math.random() < 0.5)
				{
					// Wall of ships moving vertically
					float baddieAngle, baddieY;
					if (Math.random() < 0.5)
					{
						baddieY = 1;
						baddieAngle = (float)(0.5 * Math.PI);
					}
					else
					{
						baddieY = height - 1;
						baddieAngle = (float)(1.5 * Math.PI);
					}
					// One ship per unit of width, centered in each column: a width of 10 gives x =
					// 0.5 to 9.5, ten ships.
					for (float _x = 0.5f; _x < width; _x += 1)
					{
						EnemyShip enemy = new EnemyShip(new NopAI(), new NopAI(), _x, baddieY, (int)(Math.random()*2));
						enemy.angle = baddieAngle;
						enemies.add(enemy);
					}
				}
				else
				{
					float baddieX, baddieAngle;
					if (Math.random() < 0.5)
					{
						baddieX = 1;
						baddieAngle = 0;
					}
					else
					{
						baddieX = width - 1;
						baddieAngle = (float)Math.PI;
					}
					for (float _y = 0.5f; _y < height; _y += 1)
					{
						EnemyShip enemy = new EnemyShip(new NopAI(), new NopAI(), baddieX, _y, (int)(Math.random()*2));
						enemy.angle = baddieAngle;
						enemies.add(enemy);
					}
				}
			}
			else
			{
				for (int i = 0; i < 16; i++)
				{
					final float a = (float)(Math.PI * 2 * i / 16.0);
					// Ring of radius 5 around the player. Points off the board are skipped, so
					// near an edge fewer than 16 ships appear.
					float x = player.x + (float)(Math.cos(a) * 5.0);
					float y = player.y + (float)(Math.sin(a) * 5.0);
					if (x >= 0 && x < width && y >= 0 && y < height)
					{
						// Spawn a circle of ships around the player, keep on the board
						EnemyShip enemy = new EnemyShip(new SimplePredatorAI(), new SimplePreyAI(), x, y, (int)(Math.random()*2));
						enemy.angle = angleTowardsPoint(enemy, player);
						if (enemy.color == player.color)
							enemy.angle += Math.PI;
						enemies.add(enemy);
					}
				}
			}
		}
		if (gameTime > playerSpawnTime + 2)
		{
			player.x += playerShipForceX * dt;
			player.y += playerShipForceY * dt;
			// Calculate new player angle
			float speed = (float)Math.sqrt(playerShipForceX * playerShipForceX + playerShipForceY * playerShipForceY);
			float currentAngle = player.angle;
			float movementAngle = (float)Math.atan2(playerShipForceY, playerShipForceX); // in radians
			float diff = movementAngle - currentAngle;
			while (diff > Math.PI)
				diff -= 2 * Math.PI;
			while (diff < -Math.PI)
				diff += 2 * Math.PI;
			// Turns a fraction of the gap that grows with speed and dt, capped at the full gap.
			// With dt 0.02 and speed 4 it closes 0.4 of the gap; zero force gives speed 0 and no
			// turn.
			float newAngle = currentAngle + Math.min(1, 5 * dt * speed) * diff;
			while (newAngle > Math.PI)
				newAngle -= 2 * Math.PI;
			while (newAngle < -Math.PI)
				newAngle += 2 * Math.PI;
			player.angle = newAngle;
			// Keeps the player inside [0, width] x [0, height].
			if (player.x < 0)
				player.x = 0;
			if (player.x > width)
				player.x = width;
			if (player.y < 0)
				player.y = 0;
			if (player.y > height)
				player.y = height;
		}
		Iterator<EnemyShip> ships = enemies.iterator();
		while (ships.hasNext())
		{
			EnemyShip enemy = ships.next();
			if (!enemy.justSpawned())
			{
				// Auto-fire at same-colored ships within 1.5 units. hasIncomingBullet limits each
				// target to one bullet.
				if (enemy.color == player.color && !enemy.hasIncomingBullet && distanceToPlayer(enemy.x, enemy.y) < 1.5f)
				{
					Bullet b = new Bullet(player.x, player.y, enemy);
					bullets.add(b);
					enemy.hasIncomingBullet = true;
					GameSoundPlayer.instance.playLaser();
				}
			}
		}
		// Pickups are collected first and removed after the loop, because removing from the list
		// mid-iteration would make the iterator throw ConcurrentModificationException.
		List<Powerup> toRemovePowerup = new ArrayList<Powerup>();
		Iterator<Powerup> powerupsIter = powerups.iterator();
		while (powerupsIter.hasNext())
		{
			Powerup powerup = powerupsIter.next();
			if (distance(player, powerup) < 0.75f)
			{
				// Picked up a powerup!
				toRemovePowerup.add(powerup);
				powerup.onPickup(this);
			}
		}
		powerupsIter = toRemovePowerup.iterator();
		while (powerupsIter.hasNext())
		{
			Powerup powerup = powerupsIter.next();
			powerups.remove(powerup);
		}

		List<Bullet> toRemoveBullet = new ArrayList<Bullet>();
		Iterator<Bullet> bulletsIter = bullets.iterator();
		while (bulletsIter.hasNext())
		{
			Bullet bullet = bulletsIter.next();
			// Drops bullets whose target was killed some other way, such as by a missile.
			if (bullet.target.dead)
			{
				// Target already dead, remove
				toRemoveBullet.add(bullet);
			}
			else if (distance(bullet, bullet.target) < 0.5f)
			{
				bullet.target.dead = true;
				enemies.remove(bullet.target);
				toRemoveBullet.add(bullet);
				GameDrawer.instance.addExplosionParticles(bullet.target.x, bullet.target.y, bullet.target.color);
				// A kill scores the current multiplier, then the multiplier rises: three kills
				// starting at 1 give 1+2+3 = 6 points.
				final int score = multiplier;
				points += score;
				multiplier++;
				multiplierUpdated = gameTime;
				pointsUpdated = gameTime;
			}
		}
		bulletsIter = toRemoveBullet.iterator();
		while (bulletsIter.hasNext())
		{
			Bullet bullet = bulletsIter.next();
			bullets.remove(bullet);
		}
		
		List<Missile> toRemoveMissile = new ArrayList<Missile>();
		Iterator<Missile> missilesIter = missiles.iterator();
		while (missilesIter.hasNext())
		{
			Missile missile = missilesIter.next();
			// Missiles without a target skip the hit check but still think and move below.
			if (missile.target == null)
				continue;
			else if (distance(missile, missile.target) < 0.5f)
			{
				// Ouch!
				missile.target.dead = true;
				enemies.remove(missile.target);
				toRemoveMissile.add(missile);
				
				GameDrawer.instance.addExplosionParticles(missile.target.x, missile.target.y, missile.target.color);
				GameSoundPlayer.instance.playExplosion();
				// Add some points
				final int score = multiplier;
				points += score;
				multiplier++;
				multiplierUpdated = gameTime;
				pointsUpdated = gameTime;
			}
		}
		missilesIter = toRemoveMissile.iterator();
		while (missilesIter.hasNext())
		{
			Missile missile = missilesIter.next();
			missiles.remove(missile);
		}
		
		ships = enemies.iterator();
		while (ships.hasNext())
		{
			EnemyShip enemy = ships.next();
			if (!enemy.justSpawned())
			{
				// Opposite-colored ships use the predator AI and same-colored ships the prey AI.
				if (enemy.color != player.color)
					enemy.predatorAI.think(dt, this, enemy);
				else
					enemy.preyAI.think(dt, this, enemy);
				
				// Brings the angle into [0, 2pi); the edge tests below depend on that range.
				while (enemy.angle < 0)
					enemy.angle += Math.PI * 2;
				while (enemy.angle >= Math.PI * 2)
					enemy.angle -= Math.PI * 2;
					
				// Bounce ships off the board edges when heading outwards
				if (enemy.x < 0 && enemy.angle >= Math.PI / 2 && enemy.angle < Math.PI * 1.5)
				{
					// Only flips a ship that is past the edge and still heading outward, so a ship
					// already turning back is not flipped again while it re-enters.
					enemy.angle = Game.mirrorAngleX(enemy.angle);
				}
				// Angles in [pi, 2pi) have a negative sine, so the ship is moving toward smaller
				// y.
				if (enemy.y < 0 && enemy.angle >= Math.PI)
				{
					enemy.angle = Game.mirrorAngleY(enemy.angle);
				}
				if (enemy.x > width && (enemy.angle < Math.PI / 2 || enemy.angle > Math.PI * 1.5))
				{
					enemy.angle = Game.mirrorAngleX(enemy.angle);
				}
				if (enemy.y > height && enemy.angle < Math.PI)
				{
					enemy.angle = Game.mirrorAngleY(enemy.angle);
				}
			
				enemy.x += enemy.speed * dt * Math.cos(enemy.angle);
				enemy.y += enemy.speed * dt * Math.sin(enemy.angle);
			}
		}
		bulletsIter = bullets.iterator();
		while (bulletsIter.hasNext())
		{
			Bullet bullet = bulletsIter.next();
			// Homing: the direction is recomputed toward the target's current position every tick.
			float dx = bullet.target.x - bullet.x;
			float dy = bullet.target.y - bullet.y;
			float len = (float)Math.sqrt(dx * dx + dy * dy);
			dx /= len;
			dy /= len;
			bullet.x += bullet.speed * dt * dx;
			bullet.y += bullet.speed * dt * dy;
		}

		missilesIter = missiles.iterator();
		while (missilesIter.hasNext())
		{
			Missile missile = missilesIter.next();
			// think runs before the move, so any heading change applies this tick.
			missile.think(dt, this);
			missile.x += missile.speed * dt * Math.cos(missile.angle);
			missile.y += missile.speed * dt * Math.sin(missile.angle);
		}

		List<TiredThinker> toRemoveTiredThinker = new ArrayList<TiredThinker>();
		Iterator<TiredThinker> tiredIter = tiredThinkers.iterator();
		while (tiredIter.hasNext())
		{
			TiredThinker thinker = tiredIter.next();
			thinker.think(dt, this);
			// Expired thinkers are removed after the loop, for the same iterator reason as the
			// powerups.
			if (thinker.expired())
				toRemoveTiredThinker.add(thinker);
		}
		tiredIter = toRemoveTiredThinker.iterator();
		while (tiredIter.hasNext())
		{
			TiredThinker thinker = tiredIter.next();
			tiredThinkers.remove(thinker);
		}

		// Check collisions with enemy ships
		boolean gotHit = false;
		ships = enemies.iterator();
		while (ships.hasNext())
		{
			EnemyShip enemy = ships.next();
			// Only settled opposite-colored ships hurt the player, within half their size; the
			// first hit found ends the scan.
			if (!enemy.justSpawned() && enemy.color != player.color && distance(enemy, player) < enemy.size / 2.0f)
			{
				// Ouch!
				gotHit = true;
				break;
			}
		}
		
		if (gotHit)
		{
			// Spawn particles where the player was
			final float x = player.x;
			final float y = player.y;
			final int color = player.color;
			// reset keeps gameTime and points, so the spawn timers restart from the current time.
			reset();
			GameDrawer.instance.reset();
			GameSoundPlayer.instance.reset();
			lives--;
			GameSoundPlayer.instance.playExplosion();
			multiplier = 1;
			multiplierUpdated = gameTime;
			pointsUpdated = gameTime - 10; // reset animation
			// lives starts at 1, so the first hit ends the game.
			if (lives <= 0)
			{
				// Store scoreboards
				boolean needsSave = false;
				GameActivity.instance.newHighScore = false;
				// The high score and the unsubmitted high score are tracked separately, and data
				// is saved only when either one rises.
				if (points > GameActivity.instance.highScore)
				{
					GameActivity.instance.newHighScore = true;
					GameActivity.instance.highScore = points;
					needsSave = true;
				}
				if (points > GameActivity.instance.unsubmittedHighScore)
				{
					GameActivity.instance.unsubmittedHighScore = points;
					needsSave = true;
				}
				if (needsSave)
					GameActivity.instance.savePersistentData();
				GameActivity.instance.lastHighScorePlace = HighScore.instance.tryInsertHighscore("You", points);
				GameActivity.instance.currentScreen = 4;
				// The visibility change is posted to the UI thread, since Android views must be
				// changed there.
				GameActivity.instance.runOnUiThread(new Runnable() {
		            public void run() {
		            	GameActivity.instance.adView.setVisibility(View.VISIBLE);
		            }
				});
				
			}
			else
			{
				GameDrawer.instance.addExplosionParticles(x, y, color, true);
				// Restarts the 2-second movement freeze for the respawned player.
				playerSpawnTime = gameTime;
			}
		}
		// Cleared so the player stops unless input supplies a new force before the next tick.
		playerShipForceX = 0;
		playerShipForceY = 0;
	}
	
	public void reset()
	{
		enemies.clear();
		bullets.clear();
		powerups.clear();
		missiles.clear();
		tiredThinkers.clear();
		// Fresh player at the board center with angle 0.
		player = new PlayerShip(width/2, height/2, 0);
		// Delays the next wave by at least 2 seconds and the next powerup roll by 5 seconds.
		lastWave = gameTime;
		nextPowerup = gameTime + 5.0f;
	}
	
	public void switchColor()
	{
		// Toggles between colors 0 and 1.
		player.color = 1 - player.color;
		// Halves the multiplier with a floor of 1: 7 becomes 3, and 3 becomes 1 because 3/2 = 1 is
		// not above 1.
		multiplier = (multiplier/2) > 1 ? (multiplier/2) : 1;
		multiplierUpdated = gameTime;
	}
}
