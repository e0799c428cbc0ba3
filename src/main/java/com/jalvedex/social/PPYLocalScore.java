package com.jalvedex.social;

/**
 * One score of a leaderboard as kept on the device.
 *
 * @see PPYSocial#listLocalScores(int, String)
 */
public class PPYLocalScore {

	private final int score;

	public PPYLocalScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

}
