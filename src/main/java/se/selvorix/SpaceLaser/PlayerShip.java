/*
 * A Ship with one extra public float, nextParticle, left to callers.
 */
package se.selvorix.SpaceLaser;

class PlayerShip extends Ship {
	
	public float nextParticle;

	PlayerShip(float x, float y, int color) {
		super(x, y, color);
	}
}
