/*
 * Scores a password and maps the score to level 0 (up to 24), level 1 (up to 44) or level 2.
 */
package com.selnotec.main.misc;

import java.util.HashSet;

public class PasswordStrength {
	/**
	 * 计算密码强度
	 *
	 * 根据密码中数字,大小字母,字符的组合计算
	 *
	 * @param str
	 *			密码字符串
	 * @return 返回密码强度，低密码，中密码，强密码
	 */
	public static int getStrengthLevel(String str) {
		int score = calculateScore(str);
		if (score <= 24) {
			return 0;
		} else if (score <= 44) {
			return 1;
		} else {
			return 2;
		}
	}

	public static int calculateScore(String str) {
		HashSet<Integer> typeSet = new HashSet<>();
		HashSet<Character> charSet = new HashSet<>();
		int[] classBonus = {4, 5, 6};
		int[] typeBonus = {10, 5, 10};
		// Lowercasing means upper case adds no class of its own.
		str = str.toLowerCase();
		int typeMark = 0;
		int classMark = 4;
		int charMark = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			Integer type;
			if (c >= 'a' && c <= 'z') {
				type = 0;
			} else if (c >= '0' && c <= '9') {
				type = 1;
			} else {
				type = 2;
			}
			if (!typeSet.contains(type)) {
				typeMark += typeBonus[type];
				typeSet.add(type);
			}
			if (!charSet.contains(c)) {
				charSet.add(c);
			}
			charMark = charSet.size() / 3;
		}
		if (typeSet.size() < 1) {
			classMark = typeMark;
		} else {
			// Example: "abc123" gets 10+5 for letters and digits, (6-4)*5 for length with two
			// classes, and 6/3 for distinct characters: 27 in total, so level 1. Text under four
			// characters loses points, and empty text scores 0.
			classMark = typeMark + (str.length() - 4) * classBonus[typeSet.size() - 1] + charMark;
		}
		return classMark;
	}

}
