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

/**
 * Builds plain-text copies of chat messages. Each span's placeholder text is replaced by the text
 * its copy manager returns.
 */
public class MessageCopyHelper
{

    /**
     * A null message gives "". A message with no spans gives its plain text unchanged. With flags
     * 2, face spans become a symbol string. With flags 1, face-name tokens become image and
     * emoticon strings; with any other flags those tokens are removed.
     */
    public static String getMessageCopyText(BaseActivity baseActivity, ChatMsgViewData viewData, int flags)
    {
        if(viewData == null)
            return "";
        String s = viewData.getPlainText();
        LinkedList<SpanRange> ranges = SpanRange.fromSpans(viewData.getSpanList());
        // Must run before the loop. Ranges marked here are skipped below and are only counted by
        // buildSpanText for their group.
        markSpanOverlaps(ranges);
        if(ranges == null || ranges.size() == 0)
            return s;

        String s1;
        // Walk from the last span backwards, replacing each span's text with its copy text
        for(int i = ranges.size() - 1; i >= 0; i--)
        {
            SpanRange spanRange = ranges.get(i);
            BaseSpanData span = spanRange.span;
            // A marked range lies inside a grouped type-17 span, and that span's copy text stands
            // for it.
            if(spanRange.marked != 0)
                continue;
            switch(span.getType())
            {
            default:
                break;

            case 0:
                if(flags == 2)
                {
                    String s4 = baseActivity.getStringRes(R.string.copy_msg_face_symbol);
                    int l = s4.length();
                    int i2 = spanRange.end - spanRange.start;
                    int j2 = l - i2;
                    s = s.substring(0, spanRange.start) + s4 + s.substring(spanRange.end);
                    // The length change moves this range and every later list entry. For example,
                    // a 2-char span replaced by 5 chars shifts them by +3.
                    SpanRange.shiftRanges(ranges, i, true, j2);
                }
                break;

            case 1:
                String s5 = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getImgCopyMgr().wrapArg(baseActivity.getMainApp().getChatMessageManager().getSessionKey(), ((ImageSpanData)span).getText());
                int k2 = s5.length();
                int l2 = s.substring(spanRange.start, spanRange.end).length();
                int i3 = k2 - l2;
                s = s.substring(0, spanRange.start) + s5 + s.substring(spanRange.end, s.length());
                SpanRange.shiftRanges(ranges, i, true, i3);
                // Removing index i is safe while walking backwards, because the next index visited
                // is i - 1.
                SpanRange.removeRanges(ranges, i, i);
                break;

            case 27: 
                String s3 = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getImgCopyMgr().wrapArg(baseActivity.getMainApp().getChatMessageManager().getSessionKey(), ((FileSpanData)span).getText());
                int j = s3.length();
                int k = s.substring(spanRange.start, spanRange.end).length();
                int l1 = j - k;
                s = s.substring(0, spanRange.start) + s3 + s.substring(spanRange.end, s.length());
                SpanRange.shiftRanges(ranges, i, true, l1);
                SpanRange.removeRanges(ranges, i, i);
                break;

            case 17: 
                SizedSpanData sizedSpanData = (SizedSpanData)span;
                // The group text is read from the string as it stands now, after later spans have
                // already been rewritten.
                String s2 = buildSpanText(baseActivity, viewData, ranges, spanRange, s);
                int i1 = s2.length();
                // Offsets in this case come from the span itself, not from spanRange.
                int j1 = s.substring(sizedSpanData.getSpanStart(), sizedSpanData.getSpanEnd()).length();
                int k1 = i1 - j1;
                s = s.substring(0, sizedSpanData.getSpanStart()) + s2 + s.substring(sizedSpanData.getSpanEnd(), s.length());
                SpanRange.shiftRanges(ranges, i, true, k1);
                break;

            case 19: 
                GroupNameCardCopyMgr groupNameCardCopyMgr = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getGroupNameCardCopyMgr();
                ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
                String s6 = controller.getSessionKey();
                CardSpanData cardSpanData = (CardSpanData)span;
                String s7 = groupNameCardCopyMgr.getDisplayForGroup(s6, cardSpanData.getCardType(), cardSpanData.getContent(), cardSpanData.getTitle());
                // A card range past the end of the current text is logged and left in place.
                // Without this check, substring would throw StringIndexOutOfBoundsException.
                if(spanRange.end > s.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u540D\u7247\u5757\u89E3\u6790\u6709\u8BEF, len=" + s.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    int l3 = s7.length();
                    int i4 = s.substring(spanRange.start, spanRange.end).length();
                    int j4 = l3 - i4;
                    // A single newline directly after the card is removed together with it.
                    if(spanRange.end < s.length() && s.charAt(spanRange.end) == '\n')
                        s = s.substring(0, spanRange.start) + s7 + s.substring(spanRange.end + 1, s.length());
                    else
                        s = s.substring(0, spanRange.start) + s7 + s.substring(spanRange.end, s.length());
                    SpanRange.shiftRanges(ranges, i, true, j4);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;

            case 7: 
                NameCardCopyMgr nameCardCopyMgr = baseActivity.getMainApp().getChatMessageManager().getCopyManager().getNameCardCopyMgr();
                ChatMsgManager2 controller1 = baseActivity.getMainApp().getChatMessageManager();
                String s8 = controller1.getSessionKey();
                CardSpanData2 cardSpanData2 = (CardSpanData2)span;
                String s9 = nameCardCopyMgr.buildCopyText(s8, cardSpanData2.getType2(), cardSpanData2.getId(), cardSpanData2.getTitle(), cardSpanData2.getUrl(), cardSpanData2.isSelected2(), cardSpanData2.getImageUrl(), cardSpanData2.getShareUrl(), cardSpanData2.getAppName(), cardSpanData2.getAppId(), cardSpanData2.getPriority());
                // This has the same bounds guard and newline handling as the type-19 case.
                if(spanRange.end > s.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u540D\u7247\u5757\u89E3\u6790\u6709\u8BEF, len=" + s.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    int j3 = s9.length();
                    int k3 = s.substring(spanRange.start, spanRange.end).length();
                    int l4 = j3 - k3;
                    if(spanRange.end < s.length() && s.charAt(spanRange.end) == '\n')
                        s = s.substring(0, spanRange.start) + s9 + s.substring(spanRange.end + 1, s.length());
                    else
                        s = s.substring(0, spanRange.start) + s9 + s.substring(spanRange.end, s.length());
                    SpanRange.shiftRanges(ranges, i, true, l4);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;

            case 10: 
                if(spanRange.end > s.length())
                {
                    AppLogger.logInfo("\u6D88\u606F\u5185\u5BB9\u590D\u5236, \u7F51\u76D8\u5757\u89E3\u6790\u6709\u8BEF, len=" + s.length() + ", st=" + spanRange.start + ", ed=" + spanRange.end);
                } else
                {
                    // Type 10 spans are dropped from the copy entirely. The shift is minus their
                    // length, e.g. -7 for a 7-char span.
                    int i5 = 0 - s.substring(spanRange.start, spanRange.end).length();
                    s = s.substring(0, spanRange.start) + s.substring(spanRange.end, s.length());
                    SpanRange.shiftRanges(ranges, i, true, i5);
                    SpanRange.removeRanges(ranges, i, i);
                }
                break;
            }
        }

        if(viewData.hasFaceNames())
        {
            s1 = "";
            String s10 = "";
            if(flags == 1)
            {
                s1 = baseActivity.getStringRes(R.string.copy_msg_image_symbol);
                s10 = baseActivity.getStringRes(R.string.pic_emoticon);
            }
            // Tokens look like "@!#2&…#!@" and "@!#21&…#!@". The first pattern needs "&" right
            // after "2", so it never consumes the second kind. With flags other than 1, both kinds
            // are replaced by "" and vanish.
            s = s.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", s1).replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@", s10);
        }
        return s;
    }

    /**
     * Builds the copy text for a type-17 span from several inputs: its top..bottom slice of the
     * current text, the sender's display name, its getRight group value, and counts of the ranges
     * marked into that group.
     */
    private static String buildSpanText(BaseActivity baseActivity, ChatMsgViewData viewData, LinkedList<SpanRange> linkedList, SpanRange spanRange, String s)
    {
        ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
        String s1 = controller.getLastHashKey();
        String s2 = viewData.getMsgId();
        SizedSpanData sizedSpanData = (SizedSpanData)spanRange.span;
        String s3 = s.substring(sizedSpanData.getTop(), sizedSpanData.getBottom());
        int i = s3.length();
        int j = 0;
        int k = 0;
        int l = 0;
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
                k++;
                break;

            case 1:
                j++;
                break;

            case 4:
                l++;
                break;
            }
        }

        // The counts go in as j (type 1), k (type 0), l (type 4). Keep this order if more types
        // are counted.
        return controller.getCopyManager().getQuoteCopyMgr().buildQuoteText(s1, s2, controller.getDisplayNameWithFlags(baseActivity, viewData.getSenderUid(), true, false), sizedSpanData.getRight(), s3, i, j, k, l, 0);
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
            int j = sizedSpanData.getLeft();
            if(j != 0)
                continue;
            int k = sizedSpanData.getRight();
            // Entry l is marked when it lies inside the type-17 range, with both ends inclusive. A
            // range inside several such spans keeps the group of the last one in list order.
            for(int l = 0; l < list.size(); l++)
                if(l != i && list.get(l).contains(spanRange))
                {
                    SpanRange spanRange1 = list.get(l);
                    spanRange1.marked = 1;
                    spanRange1.markedGroup = k;
                }

        }
    }

    /**
     * With one message, only its body is copied. With several, each body is preceded by a header
     * line: the sender label, the head URL in parentheses when present, and the send time.
     * Messages are separated by "\n", with none after the last.
     */
    public static String getMessagesCopyText(BaseActivity baseActivity, HashList<String, ChatMsgViewData> hashList, int flags)
    {
        int s = hashList.size();
        if(s == 0)
            return "";
        boolean need_user_info = s != 1;
        ChatMsgManager2 controller = baseActivity.getMainApp().getChatMessageManager();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while(i < hashList.size()) 
        {
            ChatMsgViewData chatMsgViewData = hashList.getAt(i);
            HeadViewData headViewData = controller.getUserViewDataOrFind(chatMsgViewData.getSenderUid(), false);
            if(need_user_info)
            {
                // If the sender is not found, the header holds only the time.
                if(headViewData != null)
                {
                    String s1 = headViewData.getLabel();
                    stringBuilder.append(s1);
                    String s2 = headViewData.getHeadUrl();
                    if(!TextUtils.isEmpty(s2))
                    {
                        stringBuilder.append("(");
                        stringBuilder.append(s2);
                        stringBuilder.append(")");
                    }
                }
                // The format begins with a space, which separates the time from the label.
                stringBuilder.append(TimeUtil.formatSeconds(chatMsgViewData.getMsgTime(), " yyyy-MM-dd HH:mm:ss"));
                stringBuilder.append("\n");
            }
            stringBuilder.append(getMessageCopyText(baseActivity, chatMsgViewData, flags));
            if(i != hashList.size() - 1)
                stringBuilder.append("\n");
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Holds mutable offsets for one span while the text is rewritten. marked is 1 when the range
     * is inside a grouped type-17 span, and markedGroup then holds that span's getRight value.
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
            // Card types 7 and 19 carry their own offsets, which replace the generic span offsets.
            if(span.getType() == 7)
            {
                CardSpanData2 cardSpanData2 = (CardSpanData2)span;
                start = cardSpanData2.getStart2();
                end = cardSpanData2.getEnd2();
            } else
            if(span.getType() == 19)
            {
                CardSpanData cardSpanData = (CardSpanData)span;
                start = cardSpanData.getOffsetStart();
                end = cardSpanData.getOffsetEnd();
            }
        }

        /**
         * True when this range lies within the given one, with both ends inclusive. Equal ranges
         * contain each other.
         */
        boolean contains(SpanRange spanRange)
        {
            return start >= spanRange.start && end <= spanRange.end;
        }

        /**
         * Never returns null; null or empty input gives an empty list.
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
         * With insert true, shifts the entry at insertIdx and every later one by deltaLen. With
         * false, it shifts that entry and every earlier one. An insertIdx past the end, or a
         * negative one, changes nothing.
         */
        static void shiftRanges(LinkedList<SpanRange> linkedList, int insertIdx, boolean insert, int deltaLen)
        {
            if(linkedList == null || insertIdx >= linkedList.size())
                return;
            int j = insert ? 1 : -1;
            int i = insertIdx;
            while(i >= 0 && i < linkedList.size()) 
            {
                SpanRange spanRange = linkedList.get(i);
                spanRange.start += deltaLen;
                spanRange.end += deltaLen;
                i += j;
            }
        }

        static void removeRanges(LinkedList<SpanRange> linkedList, int i, int j)
        {
            if(linkedList == null || linkedList.size() < i || i > j)
                return;
            // Removes indices j down to i inclusive. Going from the top keeps the lower indices
            // valid, and indices past the end are skipped.
            for(int k = j; k >= i; k--)
                if(k < linkedList.size())
                    linkedList.remove(k);

        }

    }

}
