package se.selvorix.SpaceLaser;

import android.content.SharedPreferences;

/**
 * The local high score table, best first, kept in the game's preferences.
 */
class HighScore {

	public static HighScore instance;

	static class HighScoreEntry {
		public String name;
		public int score;

		HighScoreEntry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	/** As many as the high score screen shows above its "Menu" button. */
	static final int SIZE = 7;

	public HighScoreEntry[] entries = new HighScoreEntry[SIZE];
	private final SharedPreferences preferences;

	HighScore(SharedPreferences preferences) {
		this.preferences = preferences;
		for (int i = 0; i < SIZE; i++)
			entries[i] = new HighScoreEntry(preferences.getString("highScoreName" + i, "Nobody"), preferences.getInt("highScoreScore" + i, 0));
		instance = this;
	}

	/** Puts the score in the first place that it beats and returns that place, else -1. */
	public int tryInsertHighscore(String name, int score) {
		for (int place = 0; place < SIZE; place++) {
			if (score > entries[place].score) {
				System.arraycopy(entries, place, entries, place + 1, SIZE - place - 1);
				entries[place] = new HighScoreEntry(name, score);
				SharedPreferences.Editor editor = preferences.edit();
				for (int i = 0; i < SIZE; i++)
					editor.putString("highScoreName" + i, entries[i].name).putInt("highScoreScore" + i, entries[i].score);
				editor.apply();
				return place;
			}
		}
		return -1;
	}
}
