/*
 * Mutable ship state behind HasPositionAndAngle; ships start at angle 0 and size 1, and the AI
 * classes steer them by editing angle.
 */
package se.selvorix.SpaceLaser;

class Ship implements HasPositionAndAngle {
	public int color;
	public float x;
	public float y;
	public float angle;
	public float size;
	@Override public float x() {
		return x;
	}
	@Override public float y() {
		return y;
	}
	@Override public float angle() {
		return angle;
	}
	Ship(float x, float y, int color) {
		this.color = color;
		this.x = x;
		this.y = y;
		this.angle = 0;
		this.size = 1;
	}
}
