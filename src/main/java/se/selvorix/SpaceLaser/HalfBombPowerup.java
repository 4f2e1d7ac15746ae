package se.selvorix.SpaceLaser;

import java.util.Iterator;

/**
 * Destroys each enemy with a chance of one half, so about half of them go.
 */
class HalfBombPowerup extends Powerup {

	HalfBombPowerup(float x, float y) {
		super(x, y);
	}

	@Override
	public void onPickup(Game game) {
		Iterator<EnemyShip> ships = game.enemies.iterator();
		while (ships.hasNext()) {
			EnemyShip enemy = ships.next();
			if (Math.random() < 0.5) {
				enemy.dead = true;
				ships.remove();
				GameDrawer.instance.addExplosionParticles(enemy.x, enemy.y, enemy.color);
			}
		}
	}
}
