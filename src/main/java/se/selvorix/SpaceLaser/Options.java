package se.selvorix.SpaceLaser;

/**
 * The volumes set on the options screen, each from 0 to 1.
 */
class Options {
	public float musicVolume = 1;
	public float soundVolume = 1;
}
