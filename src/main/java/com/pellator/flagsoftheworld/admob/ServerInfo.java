/*
 * Collects the ranking, high-score, last-page and version server addresses, each built by
 * appending a path to a shared root, so changing PROTOCOL or URL_SITE moves them together.
 */
package com.pellator.flagsoftheworld.admob;

public class ServerInfo {
	public static final String PROTOCOL = "http://";
	public static final String URL_SITE = PROTOCOL + "scores.example/flagsoftheworld";
	public static final String URL_REGIST_RANKING = URL_SITE + "/regist_ranking";
	public static final String URL_HIGHSCORES = URL_SITE + "/highscores";
	public static final String URL_LAST_PAGE = URL_SITE + "/lastpage";
	public static final String URL_LATEST_VERSION = PROTOCOL + "scores.example/version";
}
