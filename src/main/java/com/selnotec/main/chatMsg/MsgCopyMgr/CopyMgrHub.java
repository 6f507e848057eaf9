/*
 * Fans text operations out to seven copy managers, one per kind of copied content (quote, name
 * card, image, emoticon, face, group name card, CRM name card), all built in the constructor from
 * the same MainApp. Chaining methods feed each manager's output into the next, so call order
 * decides which manager sees the text first. Collecting methods merge per-manager results into one
 * list or stats object. The set and order of managers differ from method to method. The static
 * pair buildTypedKey and dispatchMessage carry a type code and payload as "code&payload" and route
 * the payload to the packer for that code.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import android.support.annotation.NonNull;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.EmoticonCopyMgr;
import com.selnotec.main.chatMsg.ImgCopyMgr;
import com.selnotec.main.chatMsg.MsgCounts;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.CardSegPacker;
import com.selnotec.main.chatMsg.packer.JsonSegPacker;
import com.selnotec.main.chatMsg.packer.NameCardSegPacker;
import com.selnotec.main.chatMsg.packer.QuotePacker;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CopyMgrHub
{
    private NameCardCopyMgr nameCardMgr;
    private ImgCopyMgr imgMgr;
    private EmoticonCopyMgr emoticonMgr;
    private QuoteCopyMgr quoteMgr;
    private FaceCopyMgr faceMgr;
    private GroupNameCardCopyMgr groupNameCardMgr;
    private CRMNameCardCopyMgr crmNameCardMgr;

    /**
     * All managers share the given MainApp, and the getters below hand out these same instances,
     * so state changed through a getter is seen by the hub's own methods.
     */
    public CopyMgrHub(MainApp mainApp)
    {
        nameCardMgr = new NameCardCopyMgr(mainApp);
        imgMgr = new ImgCopyMgr(mainApp);
        emoticonMgr = new EmoticonCopyMgr(mainApp);
        quoteMgr = new QuoteCopyMgr(mainApp);
        faceMgr  = new FaceCopyMgr(mainApp);
        groupNameCardMgr = new GroupNameCardCopyMgr(mainApp);
        crmNameCardMgr = new CRMNameCardCopyMgr(mainApp);
    }

    public ImgCopyMgr getImgCopyMgr()
    {
        return imgMgr;
    }

    public EmoticonCopyMgr getEmoticonCopyMgr()
    {
        return emoticonMgr;
    }

    public NameCardCopyMgr getNameCardCopyMgr()
    {
        return nameCardMgr;
    }

    public QuoteCopyMgr getQuoteCopyMgr()
    {
        return quoteMgr;
    }

    public FaceCopyMgr getFaceCopyMgr()
    {
        return faceMgr;
    }

    public GroupNameCardCopyMgr getGroupNameCardCopyMgr() {
        return groupNameCardMgr;
    }

    /**
     * Threads the range array through each manager's adjustRange in turn, quote first and face
     * last, each receiving the array the previous one returned; reordering these calls changes
     * which adjustment the later managers build on.
     */
    public int[] applyFilters(CharSequence text, int[] offRanges) {
        int[] adjusted = offRanges;
        adjusted = quoteMgr.adjustRange(text, adjusted);
        adjusted = nameCardMgr.adjustRange(text, adjusted);
        adjusted = imgMgr.adjustRange(text, adjusted);
        adjusted = emoticonMgr.adjustRange(text, adjusted);
        adjusted = groupNameCardMgr.adjustRange(text, adjusted);
        adjusted = crmNameCardMgr.adjustRange(text, adjusted);
        adjusted = faceMgr.adjustRange(text, adjusted);
        return adjusted;
    }

    /**
     * Starts from an empty CopyStats and adds each manager's countMatches result for the same
     * body, so the totals are the sum over all seven managers.
     */
    public BaseCopyMgr.CopyStats collectStats(String body) {
        BaseCopyMgr.CopyStats stats = new BaseCopyMgr.CopyStats();

        stats.add(quoteMgr.countMatches(body));
        stats.add(nameCardMgr.countMatches(body));
        stats.add(imgMgr.countMatches(body));
        stats.add(emoticonMgr.countMatches(body));
        stats.add(faceMgr.countMatches(body));
        stats.add(groupNameCardMgr.countMatches(body));
        stats.add(crmNameCardMgr.countMatches(body));
        return stats;
    }

    /**
     * Each listed manager's replaceKeys runs on the text produced by the one before, with the same
     * key passed to all; the last result is returned.
     */
    public String transformText(String source, String key) {
        String result = source;
        result = quoteMgr.replaceKeys(result, key);
        result = nameCardMgr.replaceKeys(result, key);
        result = groupNameCardMgr.replaceKeys(result, key);
        result = imgMgr.replaceKeys(result, key);
        result = emoticonMgr.replaceKeys(result, key);
        result = crmNameCardMgr.replaceKeys(result, key);
        return result;
    }

    /**
     * Gathers the match ranges of all seven managers, orders them by getSent, then drops overlaps,
     * so no kept span has a getSent below the getFailed of the span kept before it.
     */
    public List<MsgCounts> collectSpans(@NonNull CharSequence source) {
        List<MsgCounts> msgSpans = new ArrayList<>();

        msgSpans.addAll(quoteMgr.findMatchRanges(source));
        msgSpans.addAll(imgMgr.findMatchRanges(source));
        msgSpans.addAll(emoticonMgr.findMatchRanges(source));
        msgSpans.addAll(faceMgr.findMatchRanges(source));
        msgSpans.addAll(nameCardMgr.findMatchRanges(source));
        msgSpans.addAll(groupNameCardMgr.findMatchRanges(source));
        msgSpans.addAll(crmNameCardMgr.findMatchRanges(source));

        // Collections.sort is stable, so spans with equal getSent keep insertion order, quote
        // spans first; the later of two equal starts is then removed below whenever the earlier
        // one's getFailed exceeds that start.
        Collections.sort(msgSpans, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareSpans((MsgCounts) o1, (MsgCounts) o2);
            }

            public int compareSpans(MsgCounts obj1, MsgCounts obj2)
            {
                // Equal starts give 0, otherwise the larger getSent sorts later, the same order as
                // a plain numeric comparison.
                if (obj1.getSent() == obj2.getSent())
                    return 0;

                return obj1.getSent() > obj2.getSent() ? 1 : -1;
            }
        });

        // drop spans that start inside the last kept span
        MsgCounts previous = null;
        // Example with (getSent, getFailed) pairs (0,5), (3,8), (6,9): (0,5) is kept, (3,8) is
        // removed because 3 < 5, and (6,9) is kept because 6 is not below 5. The test is against
        // the last kept span, not the last one seen.
        Iterator<MsgCounts> it = msgSpans.iterator();
        while (it.hasNext()) {
            MsgCounts current = it.next();
            if (previous == null) {
                previous = current;
            } else if (current.getSent() < previous.getFailed()) {
                // Removing through the iterator lets the list shrink during the walk without a
                // ConcurrentModificationException.
                it.remove();
            } else {
                previous = current;
            }
        }
        return msgSpans;
    }

    /**
     * Each manager's removeMatches works on the string left by the managers before it, and the
     * final string is returned.
     */
    public String restoreText(@NonNull String source) {
        String result = source;
        result = quoteMgr.removeMatches(result);
        result = imgMgr.removeMatches(result);
        result = emoticonMgr.removeMatches(result);
        result = faceMgr.removeMatches(result);
        result = nameCardMgr.removeMatches(result);
        result = groupNameCardMgr.removeMatches(result);
        result = crmNameCardMgr.removeMatches(result);
        return result;
    }

    public void clearAll() {
            imgMgr.clear();
            emoticonMgr.clear();
            nameCardMgr.clear();
            quoteMgr.clear();
            groupNameCardMgr.clear();
            crmNameCardMgr.clear();
    }

    /**
     * Each listed manager restores its state for key with MainApp.getInstance() as the context
     * argument, not the MainApp given to the constructor.
     */
    public void initAll(String key) {
            imgMgr.restore(MainApp.getInstance(),key);
            emoticonMgr.restore(MainApp.getInstance(),key);
            nameCardMgr.restore(MainApp.getInstance(),key);
            quoteMgr.restore(MainApp.getInstance(),key);
            groupNameCardMgr.restore(MainApp.getInstance(), key);
            crmNameCardMgr.restore(MainApp.getInstance(), key);
    }

    /**
     * The listed managers append their matches from draft into one shared list, image matches
     * first and CRM name card matches last; duplicates across managers are kept.
     */
    public List<String> collectStrings(String draft) {
        ArrayList<String> results = new ArrayList<>();

        imgMgr.collectMatches(results, draft);
        emoticonMgr.collectMatches(results, draft);
        nameCardMgr.collectMatches(results, draft);
        quoteMgr.collectMatches(results, draft);
        groupNameCardMgr.collectMatches(results, draft);
        crmNameCardMgr.collectMatches(results, draft);

        return results;
    }

    /**
     * Finds the tag strings present in msg via collectStrings, then lets each listed manager prune
     * counter against that list through removeStale; counter is changed in place.
     */
    public void fillCounts(Hashtable<String, Integer> counter, String msg) {
        List<String> foundTags = collectStrings(msg);
        imgMgr.removeStale(counter, foundTags);
        emoticonMgr.removeStale(counter, foundTags);
        nameCardMgr.removeStale(counter, foundTags);
        quoteMgr.removeStale(counter, foundTags);
        groupNameCardMgr.removeStale(counter, foundTags);
        crmNameCardMgr.removeStale(counter, foundTags);
    }

    /**
     * Joins the code and value with "&" and wraps the result with BaseMsgPacker.wrapMsg using 11;
     * code 2 and value "abc" wrap the text "2&abc".
     */
    public static String buildTypedKey(int typeCode, String value) {
        return BaseMsgPacker.wrapMsg(11, "" + typeCode + "&" + value);
    }

    /**
     * Splits at the first "&", so the payload may itself contain "&": "6&a&b" gives type 6 and
     * payload "a&b", passed to packCopiedImage with last argument 1. Data without "&" is ignored,
     * a non-numeric prefix makes Integer.valueOf throw NumberFormatException, and codes other than
     * 0, 1, 2, 4 and 6 pack nothing.
     */
    public static void dispatchMessage(String oData, SimpleBuffer msg, ChatMessage cm) {
        int sep = oData.indexOf("&");
        if (sep < 0) return;
        int typeCode = Integer.valueOf( oData.substring( 0, sep));
        String payload = oData.substring( sep+1);
        switch (typeCode) {
            case 0://for namecard
                NameCardSegPacker.packNameCardVersioned(payload, msg);
                break;
            case 1://image
                JsonSegPacker.packCopiedImage(payload, msg, cm, 0 );
                break;
            case 6://EmotionImg
                JsonSegPacker.packCopiedImage(payload, msg, cm, 1);
                break;
            case 2://Quote
                QuotePacker.packQuote(payload, msg, cm);
                break;
            case 4://CardTransfer
                CardSegPacker.packNameCard(payload, msg);
                break;
            default:
            break;
        }
    }
}
