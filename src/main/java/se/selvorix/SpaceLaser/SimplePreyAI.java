/*
 * Turns a ship away from the player with weight 0.3 per unit dt.
 */
package se.selvorix.SpaceLaser;

class SimplePreyAI implements AI {

	@Override
	public void think(float dt, Game game, Ship ship) {
		
		//flee the player
		ship.angle -= dt * 0.3 * Game.angleTowardsPoint(ship, game.player);
		
	}
	
}
