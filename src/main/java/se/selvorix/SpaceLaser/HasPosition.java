package se.selvorix.SpaceLaser;

/**
 * Anything on the board that Game.distance can measure.
 */
interface HasPosition {
	public float x();
	public float y();
}
