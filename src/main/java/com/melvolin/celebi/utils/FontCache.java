package com.melvolin.celebi.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets/fonts, each created once per process.
 */
public class FontCache {

	/**
	 * Entries are never removed, so each font stays in memory for the rest of the process.
	 */
	private static final HashMap<String, Typeface> fonts = new HashMap<>();

	/**
	 * name is the file name under assets/fonts, for example "OpenSans-Regular.ttf".
	 */
	public static Typeface get(String name, Context context) {
		Typeface typeface = fonts.get(name);
		if (typeface == null) {
			// createFromAsset throws for a missing file, so nothing is cached under a bad name.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
			fonts.put(name, typeface);
		}
		return typeface;
	}
}
