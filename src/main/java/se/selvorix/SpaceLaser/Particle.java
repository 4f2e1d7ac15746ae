/*
 * Plain data for one particle: position and per-step deltas, rotation and its delta, texture,
 * size, lifetime window, blend flag and RGB tint, with its fading read from the shared Game clock.
 */
package se.selvorix.SpaceLaser;

class Particle {
	float x;
	float y;
	float dx;
	float dy;
	float angle;
	float dangle;
	int texture;
	float size;
	float spawnTime;
	float duration;
	boolean additiveBlending;
	float r;
	float g;
	float b;

	//Uses default color, white
	Particle(float x, float y, float dx, float dy, float angle, float dangle,
			int texture, float size, float spawnTime, float duration,
			boolean additiveBlending) {
		this(x, y, dx, dy, angle, dangle, texture, size, spawnTime, duration, additiveBlending, 1, 1, 1);
	}

	//Particle with custom color tint
	Particle(float x, float y, float dx, float dy, float angle, float dangle,
			int texture, float size, float spawnTime, float duration,
			boolean additiveBlending, float r, float g, float b) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.angle = angle;
		this.dangle = dangle;
		this.texture = texture;
		this.size = size;
		this.spawnTime = spawnTime;
		this.duration = duration;
		this.additiveBlending = additiveBlending;
		this.r = r;
		this.g = g;
		this.b = b;
	}
	
	float visibility() {
		// Fades linearly against Game.instance.gameTime: spawnTime 2, duration 4 and gameTime 3
		// give 1 - 1/4 = 0.75, reaching 0 at time 6 and going negative after that.
		return 1 - (Game.instance.gameTime - spawnTime) / duration;	//alpha
	}
}
