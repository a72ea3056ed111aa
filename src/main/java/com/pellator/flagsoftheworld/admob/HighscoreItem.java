package com.pellator.flagsoftheworld.admob;

/**
 * One row of the score server's ranking.
 */
public class HighscoreItem {
	public int rank = 0;
	public int score = 0;
	public String name = "";

	public HighscoreItem(int rank, int score, String name) {
		this.rank = rank;
		this.score = score;
		this.name = name;
	}
}
