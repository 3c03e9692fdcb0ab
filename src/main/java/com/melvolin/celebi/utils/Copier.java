package com.melvolin.celebi.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Copier {

	/**
	 * Sets each field that target's class declares from the field of the same name and type that
	 * source's class declares. Static fields, and fields source lacks, are left as they are.
	 */
	public static void copy(Object source, Object target) {
		// Only fields declared by target's own class; inherited fields keep their values.
		for (Field targetField : target.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(targetField.getModifiers())) {
				continue;
			}
			try {
				Field sourceField = source.getClass().getDeclaredField(targetField.getName());
				// The types must match exactly: an int field is not copied into a long or Integer
				// field.
				if (sourceField.getType() == targetField.getType()) {
					// Needed so private fields can be read and written.
					sourceField.setAccessible(true);
					targetField.setAccessible(true);
					// Shallow copy: object fields end up referring to the same instances in both
					// objects.
					targetField.set(target, sourceField.get(source));
				}
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// Not shared by both classes, so the target keeps its value.
			}
		}
	}

	/**
	 * Copies the rest of in to out. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Any in that has ended at once leaves out unchanged.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
