// Stand-in for the online leaderboard service: it keeps the submitted scores, no network.
package leaderboard;

import java.util.ArrayList;
import java.util.List;

public class Leaderboard {

	private final List<Integer> scores = new ArrayList<Integer>();

	public void submitScore(int score) {
		scores.add(score);
	}

	public List<Integer> getScores() {
		return scores;
	}
}
