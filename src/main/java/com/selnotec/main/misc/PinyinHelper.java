package com.selnotec.main.misc;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, for indexing, sorting and searching them: Chinese characters become their
 * (first) pinyin reading, in lower case and without tones (pinyin4j); other characters stay as they
 * are, letters in lower case.
 */
public class PinyinHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The pinyin of one character, or null when it has none. */
    public static String toPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** The text with each character that has a pinyin replaced by it, e.g. "张三a" gives "zhangsana". */
    public static String toPinyin(String text) {
        return toPinyinParts(text)[0];
    }

    /** {pinyin, initials}: "张三abc" gives {"zhangsanabc", "zsabc"}. */
    public static String[] toPinyinParts(String text) {
        StringBuilder pinyin = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                String reading = toPinyin(c);
                if (reading != null) {
                    pinyin.append(reading);
                    initials.append(reading.charAt(0));
                } else {
                    char lower = Character.toLowerCase(c);
                    pinyin.append(lower);
                    initials.append(lower);
                }
            }
        }
        return new String[]{pinyin.toString(), initials.toString()};
    }

    /** {initials}: the first letter of each character's pinyin. */
    public static String[] getInitials(String text) {
        return new String[]{toPinyinParts(text)[1]};
    }

    /** The upper-case first letter of the name's pinyin; a first character with no letter is returned as it is. */
    public static char getFirstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return '#';
        }
        return Character.toUpperCase(toPinyinParts(name.substring(0, 1))[0].charAt(0));
    }

    /** Full-width forms (U+FF01..U+FF5E and the ideographic space) as their ASCII characters. */
    public static String normalize(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                c = (char) (c - 0xFEE0);
            } else if (c == '\u3000') {
                c = ' ';
            }
            out.append(c);
        }
        return out.toString();
    }

    /** True for characters shown two columns wide: CJK ideographs, kana, hangul and full-width forms. */
    public static boolean isWideChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || (c >= '\uFF01' && c <= '\uFF60');
    }
}
