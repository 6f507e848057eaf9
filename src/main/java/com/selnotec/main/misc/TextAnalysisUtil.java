/*
 * Finds links, phone-number-like digit runs, some fixed numeric codes and emoji in text, and
 * reports each one through `SpanCallback` as content, start, end and a numeric type. `analyzeText`
 * uses one combined pattern and sorts each match: digit-only matches that are not dates and have
 * clean boundaries are reported as 20, matches that fully fit the URL part as 3, and everything
 * else as 26. `spanEmoji` uses a separate emoji-only pattern to place emoticon-manager spans on a
 * `SpannableString`. Patterns are compiled lazily into static fields on first use and then reused.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.selnotec.main.core.MainApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class TextAnalysisUtil {

    private static Pattern linkPattern;//链接、电话号码及表情正则表达式

    private static Pattern emojiPattern;//表情正则表达式

    private static Pattern datePattern;//日期正则表达式

    /**
     * 解析字符串内容
     * @param content 字符串内容
     * @param callback 解析结果回调
     */
    public static void analyzeText(CharSequence content, SpanCallback callback) {
        // `length` is used only for the right-hand boundary lookahead.
        int length = content.length();
        int start = 0;
        int end = 0;
        if (linkPattern == null){
            linkPattern = Pattern.compile("((((http[s]?|ftp|duoyiim\\.pro|itms-services)://)|www\\.|ftp\\.)" +   //协议类型
                            "[\\u4e00-\\u9fa5a-zA-Z0-9.\\-]+(:\\d+)?)" +                                       //地址
                            "(((([/.?&])[\\u4e00-\\u9fa5a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\（）【】，《》；：·、！〈〉…—]*)*" +
                            "(([/.?&])[a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)|" +
                            "(([/.?&])[a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)" +            //资源地址
                    "[^\\u4e00-\\u9fa5 `~@#%&\\-｜^$!！（）(),，.。《》<>?？;；:：‘\'【】\\[\\]{}]|([+]?([0-9][-\\t\\x0B\\f\\r]?){6,14}[0-9])|(12((1(21|1[07]))|(3([91]5|33|58|6[569]))))|(955(0[018]|1[1289]|2[28]|33|5[589]|6[1678]|77|88|9[958]))|(100([01]0|86))|(11[68]114)|(?:[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83E\\uDD00-\\uD83E\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]\\uFE0F?|[\\u2700-\\u27BF]\\uFE0F?|\\u24C2\\uFE0F?|[\\uD83C\\uDDE6-\\uD83C\\uDDFF]{1,2}|[\\uD83C\\uDD70\\uD83C\\uDD71\\uD83C\\uDD7E\\uD83C\\uDD7F\\uD83C\\uDD8E\\uD83C\\uDD91-\\uD83C\\uDD9A]\\uFE0F?|[#*0-9]\\uFE0F?\\u20E3|[\\u2194-\\u2199\\u21A9-\\u21AA]\\uFE0F?|[\\u2B05-\\u2B07\\u2B1B\\u2B1C\\u2B50\\u2B55]\\uFE0F?|[\\u2934\\u2935]\\uFE0F?|[\\u3030\\u303D]\\uFE0F?|[\\u3297\\u3299]\\uFE0F?|[\\uD83C\\uDE01\\uD83C\\uDE02\\uD83C\\uDE1A\\uD83C\\uDE2F\\uD83C\\uDE32-\\uD83C\\uDE3A\\uD83C\\uDE50\\uD83C\\uDE51]\\uFE0F?|[\\u203C\\u2049]\\uFE0F?|[\\u25AA\\u25AB\\u25B6\\u25C0\\u25FB-\\u25FE]\\uFE0F?|[\\u00A9\\u00AE]\\uFE0F?|[\\u2122\\u2139]\\uFE0F?|\\uD83C\\uDC04\\uFE0F?|\\uD83C\\uDCCF\\uFE0F?|[\\u231A\\u231B\\u2328\\u23CF\\u23E9-\\u23F3\\u23F8-\\u23FA]\\uFE0F?)", Pattern.CASE_INSENSITIVE);
        }
        Matcher m = linkPattern.matcher(content);
        while (m.find()) {
            String result = m.group();
            start = m.start();
            end = m.end();
            // Strips the separators (hyphen, tab, vertical tab, form feed and carriage return), so
            // "138-0013-8000" becomes "13800138000".
            String tmp = result.replaceAll("[-\\t\\x0B\\f\\r]", "");
            // An empty remainder after removing `+` and digits means the match is purely numeric.
            if ("".equals(tmp.replaceAll("[+0-9]", ""))){
                boolean matchCall = true;
                // A date-shaped match is skipped: "2020-01-01" fits the digit-run alternative, but
                // `isDate` returns true for it.
                if (isDate(result))
                    continue;
                // A leading `+` is accepted without checking the characters to its left.
                if (result.charAt(0) == '+')
                    matchCall = true;
                else {
                    // The non-digit placeholders stand in for characters before the start of the
                    // text, so a match at position 0 passes the left check.
                    char prevChar = 'a';
                    char prevPrevChar = 'b';
                    if (start > 1) {
                        prevChar = content.charAt(start - 1);
                        prevPrevChar = content.charAt(start - 2);
                    } else if (start == 1) {
                        prevChar = content.charAt(start - 1);
                    }
                    // Rejects a run that continues a longer number. In "12 3456789", the match
                    // "3456789" has a space before it and '2' before that, so it is dropped.
                    matchCall = isBoundary(prevChar, prevPrevChar);
                }

                if (matchCall){
                    char nextChar = 'a';
                    char nextNextChar = 'b';
                    // When `end < length-1`, two following characters are read; when `end ==
                    // length-1`, one is read; when `end == length`, the placeholders are kept.
                    if (end < length - 1) {
                        nextChar = content.charAt(end);
                        nextNextChar = content.charAt(end + 1);
                    } else if (end == length - 1) {
                        nextChar = content.charAt(end);
                    }
                    matchCall = isBoundary(nextChar, nextNextChar);
                }
                // Reports the separator-free digits `tmp` rather than the raw match, with the
                // original range.
                if (matchCall)callback.onSpan(tmp, start, end, 20);
            }else if (tmp.toLowerCase().matches("((((http[s]?|ftp|duoyiim\\.pro|itms-services)://)|www\\.|ftp\\.)" +
                            "[\\u4e00-\\u9fa5a-zA-Z0-9.\\-]+(:\\d+)?)" +
                            "(((([/.?&])[\\u4e00-\\u9fa5a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\（）【】，《》；：·、！〈〉…—]*)*" +
                            "(([/.?&])[a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)|" +
                            "(([/.?&])[a-z0-9A-Z`~!@#%&_=,<>;:'\\-\\|\\*\\^\\$\\(\\)\\[\\]\\{\\}\\+\\.\\?\\\\]*)+)" +
                    "[^\\u4e00-\\u9fa5 `~@#%&\\-｜^$!！（）(),，.。《》<>?？;；:：‘\'【】\\[\\]{}]")){
                // The lowercased, separator-free text must match the whole URL expression, not
                // just part of it, to be reported as type 3 with the raw match text.
                callback.onSpan(result, start, end, 3);
            }else {
                // Matches that are neither numeric nor full URLs, such as emoji, are reported as
                // type 26.
                callback.onSpan(result, start, end, 26);
            }
        }
    }

    /**
     * 处理表情
     * @param content 待处理表情的字符串
     * @param context ui容器
     */
    public static SpannableString spanEmoji(CharSequence content, Context context) {
        // Empty text or text without emoji is wrapped as is, and no scan is run.
        if (TextUtils.isEmpty(content) || !containsEmoji(content.toString())) {
            return new SpannableString(content);
        }
        final SpannableString spannable = new SpannableString(content);
        analyzeEmoji(content.toString(), new SpanCallback() {
            @Override
            public void onSpan(String content, int start, int end, int linkType) {
                // If the emoticon manager returns no span, that range stays plain and the miss is
                // logged.
                Object emoji = MainApp.getInstance().getEmoticonManager().createSpan(content, context);
                if (emoji != null) {
                    // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps text inserted at either edge outside the
                    // span.
                    spannable.setSpan(emoji, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    AppLogger.logTrace("CCTextAnalysisUtil", "analysisEmoji emoji span is null:" + content);
                }
            }
        });
        return spannable;
    }

    /**
     * 是否包含表情
     * @param content 待处理字符串
     */
    public static boolean containsEmoji(String content){
        // This pattern is shared with `analyzeEmoji`; whichever method runs first compiles it.
        if (emojiPattern == null){
            emojiPattern = Pattern.compile("(?:[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83E\\uDD00-\\uD83E" +
                    "\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|" +
                    "[\\u2600-\\u26FF]\\uFE0F?|[\\u2700-\\u27BF]\\uFE0F?|\\u24C2\\uFE0F?|[\\uD83C\\u" +
                    "DDE6-\\uD83C\\uDDFF]{1,2}|[\\uD83C\\uDD70\\uD83C\\uDD71\\uD83C\\uDD7E\\uD" +
                    "83C\\uDD7F\\uD83C\\uDD8E\\uD83C\\uDD91-\\uD83C\\uDD9A]\\uFE0F?|[#*0-" +
                    "9]\\uFE0F?\\u20E3|[\\u2194-\\u2199\\u21A9-\\u21AA]\\uFE0F?|[\\u2B05" +
                    "-\\u2B07\\u2B1B\\u2B1C\\u2B50\\u2B55]\\uFE0F?|[\\u2934\\u2935]\\uF" +
                    "E0F?|[\\u3030\\u303D]\\uFE0F?|[\\u3297\\u3299]\\uFE0F?|[\\uD83C\\" +
                    "uDE01\\uD83C\\uDE02\\uD83C\\uDE1A\\uD83C\\uDE2F\\uD83C\\uDE32-\\" +
                    "uD83C\\uDE3A\\uD83C\\uDE50\\uD83C\\uDE51]\\uFE0F?|[\\u203C\\u2049]\\" +
                    "uFE0F?|[\\u25AA\\u25AB\\u25B6\\u25C0\\u25FB-\\u25FE]\\uFE0F?|[\\u00A9" +
                    "\\u00AE]\\uFE0F?|[\\u2122\\u2139]\\uFE0F?|\\uD83C\\uDC04\\uFE0F?|\\uD83C\\u" +
                    "DCCF\\uFE0F?|[\\u231A\\u231B\\u2328\\u23CF\\u23E9-\\u23F3\\u23F8-\\u2" +
                    "3FA]\\uFE0F?)", Pattern.CASE_INSENSITIVE);
        }
        Matcher m = emojiPattern.matcher(content);
        // True as soon as any single emoji is found.
        return m.find();
    }

    //解析出字符串中的表情，并用span方式处理
    private static void analyzeEmoji(String content, SpanCallback callback) {
        if (emojiPattern == null){
            emojiPattern = Pattern.compile("(?:[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83E\\uDD00-\\uD83E" +
                    "\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|" +
                    "[\\u2600-\\u26FF]\\uFE0F?|[\\u2700-\\u27BF]\\uFE0F?|\\u24C2\\uFE0F?|[\\uD83C\\u" +
                    "DDE6-\\uD83C\\uDDFF]{1,2}|[\\uD83C\\uDD70\\uD83C\\uDD71\\uD83C\\uDD7E\\uD" +
                    "83C\\uDD7F\\uD83C\\uDD8E\\uD83C\\uDD91-\\uD83C\\uDD9A]\\uFE0F?|[#*0-" +
                    "9]\\uFE0F?\\u20E3|[\\u2194-\\u2199\\u21A9-\\u21AA]\\uFE0F?|[\\u2B05" +
                    "-\\u2B07\\u2B1B\\u2B1C\\u2B50\\u2B55]\\uFE0F?|[\\u2934\\u2935]\\uF" +
                    "E0F?|[\\u3030\\u303D]\\uFE0F?|[\\u3297\\u3299]\\uFE0F?|[\\uD83C\\" +
                    "uDE01\\uD83C\\uDE02\\uD83C\\uDE1A\\uD83C\\uDE2F\\uD83C\\uDE32-\\" +
                    "uD83C\\uDE3A\\uD83C\\uDE50\\uD83C\\uDE51]\\uFE0F?|[\\u203C\\u2049]\\" +
                    "uFE0F?|[\\u25AA\\u25AB\\u25B6\\u25C0\\u25FB-\\u25FE]\\uFE0F?|[\\u00A9" +
                    "\\u00AE]\\uFE0F?|[\\u2122\\u2139]\\uFE0F?|\\uD83C\\uDC04\\uFE0F?|\\uD83C\\u" +
                    "DCCF\\uFE0F?|[\\u231A\\u231B\\u2328\\u23CF\\u23E9-\\u23F3\\u23F8-\\u2" +
                    "3FA]\\uFE0F?)",Pattern.CASE_INSENSITIVE);
        }

        Matcher m = emojiPattern.matcher(content);
        int start;
        int end;
        while (m.find()) {
            String result = m.group();
            start = m.start();
            end = m.end();
            // With a null callback, the text is still scanned but nothing is reported.
            if (callback != null) {
                // Uses the same type 26 that `analyzeText` gives emoji.
                callback.onSpan(result, start, end, 26);
            }
        }
    }

    /**
     * Looks only at the first yyyy-m-d occurrence, which must have the start of the string or a
     * space on its left and the end of the string or a space on its right. "2021-3-15" returns
     * true; for "12021-3-15" the occurrence starts after '1', so the result is false.
     */
    private static boolean isDate(String string){
        boolean result = false;
        if (datePattern == null)
            datePattern = Pattern.compile("([0-9]{4}-[0-9]{1,2}-[0-9]{1,2})");
        int length = string.length();
        Matcher m = datePattern.matcher(string);
        int start;
        int end;
        if (m.find()){
            start = m.start();
            end = m.end();
            result = (start == 0) || (string.charAt(start - 1) == ' ');
            if (result && end < length)
                result = string.charAt(end) == ' ';
        }
        return result;
    }

    /**
     * `leftChar` is the character next to the match and `rightChar` is the one beyond it; a digit
     * next to the match always means no boundary.
     */
    private static boolean isBoundary(char leftChar, char rightChar){
        if ('0' <= leftChar && leftChar <= '9')
            return false;
        // A hyphen or space next to the match counts as a boundary only if the character beyond it
        // is not a digit.
        if (leftChar == '-' || leftChar == ' ')
            return !('0' <= rightChar && rightChar <= '9');
        return true;
    }

    /**
     * `start` is inclusive and `end` is exclusive, following `Matcher` offsets into the scanned
     * text.
     */
    public interface SpanCallback {

        void onSpan(String content, int start, int end, int linkType);
    }
}
