/*
 * Menu item ids, each offset from Menu.FIRST, so the ten values MAP through QUIZ_HIGHSCORE are
 * distinct and consecutive.
 */
package com.pellator.flagsoftheworld.admob;

import android.view.Menu;

public interface IMenu {
	public static final int MAP = Menu.FIRST;
	public static final int LIST = Menu.FIRST + 1;
	public static final int COVER_FLOW = Menu.FIRST + 2;
	public static final int DEFAULT_ACTION = Menu.FIRST + 3;
	public static final int INFORMATION = Menu.FIRST + 4;
	public static final int QUIT = Menu.FIRST + 5;
	public static final int RANKING = Menu.FIRST + 6;
	public static final int VIBRATOR = Menu.FIRST + 7;
	public static final int QUIZ_PREFERENCE = Menu.FIRST + 8;
	public static final int QUIZ_HIGHSCORE = Menu.FIRST + 9;
}
