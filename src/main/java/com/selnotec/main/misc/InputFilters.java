/*
 * Builds Android InputFilter objects for edit fields: a character-count limit, a byte-count limit
 * that can notify a callback, and a regular-expression remover. Each filter works only on the
 * inserted slice of source, and the CharSequence it returns is what the editor inserts in place of
 * that slice.
 */
package com.selnotec.main.misc;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * InputFilter经常会使用到的
 * 过滤操作类
 */
public class InputFilters
{
    /**
     * 控制编辑长度，超出部分从输入末尾截去
     *
     * @param maxLength 最大长度
     */
    public static InputFilter[] maxLengthFilter(final int maxLength)
    {
        return new InputFilter[]{
                new InputFilter()
                {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                    {
                        try
                        {
                            // Only the slice [start, end) of source is being put in.
                            source = source.subSequence(start, end);
                            // Rebasing end and start onto the copied slice lets the loop index it
                            // from zero.
                            end -= start;
                            start = 0;
                            boolean tag = false;
                            // Each pass rebuilds the text the field would hold after the edit and
                            // drops one character from the end of the insertion while it is too
                            // long: with maxLength 5, dest abc and defg typed at the end, lengths
                            // 7 and 6 trim the insertion to de, giving abcde.
                            do
                            {
                                int sourceLength = new SpannableStringBuilder(dest).replace(dstart, dend, source.subSequence(start, end)).toString().length();
                                tag = sourceLength > maxLength;
                                if(tag)
                                {
                                    end = end - 1;
                                    source = source.subSequence(start, end);
                                }
                            }
                            while(tag);
                            return source;
                        }
                        catch (StringIndexOutOfBoundsException e)
                        {
                            // On this exception nothing from the insertion is accepted.
                            return "";
                        }
                    }
                }
        };
    }

    /**
     * 限制字符流输入的回调方法
     */
    public interface FilterCallback
    {
        void onFiltered();
    }

    /**
     * 限制字节流输入，超出部分从输入末尾截去
     *
     * @param maxLength 最大长度
     */
    public static InputFilter maxBytesFilter(final int maxLength, final FilterCallback callback)
    {
        return new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                try
                {
                    source = source.subSequence(start, end);
                    end -= start;
                    start = 0;
                    boolean tag = false;
                    boolean filtered = false;
                    do
                    {
                        // Same trimming as the character filter, but the length is measured with
                        // StringUtils.byteLength.
                        int sourceLength = StringUtils.byteLength(new SpannableStringBuilder(dest).replace(dstart, dend, source.subSequence(start, end)).toString());
                        tag = sourceLength > maxLength;
                        if(tag)
                        {
                            end = end - 1;
                            source = source.subSequence(start, end);
                            filtered = true;
                        }
                    }
                    while(tag);
                    // The callback fires at most once per edit, and only when at least one
                    // character was cut.
                    if(filtered && callback != null) callback.onFiltered();
                    return source;
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    return "";
                }
            }
        };
    }

    /**
     * 通用的正则表达式过滤器，去掉输入中匹配的部分
     *
     * @param regex regular表达式
     */
    public static InputFilter regexFilter(final String regex, final FilterCallback callback)
    {
        return new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                String src = source.subSequence(start, end).toString();
                // Every match in the inserted text is removed, e.g. regex \s turns a b into ab;
                // text already in the field is not checked.
                String t = src.replaceAll(regex, "");

                // The callback runs only when the removal changed the insertion.
                if(callback != null && !src.equals(t))
                    callback.onFiltered();

                return t;
            }
        };
    }
}
