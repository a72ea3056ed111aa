/*
 * Declares the write-folder preference key as a shared constant.
 */
package com.pellator.flagsoftheworld.admob;

public interface Setup {
	/* Preferences */
	public static final String KEY_WRITE_FOLDER = "key_write_folder";
}
