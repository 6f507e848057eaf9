package com.selnotec.main.misc;

import android.text.TextUtils;

public class CommonUtils
{
	/**
	 * Parses the trimmed text as an int, returning the default value when it is empty or not a number.
	 */
	public static int parseIntOr(String integer, int defaultValue)
	{
		if(TextUtils.isEmpty(integer))
			return defaultValue;

		int result;
		try {
			result = Integer.valueOf(integer.trim());
		}catch (NumberFormatException e){
			return defaultValue;
		}
		return result;
	}

	/**
	 * False for a null array, and also for an empty one.
	 */
	public static boolean containsValue(int source, int ... find)
	{
		if(find == null)
			return false;

		for (int i : find) {
			if(source == i)
				return true;
		}
		return false;
	}

	public static String truncate(String content, int length){
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		// The suffix comes after the cut, so "abcdef" with length 4 gives "abcd..." (length plus
		// three).
		if(content.length() > length){
			return content.substring(0, length) + "...";
		}
		return content;
	}

	/**
	 * Both bounds are inclusive.
	 */
	public static boolean inRange(int target, int min, int max){
		return target >= min && target <= max;
	}
}
