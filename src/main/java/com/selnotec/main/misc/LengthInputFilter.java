/*
 * An InputFilter that caps an edit field by GBK byte length (maxGbkCount) and by number of faces
 * and emoji (maxFaceCount). For each edit it measures the text that stays outside the replaced
 * range, adding the stored byte sizes of quote structures, and rejects the whole insertion if
 * inserted quotes overflow the budget. Otherwise it walks the inserted text span by span: plain
 * text is trimmed from its end to fit the remaining bytes, and a face span past the face limit
 * ends the input there. Hitting a limit shows a message through the activity, or, while the edit
 * text is sending, sets a flag on it instead.
 */
package com.selnotec.main.misc;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MsgCopyMgr.QuoteCopyMgr;
import com.selnotec.main.chatMsg.MsgCounts;
import com.selnotec.main.widget.CCEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LengthInputFilter implements InputFilter {
    private BaseActivity activity = null;
    /**
     * Reused and cleared on every filter call; the returned buffer is this same instance, so the
     * next call overwrites it.
     */
    private SpannableStringBuilder buffer = null;
    private CCEditText editText = null;
    private Pattern emojiPattern = null;
    private final int maxFaceCount;
    /**
     * Counted in GBK bytes. Messages show maxGbkCount / 2 as the character limit, since a Chinese
     * character takes two GBK bytes.
     */
    private final int maxGbkCount;

    public LengthInputFilter(BaseActivity activity, CCEditText editText, int maxFaceCount, int maxGbkCount) {
        this.activity = activity;
        this.editText = editText;
        this.maxFaceCount = maxFaceCount;
        this.maxGbkCount = maxGbkCount;
        // The first alternative matches the inline face tag that AssetListUtil rewrites. The rest
        // match emoji code-point ranges, with optional variation selectors. Each match counts as
        // one face.
        this.emojiPattern = Pattern.compile("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@|(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)");
        this.buffer = new SpannableStringBuilder();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {

        // What is put in is source[start, end) (a keyboard hands the whole source, key by key the range).
        source = source.subSequence(start, end);
        // Without an activity there are no managers to measure with, so input passes unchecked.
        if (this.activity == null) {
            return source;
        }
        // Deletions arrive as an empty source and are always accepted.
        if (source.toString().equals("")) {
            return source;
        }
        this.buffer.clear();
        // What remains of the field after the edit: dest minus [destStart, destEnd). For example,
        // "abcd" with range 1..3 replaced leaves "ad".
        String originalText = dest.toString().substring(0, destStart) + dest.toString().substring(destEnd);
        Matcher emojiMatcher = this.emojiPattern.matcher(originalText);
        int EmojiCount = 0;
        while (emojiMatcher.find()) {
            EmojiCount++;
        }

        //获取已有文本的字节数
        int countR = getGbkLength(this.activity.getMainApp().getChatMessageManager().getCopyManager().restoreText(originalText));

        //获取所有引用文本的字节数
        List<String> quoteStructs = new ArrayList<String>();
        // Quotes already present add their stored GBK size to the budget already used; a size of
        // -1 is treated as unknown and skipped.
        QuoteCopyMgr quoteMgr = this.activity.getMainApp().getChatMessageManager().getCopyManager().getQuoteCopyMgr();
        quoteMgr.collectMatches(quoteStructs, originalText);
        int countQ = 0;
        for (String xml : quoteStructs) {
            QuoteCopyMgr.QuoteDataHolder quoteData = (QuoteCopyMgr.QuoteDataHolder) quoteMgr.getHolder(xml);
            int quoteGBKSize = quoteData.getGBKSize();
            if (quoteGBKSize != -1) {
                countQ += quoteGBKSize;
            }
        }

        //把 引用文本的字节数 与 已有文本的字节数 加和
        int count = countQ + countR;

        //获取本次输入的引用文本的字节数，超过上限则直接返回空字符串
        quoteStructs.clear();
        // Here -1 sizes are not skipped. The check runs on the quotes being inserted, and on
        // overflow the whole input is rejected rather than trimmed.
        quoteMgr.collectMatches(quoteStructs, source.toString());
        int countQR = 0;
        for (String xml : quoteStructs) {
            QuoteCopyMgr.QuoteDataHolder quoteData2 = (QuoteCopyMgr.QuoteDataHolder) quoteMgr.getHolder(xml);
            countQR += quoteData2.getGBKSize();
        }
        if (countQR + count > this.maxGbkCount) {
            this.activity.showMessage(String.format(this.activity.getString(R.string.max_text_count_can_be_input), new Object[]{Integer.valueOf(this.maxGbkCount / 2)}));
            return "";
        }

        // For each entry, [startIndex, getSent()) is handled as plain text and [getSent(),
        // getFailed()) as a span copied whole. getReceived() equal to 3 marks that span as a face,
        // which counts against maxFaceCount.
        MsgCounts[] countArry = this.activity.getMainApp().getChatMessageManager().getCopyManager().collectSpans(source).toArray(new MsgCounts[0]);
        int startIndex = 0;
        int len = countArry.length;
        for (int i = 0; i < len; i++) {
            MsgCounts c = countArry[i];
            int sentPosition = c.getSent();
            int faildPosition = c.getFailed();
            int receivedfacePosition = c.getReceived();
            CharSequence seq = source.subSequence(startIndex, sentPosition);
            CharSequence up = limitTextLength(seq, count);
            // When trimming cut anything, the byte budget is spent: the method returns what was
            // built so far plus the trimmed text, and every later segment is dropped.
            if (!seq.toString().equals(up.toString())) {
                return this.buffer.append(up);
            }
            int tempUpLength2 = getGbkLength(up.toString());
            if (tempUpLength2 == -1) {
                up = "";
            }
            // count carries the bytes accepted so far, so each later segment is measured against
            // what remains.
            count += tempUpLength2;
            this.buffer.append(up);
            CharSequence seq2 = source.subSequence(sentPosition, faildPosition);
            if (receivedfacePosition == 3) {//表情
                // The count is raised before the check, so with maxFaceCount 5 and five faces
                // already present the next face makes 6, is rejected, and input stops there.
                EmojiCount++;
                seq2 = limitFaceCount(seq2, EmojiCount);
                if ("".equals(seq2.toString())) {
                    return this.buffer;
                }
                startIndex = faildPosition;
            } else {
                startIndex = faildPosition;
            }
            this.buffer.append(seq2);
        }

        // Text after the last span, or all of source when there are no spans, is trimmed against
        // the running count.
        CharSequence ll = source.subSequence(startIndex, source.length());
        CharSequence up2 = limitTextLength(ll, count);
        this.buffer.append(up2);

        // When nothing was cut, source itself is returned instead of the buffer, so its original
        // object and spans are kept.
        if (this.buffer.toString().equals(source.toString())) {
            return source;
        }
        return this.buffer;
    }

    /**
     * Bytes in GBK, e.g. "a中" gives 1 + 2 = 3; -1 if the charset cannot be used.
     */
    private static int getGbkLength(@NonNull String str) {
        try {
            return str.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("get Bytes from text error");
            return -1;
        }
    }

    /**
     * Drops the face only when emojiCount exceeds the limit. During sending it only sets a flag on
     * the edit text, so the message is not shown at this point.
     */
    private CharSequence limitFaceCount(CharSequence source, int emojiCount) {
        if (emojiCount > this.maxFaceCount) {
            source = "";
            if (this.editText.isSending()) {
                this.editText.setNeedShowFaceToast(true);
            } else {
                this.activity.showMessage(String.format(this.activity.getString(R.string.max_face_count_can_be_input), new Object[]{Integer.valueOf(this.maxFaceCount)}));
            }
        }
        return source;
    }

    /**
     * Cuts characters from the end until the cut part's GBK size covers the overflow. For example,
     * with max 10 and count 8, "abcd" overflows by 2; one char "d" frees only 1 byte, so del grows
     * to 2, "cd" frees 2, and "ab" is kept.
     */
    private CharSequence limitTextLength(CharSequence source, int count) {
        int originStart = source.length();
        int tempcount = getGbkLength(source.toString()) + count;
        if (tempcount == -1) {
            source = "";
            return source;
        }

        int delCount = (tempcount - this.maxGbkCount);
        if (delCount > 0) {
            // The first guess assumes two bytes per character: ceil(delCount / 2). For example, an
            // overflow of 2 with "中中中" cuts exactly one "中".
            int del = (delCount / 2) + (delCount % 2);
            int actualDel = 0;
            while (actualDel < delCount) {//确保预裁剪能满足实际裁剪数量
                actualDel = getGbkLength(source.subSequence(Math.max(originStart - del, 0), originStart).toString());
                if (actualDel == -1) {
                    return "";
                }
                if (actualDel < delCount) {
                    // Adds another ceil(shortfall / 2) characters, so the cut grows until it frees
                    // at least delCount bytes.
                    del += ((delCount - actualDel) / 2) + ((delCount - actualDel) % 2);
                }
            }
            if (this.editText.isSending()) {
                this.editText.setNeedShowTextToast(true);
            } else {
                this.activity.showMessage(String.format(this.activity.getString(R.string.max_text_count_can_be_input), new Object[]{Integer.valueOf(this.maxGbkCount / 2)}));
            }
            // Math.max stops the cut at the start of source, so a cut longer than the text leaves
            // an empty result.
            source = source.subSequence(0, Math.max(originStart - del, 0));
        }
        return source;
    }
}
