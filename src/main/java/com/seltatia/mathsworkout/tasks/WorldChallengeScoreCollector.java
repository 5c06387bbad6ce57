package com.seltatia.mathsworkout.tasks;

/**
 * One row of a score list as the server sends it. The name stays URL-encoded: the screens decode
 * it for display.
 */
public class WorldChallengeScoreCollector {
	private final long score;
	private final String name;
	private final String country;

	public WorldChallengeScoreCollector(long score, String name, String country) {
		this.score = score;
		this.name = name;
		this.country = country;
	}

	public long getScore() {
		return score;
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}
}
