package se.selvorix.SpaceLaser;

/**
 * A shot from the player that flies at its target; Game.tick moves it.
 */
class Bullet implements HasPosition {
	public float x;
	public float y;
	public EnemyShip target;
	public float speed = 15.0f;

	Bullet(float x, float y, EnemyShip target) {
		this.x = x;
		this.y = y;
		this.target = target;
	}

	@Override public float x() {
		return x;
	}
	@Override public float y() {
		return y;
	}
}
