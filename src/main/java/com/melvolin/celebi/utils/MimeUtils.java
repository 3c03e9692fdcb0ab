/*
 * Maps a file extension, given without a dot, to a MIME type through Android's MimeTypeMap.
 */
package com.melvolin.celebi.utils;

import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {

	/**
	 * Returns null for a null or unknown extension.
	 */
	@Nullable
	public static String guessMimeTypeFromExtension(@Nullable String extension) {
		if (extension == null) {
			return null;
		}
		// Lowercased with Locale.ROOT so that "JPG" matches "jpg" whatever the device language is.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
	}
}
