/*
 * Gathers chat-message search hits into a list in arrival order, keyed by message fingerprint,
 * with the same items also in a lookup table that filters repeated hits. registerListeners
 * installs three handlers. Type 9 appends a page of hits with the keyword highlighted and records
 * startSeq for paging. Type 7, sub-command 46, removes batch-deleted messages that belong to
 * targetKey. Type 2, sub-command 3, fills in sender name and images. Views read results by
 * position through resultCount and getResult. release only empties the collections, while clear
 * sets them to null, after which the type-9 and type-2 handlers return early.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SearchChatMsgActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.SearchChatMsgView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.DateLabelViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchResultManager extends ListenerHolder {
    public String getTargetKey() {
        return targetKey;
    }

    /**
     * Nothing is removed here: it only records deleteKey as the chat whose batch deletions the
     * type-7 handler applies.
     */
    public void onMemberDelete(String deleteKey) {
        targetKey = deleteKey;
    }

    /**
     * A null keyword turns off highlighting in highlightKeyword.
     */
    public void setKeyword(String newKeyword) {
        keyword = newKeyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public int resultCount() {
        return resultList.size();
    }

    public DateLabelViewData getResult(int pos) {
        return resultList.getAt(pos);
    }

    /**
     * Holds the server id of the last page that carried one; it stays Integer.MAX_VALUE until then
     * and after release.
     */
    public int getStartSeq() {
        return startSeq;
    }

    /**
     * Highlights keyword at the position indexOfPlain finds, which skips matches inside
     * marker-bracketed segments. For example, org "abc" with keyword "bc" gives index 1 and end 3,
     * which is not past length 3, so span 1..3 is highlighted. When end runs past the text, the
     * plain text is returned instead.
     */
    private SpannableStringBuilder highlightKeyword(String org, int color) {
        if (keyword == null) {
            return new SpannableStringBuilder(org);
        }
        int index = indexOfPlain(org);
        int end = index + keyword.length();
        if (end > org.length()) {
            return new SpannableStringBuilder(org);
        }
        return StringUtils.highlightSpan(org, index, end, color);
    }

    /**
     * Returns -1 for null or empty text. Each cut removes from the opening marker through the
     * closing bracket, and removed adds those lengths back so the result indexes the original
     * string. For example, with the segment spanning 0..4 and keyword "ab", a first match at 2
     * cuts 5 chars. The match at 1 in the remainder then maps to 6, and the loop ends once no
     * marker remains.
     */
    private int indexOfPlain(String org) {
        if (org == null || org.equals("")) {
            return -1;
        }
        int index = StringUtils.indexOfIgnoreCase(org, keyword);
        String rest = org;
        int openIndex = rest.indexOf("\u202C[");
        int closeIndex = rest.indexOf("]\u202C");
        // while the match lies inside a bracketed segment, cut the segment out and search again
        if (openIndex >= 0 && index >= openIndex) {
            int rawIndex = index;
            int removed = 0;
            while (!"".equals(rest)) {
                if (rawIndex > openIndex && rawIndex < closeIndex) {
                    rest = rest.substring(0, openIndex) + rest.substring(closeIndex + 1);
                    removed += closeIndex - openIndex + 1;
                    rawIndex = StringUtils.indexOfIgnoreCase(rest, keyword);
                    index = rawIndex < 0 ? -1 : rawIndex + removed;
                    openIndex = rest.indexOf("\u202C[");
                    closeIndex = rest.indexOf("]\u202C");
                } else {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Reuses the item stored for uuid, or creates one keyed by ChatTarget.makeHashKey. That key
     * uses 99 when userId is the current user's index and 0 otherwise, including when no user data
     * exists. selected is reset to false every time; the type-2 handler sets it back once sender
     * info is applied.
     */
    private DateLabelViewData getOrCreateItem(int userId, String uuid) {
        DateLabelViewData dest = itemsByKey.get(uuid);
        UserViewData vu = MainApp.getInstance().getUserViewData();
        if (dest == null) {
            int position;
            if (vu != null) {
                position = userId == vu.getIndex() ? 99 : 0;
            } else {
                position = 0;
            }
            String key = ChatTarget.makeHashKey(position, userId);
            dest = new DateLabelViewData(key, uuid);
            itemsByKey.put(uuid, dest);
        }
        dest.setSelected(false);
        return dest;
    }

    /**
     * Linear scan over results comparing item keys, which come from makeHashKey, not fingerprints.
     * Every result with that key is returned, so several hits from one sender update together.
     */
    private ArrayList<DateLabelViewData> findResultsByKey(String userKey) {
        ArrayList<DateLabelViewData> ret = new ArrayList<>();
        for (int i = 0; i < resultCount(); i++) {
            DateLabelViewData t = resultList.getAt(i);
            if (t.getKey().equals(userKey)) {
                ret.add(t);
            }
        }
        return ret;
    }

    /**
     * Empties the collections and resets startSeq, but keeps keyword and targetKey, unlike clear.
     */
    @Override
    public void release() {
        itemsByKey.clear();
        resultList.clear();
        startSeq = Integer.MAX_VALUE;
        super.release();
    }

    public void registerListeners(final BaseActivity activity) {
        activity.registerHandler(9, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Ignores the message when the collections were cleared or the activity is not a
                // SearchChatMsgActivity; only after that check is the base view cast.
                if (resultList == null || !(activity instanceof SearchChatMsgActivity)) {
                    return;
                }
                final SearchChatMsgView searchView = (SearchChatMsgView) activity.getBaseView();
                final SearchPM db = SearchPM.fromBundle(msg.getData());
                StringBuilder message = new StringBuilder("MsgRecordSearchFG, subCmd= " + db.getSubCMD());
                // Sub-command 9 carries a page of hits; a server id of -1 leaves startSeq
                // unchanged.
                if (db.getSubCMD() == 9) {
                    final int searchType = db.getSearchType();
                    final int totalNum = db.getTotalSize();
                    final int len = db.getSendSize();
                    message.append(", searchType= ").append(searchType)
                            .append(", totalNum= ").append(totalNum)
                            .append(", len= ").append(len);
                    if (db.getServerId() != -1) {
                        startSeq = db.getServerId();
                    }
                    DateLabelViewData item;
                    for (int _i = 0; _i < len; _i++) {
                        String fingerPrint = db.getMsgFinger(_i);
                        message.append(", _i= ").append(_i).append(", fingerPrint= ");
                        message.append(fingerPrint);
                        // Fingerprints already stored are skipped, so a repeated page adds
                        // nothing. New items are appended in arrival order and never sorted.
                        if (itemsByKey.containsKey(fingerPrint)) {
                            continue;
                        }
                        int speakerId = db.getSpeakerId(_i);
                        message.append(", speakerId= ").append(speakerId);
                        item = getOrCreateItem(speakerId, fingerPrint);
                        // The text is trimmed before highlighting, so highlight offsets refer to
                        // the trimmed text.
                        item.setSubLabel(highlightKeyword(db.getObjChat(_i).trim(),
                                activity.getColorRes(R.color.search_key)));
                        item.updateDateText(activity, db.getServerTime(_i));
                        // The raw message text, spans and sequence number are kept as the item's
                        // source alongside the highlighted preview.
                        ChatMsgViewData rawChatMsg = new ChatMsgViewData(activity.getMainApp());
                        rawChatMsg.setMsgId(fingerPrint);
                        rawChatMsg.setPlainText(db.getOriginalStr(_i));
                        rawChatMsg.parseSpanData(db.getSpans(_i));
                        rawChatMsg.setMsgSeq(db.getChatSeq(_i));
                        message.append(", chatSeq= ").append(rawChatMsg.getMsgSeq());
                        message.append(", name= ").append(item.getLabel());
                        item.setSource(rawChatMsg);
                        resultList.putLast(fingerPrint, item);
                    }
                    searchView.finishRefresh();
                    // An empty page after earlier results shows a finished notice, while an empty
                    // first page shows nothing.
                    if (len == 0 && resultList.size() != 0) {
                        activity.showMessage(activity.getStringRes(R.string.finish_search_result));
                    }
                    AppLogger.logVerbose(message.toString());
                }
                // Logged for every type-9 message, including sub-commands other than 9, with
                // startSeq appended.
                AppLogger.logFatal("SearchChatMsg", message + ", startSeq= " + startSeq);
            }
        });
        activity.registerHandler(7,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        final ChatRequest sm = ChatRequest.fromBundle(msg.getData());
                        final int subCmd = sm.getSubCMD();
                        StringBuilder message = new StringBuilder("SearchChatMsgFG subCMD= " + subCmd);
                        // Only sub-command 46 with a non-empty targetKey is handled. Each batch
                        // entry whose hash key equals targetKey has its fingerprint removed from
                        // both collections.
                        if (subCmd == 46
                                && !TextUtils.isEmpty(targetKey)) {
                            boolean needRefresh = false;
                            for (int i = 0; i < sm.getBatchDelChatNum(); i++) {
                                String hashKey = sm.getBatchDelHk(i);
                                if (targetKey.equals(hashKey)) {
                                    String fp = sm.getBatchDelFp(i);
                                    message.append(", i").append(i).append(", hashKey= ").append(hashKey);
                                    message.append(", fp= ").append(fp);
                                    itemsByKey.remove(fp);
                                    // needRefresh turns true only if at least one fingerprint was
                                    // actually present in resultList.
                                    if (resultList.remove(fp) != null) {
                                        needRefresh = true;
                                    }
                                }
                            }
                            AppLogger.logVerbose(message + ", needRefresh= " + needRefresh);
                            if (needRefresh) {
                                BaseView curView = activity.getBaseView();
                                // The view type is checked here because this handler does not
                                // filter on the activity type up front.
                                if (curView instanceof SearchChatMsgView) {
                                    SearchChatMsgView searchView = (SearchChatMsgView) curView;
                                    searchView.finishRefresh();
                                }
                            }
                        }
                    }
                });
        activity.registerHandler(2,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (resultList == null || !(activity instanceof SearchChatMsgActivity)) {
                            return;
                        }
                        final SearchChatMsgView searchView = (SearchChatMsgView) activity.getBaseView();
                        final ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(msg.getData());
                        final int size = oim.getLevel();
                        if (oim.getSubCMD() != 3) {
                            return;
                        }
                        ChatMsgManager2 cmm = activity.getMainApp().getChatMessageManager();
                        boolean refreshList = false;
                        // Each entry's text is matched against result keys, and applyMsgData runs
                        // only for entries that matched at least one result.
                        for (int i = 0; i < size; i++) {
                            String fp = oim.getText(i);
                            ArrayList<DateLabelViewData> itemList = findResultsByKey(fp);
                            if (itemList.size() < 1) {
                                continue;
                            }
                            cmm.applyMsgData(oim, i, true);
                            String displayName = cmm.getDisplayNameWithFlags( activity,
                                    oim.getHeight(i), false, false);
                            String comment = oim.getUrl(i);
                            String avatar = oim.getImageUrl(i);
                            String smallAvatar = oim.getIconUrl(i);
                            for (DateLabelViewData item : itemList) {
                                // The display name is highlighted as well, so a keyword in the
                                // sender's name shows the same way as one in the message.
                                item.setTimeLabel(highlightKeyword(displayName,
                                        activity.getColorRes(R.color.search_key)));
                                item.setSubtitle(comment);
                                item.setTitle(avatar);
                                item.setMemo(smallAvatar);
                                item.setSelected(true);
                                refreshList = true;
                            }
                        }
                        // The adapter is refreshed once after all entries, and only if any item
                        // changed.
                        if (refreshList) {
                            searchView.refreshResultAdapter();
                        }
                    }
                });
    }
    /**
     * itemsByKey and resultList hold the same items keyed by fingerprint: the table filters
     * duplicates from incoming pages, and the list gives display order.
     */
    private Hashtable<String, DateLabelViewData> itemsByKey = null;
    private HashList<String, DateLabelViewData> resultList = null;
    private String keyword = null;
    /**
     * Integer.MAX_VALUE means no page with a server id has arrived yet.
     */
    private int startSeq = Integer.MAX_VALUE;
    private String targetKey = null;

    public SearchResultManager() {
        super();
        itemsByKey = new Hashtable<>();
        resultList = new HashList<>();
    }

    /**
     * Unlike release, it sets both collections to null rather than emptying them. Nothing here
     * recreates them, so the type-9 and type-2 handlers return early from then on.
     */
    public void clear() {
        if (itemsByKey != null) {
            itemsByKey.clear();
            itemsByKey = null;
        }
        if (resultList != null) {
            resultList.clear();
            resultList = null;
        }
        keyword = null;
        targetKey = null;
    }
}
