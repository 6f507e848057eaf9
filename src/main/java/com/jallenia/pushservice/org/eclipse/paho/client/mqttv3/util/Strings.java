/*
 * Static helpers for matching and counting characters and substrings in CharSequence values. Null
 * and empty inputs count as no match rather than as errors.
 */
package com.jallenia.pushservice.org.eclipse.paho.client.mqttv3.util;

public final class Strings {
	private static final int INDEX_NOT_FOUND = -1;

	public static boolean equalsAny(CharSequence searchChar,
			CharSequence[] sequences) {
		// Two nulls count as equal. A null array with a non-null value gives false, and a null
		// value never equals a present element.
		boolean found = searchChar == null && sequences == null;
		if (sequences != null) {
			for (int i = 0; i < sequences.length; i++) {
				found = found || sequences[i].equals(searchChar);
			}
		}
		return found;
	}

	public static boolean containsAny(CharSequence cs,
			CharSequence searchChars) {
		if (searchChars == null) {
			return false;
		}
		return containsAny(cs, toCharArray(searchChars));
	}

	public static boolean containsAny(CharSequence cs, char[] searchChars) {
		if (isEmpty(cs) || isEmpty(searchChars)) {
			return false;
		}
		int csLength = cs.length();
		int searchLength = searchChars.length;
		int csLast = csLength - 1;
		int searchLast = searchLength - 1;
		for (int i = 0; i < csLength; i++) {
			char ch = cs.charAt(i);
			for (int j = 0; j < searchLength; j++) {
				if (searchChars[j] == ch) {
					// A high surrogate matches only if the search array ends there or the next
					// chars on both sides also match. This keeps half of a supplementary character
					// in the search set from matching a different character that shares the same
					// high surrogate.
					if (!Character.isHighSurrogate(ch)) {
						// ch is in the Basic Multilingual Plane
						return true;
					}
					if (j == searchLast) {
						// missing low surrogate, fine, like String.indexOf(String)
						return true;
					}
					if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	private static boolean isEmpty(final char[] array) {
		return array == null || array.length == 0;
	}

	private static char[] toCharArray(CharSequence cs) {
		if (cs instanceof String) {
			return ((String) cs).toCharArray();
		} else {
			int sz = cs.length();
			char[] array = new char[cs.length()];
			for (int i = 0; i < sz; i++) {
				array[i] = cs.charAt(i);
			}
			return array;
		}
	}

	public static int countMatches(CharSequence str, CharSequence sub) {
		if (isEmpty(str) || isEmpty(sub)) {
			return 0;
		}
		int count = 0;
		int idx = 0;
		// Matches do not overlap, because the search resumes just past each hit. For example,
		// countMatches("aaaa", "aa") finds index 0, then index 2, and returns 2.
		while ((idx = indexOf(str, sub, idx)) != INDEX_NOT_FOUND) {
			count++;
			idx += sub.length();
		}
		return count;
	}

	private static int indexOf(CharSequence cs, CharSequence searchChar,
			int start) {
		return cs.toString().indexOf(searchChar.toString(), start);
	}

	private Strings() {

	}
}
