package se.selvorix.SpaceLaser;

/**
 * Steers a ship by changing its angle; called once a tick.
 */
interface AI {
	public void think(float dt, Game game, Ship ship);
}
