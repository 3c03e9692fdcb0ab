/*
 * Static helpers for paths and file sizes. Existence and length go through java.io.File.
 * Extension, file name and parent folder name come from splitting the path string.
 * getFormattedSize and getUnit use the same thresholds, so their results pair up as a number and a
 * unit.
 */
package com.melvolin.celebi.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns the text after the last dot, the whole path when it has no dot, or null for null.
	 * For example, "a/b.tar.gz" gives "gz". A trailing dot is dropped by split, so "a." gives "a",
	 * and "." splits to an empty array and stays ".".
	 */
	public static String getExtension(String fullPath) {
		String ext = null;
		if (fullPath != null) {
			ext = fullPath;
			if (fullPath.contains(".")) {
				String[] exts = fullPath.split("\\.");
				if (exts != null && exts.length > 0) {
					ext = exts[exts.length - 1];
				}
			}
		}
		return ext;
	}

	/**
	 * Returns the text after the last slash. split drops a trailing empty segment, so "dir/sub/"
	 * gives "sub", while "/" splits to an empty array and stays "/". A null path gives null.
	 */
	public static String getFileName(String fullPath) {
		String fileName = null;
		if (fullPath != null) {
			fileName = fullPath;
			if (fullPath.contains("/")) {
				String[] strings = fullPath.split("/");
				if (strings != null && strings.length > 0) {
					fileName = strings[strings.length - 1];
				}
			}
		}
		return fileName;
	}

	/**
	 * File.length() returns 0 for a missing file, and a null path also gives 0.
	 */
	public static Long getFileSize(String fullPath) {
		if (fullPath != null) {
			File file = new File(fullPath);
			if (file == null) {
				return 0L;
			}
			return file.length();
		} else {
			return 0L;
		}
	}

	/**
	 * Returns only the number; getUnit supplies the unit. KB and MB values are formatted with no
	 * decimals, and DecimalFormat rounds half-even. For example, 1536 bytes gives 1.5, which
	 * prints as "2", and 500 bytes prints as "0". GB and TB values keep one decimal, so 1.5 GiB
	 * gives "1.5". A null size gives "0".
	 */
	public static String getFormattedSize(Long size) {
		if (size != null) {
			DecimalFormat newFormat = new DecimalFormat("#");
			DecimalFormat newFormat2 = new DecimalFormat("#.#");
			if ((size / (1024.0 * 1024.0)) < 1) {
				Double newSize = size / 1024.0;
				return newFormat.format(newSize);
			}
			if ((size / (1024.0 * 1024.0 * 1024.0)) < 1) {
				Double newSize = size / (1024.0 * 1024.0);
				return newFormat.format(newSize);
			}
			if ((size / (1024.0 * 1024.0 * 1024.0 * 1024.0)) < 1) {
				Double newSize = size / (1024.0 * 1024.0 * 1024.0);
				return newFormat2.format(newSize);
			}
			Double newSize = size / (1024.0 * 1024.0 * 1024.0 * 1024.0);
			return newFormat2.format(newSize);
		} else {
			return "0";
		}
	}

	/**
	 * Returns the second-to-last segment, so "a/b/c.txt" gives "b". It gives an empty string when
	 * the path has no slash or splits into one segment, as with "a/". "/c.txt" also gives an empty
	 * string, because that segment is empty.
	 */
	public static String getParent(String fullPath) {
		String parent = "";
		if (fullPath != null && fullPath.contains("/")) {
			String[] strings = fullPath.split("/");
			if (strings != null && strings.length > 1) {
				parent = strings[strings.length - 2];
			}
		}
		return parent;
	}

	/**
	 * Uses the same thresholds as getFormattedSize. A null size gives MB here and "0" there, so
	 * the pair reads as 0 MB.
	 */
	public static String getUnit(Long size) {
		if (size != null) {
			if ((size / (1024.0 * 1024.0)) < 1) {
				return "KB";
			}
			if ((size / (1024.0 * 1024.0 * 1024.0)) < 1) {
				return "MB";
			}
			if ((size / (1024.0 * 1024.0 * 1024.0 * 1024.0)) < 1) {
				return "GB";
			}
			return "TB";
		} else {
			return "MB";
		}
	}
}
