package se.selvorix.SpaceLaser;

/**
 * A homing missile: it turns toward the nearest live enemy and Game.tick moves it along its
 * angle. nextParticle is the game time of its next exhaust particle.
 */
class Missile implements HasPositionAndAngle {
	public float x;
	public float y;
	public float angle;
	public float speed = 6.0f;
	public EnemyShip target;
	public float nextParticle;

	Missile(float x, float y, float angle, float nextParticle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.nextParticle = nextParticle;
	}

	@Override public float x() {
		return x;
	}
	@Override public float y() {
		return y;
	}
	@Override public float angle() {
		return angle;
	}

	public void think(float dt, Game game) {
		if (target == null || target.dead) {
			target = null;
			float best = Float.MAX_VALUE;
			for (EnemyShip enemy : game.enemies) {
				float d = Game.distance(this, enemy);
				if (d < best) {
					best = d;
					target = enemy;
				}
			}
		}
		if (target != null)
			angle += dt * 8.0 * Game.angleTowardsPoint(this, target);
	}
}
