/*
 * Base for pickups at a position; each subclass defines its effect in onPickup(Game).
 */
package se.selvorix.SpaceLaser;

abstract class Powerup implements HasPosition {
	public float x;
	public float y;
	public float x() {
		return x;
	}
	public float y() {
		return y;
	}
	public Powerup(float x, float y) {
		this.x = x;
		this.y = y;
	}
	public abstract void onPickup(Game game);
}
