/*
 * Turns a ship toward the player with weight 3 and away from the centre of nearby same-colored
 * enemies with weight 1.
 */
package se.selvorix.SpaceLaser;

class SimplePredatorAI implements AI {

	@Override
	public void think(float dt, Game game, Ship ship) {
	
		float avgX = ship.x;
		float avgY = ship.y;
		
		int c = 1;
		for (EnemyShip other : game.enemies) {
			if (other == ship) {continue;}
			if (other.color != ship.color) continue;
			if (Game.distance(ship, other) < 2) {
				avgX += other.x;
				avgY += other.y;
				c++;
			}
		}
		
		// c counts the ship itself, so it is never zero; with no neighbours the centre is the
		// ship's own point.
		avgX /= c;
		avgY /= c;
		
		//Point towards player
		ship.angle += dt * 3.0 * Game.angleTowardsPoint(ship, game.player);
		
		//Turn away from own kind
		ship.angle -= dt * 1.0 * Game.angleTowardsPoint(ship, avgX, avgY);
		
	}
	
}
