/*
 * Returns true for a null or zero-length CharSequence; whitespace-only text counts as non-empty.
 */
package com.dh.framework.utils;

public class DHTextUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
