package se.selvorix.SpaceLaser;

/**
 * Leaves the ship on its course.
 */
class NopAI implements AI {

	@Override
	public void think(float dt, Game game, Ship ship) {
	}
	
}
