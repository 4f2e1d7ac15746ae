package se.selvorix.SpaceLaser;

/**
 * A board object with a heading in radians, for Game.angleTowardsPoint.
 */
interface HasPositionAndAngle extends HasPosition {
	public float angle();
}
