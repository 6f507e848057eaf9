/*
 * Builds the plain text put on the clipboard when chat messages are copied. getMessageCopyText
 * wraps each span of a message in a SpanRange and lets markSpanOverlaps flag ranges that lie
 * inside type-17 spans. It then walks the ranges from last to first, splicing each span's copy
 * text into the string and shifting the stored offsets by the change in length. buildSpanText
 * supplies the replacement for type-17 spans, and getMessagesCopyText joins several messages. The
 * ranges list is the shared state, and its offsets must match the text after every splice.
 */
package com.selnotec.main.misc;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.MsgCopyMgr.GroupNameCardCopyMgr;
import com.selnotec.main.chatMsg.MsgCopyMgr.NameCardCopyMgr;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData2;
import com.selnotec.main.chatMsg.SpanData.FileSpanData;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;
import com.selnotec.main.chatMsg.SpanData.SizedSpanData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.HeadViewData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageCopyHelper
{

    /**
     * A null viewData gives an empty string. flags 2 replaces type-0 spans with the face symbol.
     * flags 1 turns face-name markers into image and emoticon symbols, and any other value deletes
     * them.
     */
    public static String getMessageCopyText(BaseActivity baseActivity, ChatMsgViewData viewData, int flags)
    {
        if(viewData == null)
            return "";
        String text = viewData.getPlainText();
        LinkedList<SpanRange> ranges = SpanRange.fromSpans(viewData.getSpanList());
        // Must run before the loop, because ranges it marks (marked = 1) are skipped below and
        // counted instead by buildSpanText. fromSpans returns an empty list rather than null, so
        // this call is fine before the size check.
        markSpanOverlaps(ranges);
        if(ranges == null || ranges.size() == 0)
            return text;

        String imageSymbol;
        // Walk from the last span backwards, replacing each span's text with its copy text
        for(int i = ranges.size() - 1; i >= 0; i--)
        {
            SpanRange spanRange = ranges.get(i);
            BaseSpanData span = spanRange.span;
            // A marked range lies inside a type-17 span, whose replacement already covers its
            // text.
            if(spanRange.marked != 0)
                continue;
            switch(span.getType())
            {
            default:
                break;

            // Type 0 is changed only when flags is 2; otherwise its text stays. Example: a span of
            // 2 chars replaced by a 3-char symbol gives shift 1.
            case 0:
                if(flags == 2)
                {
                    String faceSymbol = baseActivity.getStringRes(R.string.copy_msg_face_symbol);
                    int symbolLength = faceSymbol.length();
                    int spanLength = spanRange.end - spanRange.start;
                    int shift = symbolLength - spanLength;
                    text = text.substring(0, spanRange.start) + faceSymbol + text.substring(spanRange.end);
                    // shiftRanges moves entry i and every later entry; earlier entries lie before
                    // the splice and keep their offsets. This entry stays in the list.
                    SpanRange.shiftRanges(ranges, i, true, shift);
                }
                break;

            case 1:
                // The image span text is replaced by wrapArg of the session key and the span's own
                // text.
                String imageCopy = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getImgCopyMgr().wrapArg(baseActivity.getMainApp().getChatMessageManager().getSessionKey(), ((ImageSpanData)span).getText());
                int imageCopyLength = imageCopy.length();
                int imageSpanLength = text.substring(spanRange.start, spanRange.end).length();
                int imageShift = imageCopyLength - imageSpanLength;
                text = text.substring(0, spanRange.start) + imageCopy + text.substring(spanRange.end, text.length());
                SpanRange.shiftRanges(ranges, i, true, imageShift);
                // Drops the finished entry. The loop goes downward, so removing index i leaves the
                // indices still to visit unchanged.
                SpanRange.removeRanges(ranges, i, i);
                break;

            // Same steps as the image case, wrapping the FileSpanData text.
            case 27: 
                String fileCopy = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getImgCopyMgr().wrapArg(baseActivity.getMainApp().getChatMessageManager().getSessionKey(), ((FileSpanData)span).getText());
                int fileCopyLength = fileCopy.length();
                int fileSpanLength = text.substring(spanRange.start, spanRange.end).length();
                int fileShift = fileCopyLength - fileSpanLength;
                text = text.substring(0, spanRange.start) + fileCopy + text.substring(spanRange.end, text.length());
                SpanRange.shiftRanges(ranges, i, true, fileShift);
                SpanRange.removeRanges(ranges, i, i);
                break;

            // Bounds come from the span's own getSpanStart/getSpanEnd rather than the range entry,
            // and the entry is not removed.
            case 17: 
                SizedSpanData sizedSpanData = (SizedSpanData)span;
                // Called before the splice, so buildSpanText reads the quoted part from the text
                // as it stands now.
                String quoteCopy = buildSpanText(baseActivity, viewData, ranges, spanRange, text);
                int quoteCopyLength = quoteCopy.length();
                int quoteSpanLength = text.substring(sizedSpanData.getSpanStart(), sizedSpanData.getSpanEnd()).length();
                int quoteShift = quoteCopyLength - quoteSpanLength;
                text = text.substring(0, sizedSpanData.getSpanStart()) + quoteCopy + text.substring(sizedSpanData.getSpanEnd(), text.length());
                SpanRange.shiftRanges(ranges, i, true, quoteShift);
                break;

            case 19: 
                GroupNameCardCopyMgr groupNameCardCopyMgr = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getGroupNameCardCopyMgr();
                ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
                String sessionKey = controller.getSessionKey();
                CardSpanData cardSpanData = (CardSpanData)span;
                String cardCopy = groupNameCardCopyMgr.getDisplayForGroup(sessionKey, cardSpanData.getCardType(), cardSpanData.getContent(), cardSpanData.getTitle());
                // If the stored end is past the current text, the case is only logged and the text
                // and the entry stay as they are.
                if(spanRange.end > text.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u540D\u7247\u5757\u89E3\u6790\u6709\u8BEF, len=" + text.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    int copyLength = cardCopy.length();
                    int spanLength = text.substring(spanRange.start, spanRange.end).length();
                    int shift = copyLength - spanLength;
                    // A newline right after the card is deleted along with it, but the shift is
                    // computed from the span length alone.
                    if(spanRange.end < text.length() && text.charAt(spanRange.end) == '\n')
                        text = text.substring(0, spanRange.start) + cardCopy + text.substring(spanRange.end + 1, text.length());
                    else
                        text = text.substring(0, spanRange.start) + cardCopy + text.substring(spanRange.end, text.length());
                    SpanRange.shiftRanges(ranges, i, true, shift);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;

            case 7: 
                NameCardCopyMgr nameCardCopyMgr = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getNameCardCopyMgr();
                ChatMsgManager2 controller1 = baseActivity.getMainApp().getChatMessageManager();
                String cardSessionKey = controller1.getSessionKey();
                CardSpanData2 cardSpanData2 = (CardSpanData2)span;
                // Offsets for type 7 come from getOffsetStart/getOffsetEnd, set in the SpanRange
                // constructor.
                String nameCardCopy = nameCardCopyMgr.buildCopyText(cardSessionKey, cardSpanData2.getType2(), cardSpanData2.getId(), cardSpanData2.getTitle(), cardSpanData2.getUrl(), cardSpanData2.isComplete(), cardSpanData2.getImageUrl(), cardSpanData2.getShareUrl(), cardSpanData2.getAppName(), cardSpanData2.getAppId(), cardSpanData2.getPriority());
                if(spanRange.end > text.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u540D\u7247\u5757\u89E3\u6790\u6709\u8BEF, len=" + text.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    int copyLength = nameCardCopy.length();
                    int spanLength = text.substring(spanRange.start, spanRange.end).length();
                    int shift = copyLength - spanLength;
                    if(spanRange.end < text.length() && text.charAt(spanRange.end) == '\n')
                        text = text.substring(0, spanRange.start) + nameCardCopy + text.substring(spanRange.end + 1, text.length());
                    else
                        text = text.substring(0, spanRange.start) + nameCardCopy + text.substring(spanRange.end, text.length());
                    SpanRange.shiftRanges(ranges, i, true, shift);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;

            // Type 10 spans are deleted outright, so the shift is negative. Example: a span 10..25
            // gives shift -15.
            case 10: 
                if(spanRange.end > text.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u7F51\u76D8\u5757\u89E3\u6790\u6709\u8BEF, len=" + text.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    int shift = 0 - text.substring(spanRange.start, spanRange.end).length();
                    text = text.substring(0, spanRange.start) + text.substring(spanRange.end, text.length());
                    SpanRange.shiftRanges(ranges, i, true, shift);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;
            }
        }

        // Runs after all splices, so the patterns see the final text. Example: "@!#2&abc#!@"
        // matches the first pattern. The second pattern needs "21&" and also allows %.
        if(viewData.hasFaceNames())
        {
            imageSymbol = "";
            String emoticonSymbol = "";
            if(flags == 1)
            {
                imageSymbol = baseActivity.getStringRes(R.string.copy_msg_image_symbol);
                emoticonSymbol = baseActivity.getStringRes(R.string.pic_emoticon);
            }
            text = text.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", imageSymbol).replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@", emoticonSymbol);
        }
        return text;
    }

    /**
     * Reads the quoted text between getTop and getBottom of the current text. textCount is its
     * full length. The image, face and at counts come only from ranges marked with this span's
     * group (getRight). The result comes from buildQuoteText along with the last hash key, message
     * id and sender display name.
     */
    private static String buildSpanText(BaseActivity baseActivity, ChatMsgViewData viewData, LinkedList<SpanRange> linkedList, SpanRange spanRange, String text)
    {
        ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
        String key = controller.getLastHashKey();
        String fingerprint = viewData.getMsgId();
        SizedSpanData sizedSpanData = (SizedSpanData)spanRange.span;
        String quote = text.substring(sizedSpanData.getTop(), sizedSpanData.getBottom());
        int textCount = quote.length();
        int imgCount = 0;
        int faceCount = 0;
        int atCount = 0;
        // Count the enclosed spans of this group by type
        for(int i1 = 0; i1 < linkedList.size(); i1++)
        {
            SpanRange spanRange1 = linkedList.get(i1);
            if(spanRange1.marked != 1 || spanRange1.markedGroup != sizedSpanData.getRight())
                continue;
            switch(spanRange1.span.getType())
            {
            default:
                break;

            case 0:
                faceCount++;
                break;

            case 1:
                imgCount++;
                break;

            case 4:
                atCount++;
                break;
            }
        }

        // The counts go in as imgCount (type 1), faceCount (type 0), atCount (type 4). Keep this
        // order if more types are counted.
        return controller.getCopyManager().getQuoteCopyMgr().buildQuoteText(key, fingerprint, controller.getDisplayNameWithFlags(baseActivity, viewData.getSenderUid(), true, false), sizedSpanData.getRight(), quote, textCount, imgCount, faceCount, atCount, 0);
    }

    // Marks every range lying inside a type-17 span whose left value is 0 with that span's group
    private static void markSpanOverlaps(List<SpanRange> list)
    {
        if(list == null || list.size() == 0)
            return;
        for(int i = 0; i < list.size(); i++)
        {
            SpanRange spanRange = list.get(i);
            BaseSpanData baseSpanData = spanRange.span;
            if(baseSpanData.getType() != 17)
                continue;
            SizedSpanData sizedSpanData = (SizedSpanData)baseSpanData;
            int left = sizedSpanData.getLeft();
            if(left != 0)
                continue;
            int group = sizedSpanData.getRight();
            // contains tests whether list.get(l) lies inside spanRange, and l != i keeps the span
            // from marking itself. A range inside two such spans keeps the group of the later one.
            // Example: a span 0..20 with group 5 marks range 3..4 with group 5.
            for(int l = 0; l < list.size(); l++)
                if(l != i && list.get(l).contains(spanRange))
                {
                    SpanRange spanRange1 = list.get(l);
                    spanRange1.marked = 1;
                    spanRange1.markedGroup = group;
                }

        }
    }

    /**
     * Messages are joined in hashList order. An empty list gives an empty string.
     */
    public static String getMessagesCopyText(BaseActivity baseActivity, HashList<String, ChatMsgViewData> hashList, int flags)
    {
        int count = hashList.size();
        if(count == 0)
            return "";
        // The sender and time header is written only when more than one message is copied.
        boolean need_user_info = count != 1;
        ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while(i < hashList.size()) 
        {
            ChatMsgViewData chatMsgViewData = hashList.getAt(i);
            HeadViewData headViewData = controller.getUserViewDataOrFind(chatMsgViewData.getSenderUid(), false);
            if(need_user_info)
            {
                // Without head data, the header holds only the time.
                if(headViewData != null)
                {
                    String label = headViewData.getLabel();
                    stringBuilder.append(label);
                    String headUrl = headViewData.getHeadUrl();
                    if(!TextUtils.isEmpty(headUrl))
                    {
                        stringBuilder.append("(");
                        stringBuilder.append(headUrl);
                        stringBuilder.append(")");
                    }
                }
                // The format starts with a space, which separates the time from the label or URL.
                stringBuilder.append(TimeUtil.formatSeconds(chatMsgViewData.getMsgTime(), " yyyy-MM-dd HH:mm:ss"));
                stringBuilder.append("\n");
            }
            stringBuilder.append(getMessageCopyText(baseActivity, chatMsgViewData, flags));
            // Puts a newline between messages but none after the last one. Two messages give
            // "header1\ntext1\nheader2\ntext2".
            if(i != hashList.size() - 1)
                stringBuilder.append("\n");
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * A mutable copy of a span's bounds, so offsets can be shifted without touching the span.
     * marked 1 means the range lies inside a type-17 span, and markedGroup holds that span's
     * getRight.
     */
    private static class SpanRange
    {

        int start;
        int end;
        int marked;
        int markedGroup;
        BaseSpanData span;

        private SpanRange(BaseSpanData baseSpanData)
        {
            start = 0;
            end = 0;
            marked = 0;
            markedGroup = 0;
            span = null;
            span = baseSpanData;
            start = span.getSpanStart();
            end = span.getSpanEnd();
            // Types 7 and 19 take their offset bounds in place of the span bounds.
            if(span.getType() == 7)
            {
                CardSpanData2 cardSpanData2 = (CardSpanData2)span;
                start = cardSpanData2.getOffsetStart();
                end = cardSpanData2.getOffsetEnd();
            } else
            if(span.getType() == 19)
            {
                CardSpanData cardSpanData = (CardSpanData)span;
                start = cardSpanData.getOffsetStart();
                end = cardSpanData.getOffsetEnd();
            }
        }

        /**
         * True when this range lies within the argument, both ends inclusive. Example: 3..4 within
         * 0..20 is true, and equal ranges are also true.
         */
        boolean contains(SpanRange spanRange)
        {
            return start >= spanRange.start && end <= spanRange.end;
        }

        /**
         * Keeps the input order. Null or empty input gives an empty list.
         */
        static LinkedList<SpanRange> fromSpans(ArrayList<BaseSpanData> arrayList)
        {
            LinkedList<SpanRange> linkedList = new LinkedList<SpanRange>();
            if(arrayList == null || arrayList.size() == 0)
            {
                return linkedList;
            } else
            {
                for(int i = 0; i < arrayList.size(); i++)
                    linkedList.add(new SpanRange(arrayList.get(i)));

                return linkedList;
            }
        }

        /**
         * With insert true it walks from insertIdx to the end; with false it walks back to index
         * 0. An index at or past the size does nothing.
         */
        static void shiftRanges(LinkedList<SpanRange> linkedList, int insertIdx, boolean insert, int deltaLen)
        {
            if(linkedList == null || insertIdx >= linkedList.size())
                return;
            int step = insert ? 1 : -1;
            int i = insertIdx;
            while(i >= 0 && i < linkedList.size()) 
            {
                SpanRange spanRange = linkedList.get(i);
                spanRange.start += deltaLen;
                spanRange.end += deltaLen;
                i += step;
            }
        }

        static void removeRanges(LinkedList<SpanRange> linkedList, int first, int last)
        {
            // Does nothing when first is past the size or first > last.
            if(linkedList == null || linkedList.size() < first || first > last)
                return;
            // Removes indices last down to first inclusive. Going from the top keeps the lower
            // indices valid, and indices past the end are skipped.
            for(int k = last; k >= first; k--)
                if(k < linkedList.size())
                    linkedList.remove(k);

        }

    }

}
