package se.selvorix.SpaceLaser;

/**
 * A thinker that can end itself; expired() tells callers to stop calling think.
 */
interface TiredThinker {
	
	/** Returns true if this object shall not be called again. */
	public boolean expired();
	
	/** Called with the elapsed time dt. */
	public void think(float dt, Game game);
	
}
