package se.selvorix.SpaceLaser;

/**
 * An enemy steered by predatorAI while its color differs from the player's and by preyAI
 * while it is the same. For its first SPAWN_DURATION seconds it is still appearing.
 */
class EnemyShip extends Ship {

	static final float SPAWN_DURATION = 1.0f;

	public AI predatorAI;
	public AI preyAI;
	public float speed = 2.0f;
	public boolean dead;
	public boolean hasIncomingBullet;
	private final float spawnTime;

	EnemyShip(AI predatorAI, AI preyAI, float x, float y, int color) {
		super(x, y, color);
		this.predatorAI = predatorAI;
		this.preyAI = preyAI;
		spawnTime = Game.instance.gameTime;
	}

	/** While true the ship neither moves, fires nor kills. */
	public boolean justSpawned() {
		return Game.instance.gameTime < spawnTime + SPAWN_DURATION;
	}

	/** Runs from 0 at spawn to 1 when the ship is fully there. */
	public float spawnProgress() {
		return Math.min(1, (Game.instance.gameTime - spawnTime) / SPAWN_DURATION);
	}
}
