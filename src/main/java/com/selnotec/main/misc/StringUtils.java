/*
 * Static helpers that format lists, arrays and maps as bracketed text for logs, and that measure
 * and cut strings with one or two bytes per character. Others build highlighted or underlined text
 * and compare strings in an order that places CJK ideographs by their pinyin. The methods are
 * independent, except that sizeSummary uses argsToString for null and ellipsize delegates to
 * truncateBytes.
 */
package com.selnotec.main.misc;

import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;

/**
 * 专门处理字符串相关的操作集合
 */
@SuppressWarnings("NullableProblems")
public class StringUtils {
    /**
     * Joins elements with commas and no spaces inside brackets: 1, 2, 3 gives [1,2,3]; null or
     * empty gives [].
     */
    public static String integerListToString(List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() != 0) {
            builder.append(list.get(0).toString());
            for (int i = 1; i < list.size(); i++) {
                builder.append(",").append(list.get(i));
            }
        }
        return "[" + builder + "]";
    }

    /**
     * Same bracketed, comma-joined format as integerListToString, here and for arrays below; null
     * or empty gives [].
     */
    public static String stringListToString(UniqueList<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() != 0) {
            builder.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                builder.append(",").append(list.get(i));
            }
        }
        return "[" + builder + "]";
    }

    public static String arrayToString(String[] array) {
        StringBuilder builder = new StringBuilder();
        if (array != null && array.length != 0) {
            builder.append(array[0]);
            for (int i = 1; i < array.length; i++) {
                builder.append(",").append(array[i]);
            }
        }
        return "[" + builder + "]";
    }

    /**
     * Writes each pair as key->value after a leading comma, so two entries give len=2,
     * [,a->1,b->2]; null counts as size 0 and gives len=0, [].
     */
    public static String mapToString(HashList<?, ?> map) {
        int size = map == null ? 0 : map.size();
        StringBuilder builder = new StringBuilder("len=" + size + ", [");
        for (int i = 0; i < size; i++) {
            builder.append(",").append(map.keyAt(i)).append("->").append(map.getAt(i));
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Same layout as mapToString: items a and b give len=2, [,a,b].
     */
    public static String listToString(List<?> list) {
        int size = list == null ? 0 : list.size();
        StringBuilder builder = new StringBuilder("len=" + size + ", [");
        if (list != null) {
            for (Object item : list) {
                builder.append(",").append(item);
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Zero or negative times gives an empty string.
     */
    public static String repeatString(String base, int times) {
        StringBuilder builder = new StringBuilder();
        while (times > 0) {
            builder.append(base);
            times--;
        }
        return builder.toString();
    }

    /**
     * str goes into the markup unescaped, so any HTML in it is parsed too.
     */
    public static CharSequence underlineHtml(String str) {
        return Html.fromHtml("<u>" + str + "</u>");
    }

    public static String booleanArrayToString(boolean[] arr) {
        if (arr == null) {
            return "[]";
        }
        return Arrays.toString(arr);
    }

    /**
     * A negative or reversed range leaves the text unstyled; otherwise the range gets both the
     * color and bold. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the range end join the span,
     * but not text inserted at its start.
     */
    public static SpannableStringBuilder highlightSpan(String finalText, int start, int end, int color) {
        SpannableStringBuilder spannable;
        if (start < 0 || end < 0 || start > end) {
            spannable = new SpannableStringBuilder(finalText);
        }
        else {
            spannable = new SpannableStringBuilder(finalText);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * Null or no arguments give the word null; otherwise a and 1 give [a, 1].
     */
    public static String argsToString(Object... args) {
        if (args == null || args.length == 0) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object arg : args) {
            builder.append(first ? "" : ", ").append(arg);
            first = false;
        }
        return "[" + builder + "]";
    }

    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Keeps the first count lines joined by newlines without a trailing one, so a\nb\nc with count
     * 2 gives a\nb. Text with no more lines than count comes back unchanged, and a count of zero
     * or less gives an empty string.
     */
    public static String firstLines(String raw, int count) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }

        String[] lines = raw.split("\n");
        if (lines.length <= count) {
            return raw;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count - 1; i++) {
            builder.append(lines[i]).append("\n");
        }
        if (count > 0) {
            builder.append(lines[count - 1]);
        }
        return builder.toString();
    }

    /**
     * Tries four pairings in a fixed order: as given, str against upper-cased subStr, upper-cased
     * str against subStr, then both upper-cased; the first hit wins. For Hello and LL the first
     * two miss and the third finds LL in HELLO at 2.
     */
    public static int indexOfIgnoreCase(String str, String subStr) {
        int index1 = str.indexOf(subStr);
        int index2 = str.indexOf(subStr.toUpperCase());
        int index3 = str.toUpperCase().indexOf(subStr);
        int index4 = str.toUpperCase().indexOf(subStr.toUpperCase());
        if (index1 >= 0) {
            return index1;
        }
        if (index2 >= 0) {
            return index2;
        }
        if (index3 >= 0) {
            return index3;
        }
        if (index4 >= 0) {
            return index4;
        }
        return -1;
    }

    /**
     * An empty or null strBase gives -1, and an empty strBasePinyin alone gives 1. Both are then
     * trimmed, stripped of spaces and normalized before a character-by-character walk; any
     * exception inside the walk yields 0.
     */
    public static int comparePinyin(String strBase, String strBasePinyin) {
        if (TextUtils.isEmpty(strBase) && TextUtils.isEmpty(strBasePinyin)) {
            return 0;
        }
        if (TextUtils.isEmpty(strBase)) {
            return -1;
        }
        if (TextUtils.isEmpty(strBasePinyin)) {
            return 1;
        }

        String strValue = strBase;
        String strValuePinyin = strBasePinyin;
        strValue = strValue.trim();
        strValue = strValue.replaceAll(" ", "");
        strValue = PinyinHelper.normalize(strValue);
        strValuePinyin = strValuePinyin.trim();
        strValuePinyin = strValuePinyin.replaceAll(" ", "");
        strValuePinyin = PinyinHelper.normalize(strValuePinyin);

        try {
            int i;
            for (i = 0; i != strValue.length() && i != strValuePinyin.length(); i++) {
                char a = strValue.charAt(i);
                char b = strValuePinyin.charAt(i);
                if (a == b) {
                    continue;
                }
                int aOrder, bOrder;

                // Each differing character gets a rank: lowercase letters the even numbers 2 to 52
                // and uppercase the next odd ones, so a(2) < A(3) < b(4). Digits take their code
                // plus 1000, ideographs from 0x4E00 to 0x9FBB take zero, and anything else takes
                // its code plus 1500.
                if (a >= 'a' && a <= 'z') {
                    aOrder = (a - 'a' + 1) * 2;
                }
                else {
                    if (a >= 'A' && a <= 'Z') {
                        aOrder = (a - 'A' + 1) * 2 + 1;
                    }
                    else {
                        if (a >= '0' && a <= '9') {
                            aOrder = a + 1000;
                        }
                        else {
                            if (a >= 0x4e00 && a <= 0x9fbb) {
                                aOrder = 0;
                            }
                            else {
                                aOrder = a + 1500;
                            }
                        }
                    }
                }

                if (b >= 'a' && b <= 'z') {
                    bOrder = (b - 'a' + 1) * 2;
                }
                else {
                    if (b >= 'A' && b <= 'Z') {
                        bOrder = (b - 'A' + 1) * 2 + 1;
                    }
                    else {
                        if (b >= '0' && b <= '9') {
                            bOrder = b + 1000;
                        }
                        else {
                            if (b >= 0x4e00 && b <= 0x9fbb) {
                                bOrder = 0;
                            }
                            else {
                                bOrder = b + 1500;
                            }
                        }
                    }
                }

                // If either rank is above 1000 the difference decides, so letters and ideographs
                // sort before digits, and digits before other symbols: 1 against a gives 1049 - 2
                // = 1047. Two letters also compare by rank.
                if (aOrder > 1000 || bOrder > 1000) {
                    return aOrder - bOrder;
                }
                else {
                    if (aOrder != 0 && bOrder != 0) {
                        return aOrder - bOrder;
                    }
                    // When an ideograph is involved, its pinyin is compared as a string with the
                    // other side's pinyin or lowercased letter, with a missing pinyin counting as
                    // empty.
                    String aPin, bPin;
                    if (aOrder != 0) {
                        aPin = ("" + a).toLowerCase();
                    }
                    else {
                        aPin = PinyinHelper.toPinyin(a);
                    }
                    if (bOrder != 0) {
                        bPin = ("" + b).toLowerCase();
                    }
                    else {
                        bPin = PinyinHelper.toPinyin(b);
                    }
                    aPin = aPin == null ? "" : aPin;
                    bPin = bPin == null ? "" : bPin;
                    return aPin.compareTo(bPin);
                }
            }
            // The strings match up to the shorter length: equal lengths give 0, otherwise the
            // shorter string sorts first by the length difference.
            if (i == strValue.length() && i == strValuePinyin.length()) {
                return 0;
            }
            else {
                return strValue.length() - strValuePinyin.length();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * splitter is a regular expression, as String.split takes it; a piece that is not an integer,
     * an empty input included, throws NumberFormatException.
     */
    public static List<Integer> splitToIntegers(String input, String splitter) {
        String[] arr = input.split(splitter);
        List<Integer> res = new ArrayList<>();
        for (String s : arr) {
            res.add(Integer.valueOf(s));
        }
        return res;
    }

    /**
     * a和b都是null，或者a与b相等时，返回true
     */
    public static boolean equalsNullSafe(String a, String b) {
        return ((a == null && b == null) || (a != null && a.equals(b)));
    }

    /**
     * 展示size后对对象的描述性信息
     */
    public static String sizeSummary(Object obj) {
        // A null obj is wrapped by argsToString as a one-element array and gives [null]; sized
        // types give e.g. 3{*}, anything else gives *.
        if (obj == null) {
            return argsToString(obj);
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).size() + "{*}";
        }
        if (obj instanceof HashList) {
            return ((HashList) obj).size() + "{*}";
        }
        if (obj instanceof UniqueList) {
            return ((UniqueList) obj).size() + "{*}";
        }
        if (obj instanceof Dictionary) {
            return ((Dictionary) obj).size() + "{*}";
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length + "{*}";
        }
        return "*";
    }

    public static int byteLength(@Nullable String str) {
        if (str == null) {
            return 0;
        }

        int size = 0;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF80 leaves zero only below 0x80, so such characters count 1 and all
            // others 2; ab followed by one ideograph gives 4.
            size += (str.charAt(i) & 0xFF80) == 0 ? 1 : 2;
        }
        return size;
    }

    /**
     * 给定一个字符串以及能显示的字节数，返回一个省略号表示的字符串
     */
    public static String ellipsize(@Nullable String str, int bytesToShow) {
        return truncateBytes(str, bytesToShow, true);
    }

    /**
     * 获取字符串的前面一段字节表示的信息，如果显示点表示还有
     */
    private static String truncateBytes(@Nullable String str, int bytesToShow, boolean affixSuspensionPoints) {
        // Null or a budget below 1 gives an empty string.
        if (str == null || bytesToShow < 1) {
            return "";
        }

        int size = 0;
        int cutoff = -1;
        int length = str.length();
        // cutoff is the first character that pushes the sum past bytesToShow: ab, an ideograph,
        // then d with budget 3 stops at index 2 and gives ab... The appended dots do not count
        // against the budget.
        for (int i = 0; i < length; i++) {
            size += (str.charAt(i) & 0xFF80) == 0 ? 1 : 2;
            if (size > bytesToShow) {
                cutoff = i;
                break;
            }
        }

        // With cutoff still -1 the string is returned whole. The suffix is added only after a cut.
        if (cutoff == -1) {
            return str;
        }

        if (!affixSuspensionPoints) {
            return str.substring(0, cutoff);
        }
        else {
            return str.substring(0, cutoff) + "...";
        }
    }

    /**
     * 删除一个字符串中的所有空格
     */
    public static String removeSpaces(String input) {
        // Only the ASCII space is removed; tabs and other whitespace stay.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input.replaceAll(" ", "");
    }

    /**
     * Besides ideographs, the listed punctuation blocks count too, so a general punctuation mark
     * such as an em dash returns true; extensions C and D are checked only on KitKat or later.
     */
    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D);
    }

}
