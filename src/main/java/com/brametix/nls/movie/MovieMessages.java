/*
 * Holds the texts of the media info and edit parts as static strings, which NLS fills from the
 * bundle when the class is first loaded; parts then read the fields directly.
 */
package com.brametix.nls.movie;

import org.eclipse.osgi.util.NLS;

/** Texts of the media info and edit parts, from messages.properties beside this class. */
public class MovieMessages extends NLS {
	private static final String BUNDLE_NAME = "com.brametix.nls.movie.messages";

	/**
	 * NLS fills each field from the bundle key of exactly the same name, so fields must stay
	 * public, static and non-final, and renaming one needs the same rename in the properties file.
	 */
	public static String Already_auto_sync;
	public static String Basic_info;
	public static String Can_multi_change_if_same_info;
	public static String Category;
	public static String Check_only_cant_sync;
	public static String Codec;
	public static String Country;
	public static String Desc;
	public static String Do_you_save;
	public static String Edit;
	public static String Exists_force_sync;
	public static String File_info;
	public static String Keep_value;
	public static String Link;
	public static String Media_group;
	public static String Media_info;
	public static String My_rate;
	public static String Mytag;
	public static String Not_change_if_keep_value;
	public static String Released_date;
	public static String Save;
	public static String Saved;
	public static String Saving;
	public static String Size;
	public static String Studio;
	public static String Sync;
	public static String Sync_force;
	public static String Title;
	public static String Title_desc;
	public static String Writer;

	static {
		// Runs once, when the class is initialized, so the fields are set before any part reads
		// them.
		NLS.initializeMessages(BUNDLE_NAME, MovieMessages.class);
	}

	private MovieMessages() {
	}
}
