package se.selvorix.SpaceLaser;

/**
 * Launches MISSILES homing missiles from the player, one every INTERVAL seconds, through a
 * TiredThinker that expires when the last one is out. Game.tick scores their kills.
 */
class MissileBombPowerup extends Powerup {

	static final int MISSILES = 8;
	static final float INTERVAL = 0.1f;

	MissileBombPowerup(float x, float y) {
		super(x, y);
	}

	@Override
	public void onPickup(Game game) {
		game.tiredThinkers.add(new TiredThinker() {
			int launched = 0;
			float untilNext = 0;

			@Override
			public boolean expired() {
				return launched >= MISSILES;
			}

			@Override
			public void think(float dt, Game game) {
				untilNext -= dt;
				while (untilNext <= 0 && launched < MISSILES) {
					// Spread evenly around the player's heading
					float angle = game.player.angle + (float)(Math.PI * 2 * launched / MISSILES);
					game.missiles.add(new Missile(game.player.x, game.player.y, angle, game.gameTime));
					launched++;
					untilNext += INTERVAL;
				}
			}
		});
	}
}
