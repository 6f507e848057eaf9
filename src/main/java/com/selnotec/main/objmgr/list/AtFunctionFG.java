/*
 * Builds the list of people who can be mentioned in one chat target, then hands the chosen keys
 * and labels to ChatRequest. setHashKey fixes the target, and requestGroupInfo and
 * sendSearchRequest queue requests. The handlers from registerMessageHandlers use the replies to
 * fill the main list, letter index, index labels and search results. They then notify listeners
 * under "1/" for the main list and "2/" for search results. All entries come from one cache keyed
 * by hash key, so a label update from an object-info reply shows in both lists.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.viewData.UserViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class AtFunctionFG extends ListenerHolder
{

    /**
     * Called after each member-list reply with the letters that have groups, in arrival order; '#'
     * stands for any group whose name does not start with A to Z.
     */
    public interface SelectionListener
    {
        void onLettersChanged(ArrayList<Character> letters);
    }


    /**
     * Holds one entry per hash key, shared by the main list, the search results and the
     * object-info handler; entries are only added, so a key keeps the same object across replies.
     */
    private Hashtable<String, MentionText> mentionCache = null;

    /**
     * The main displayed list, rebuilt on each member-list reply, in this order: the all-members
     * entry when select-all is off, then flagged entries, then the lettered groups.
     */
    private HashList<String, MentionText> selectedMembers = null;

    private HashList<String, MentionText> searchMembers = null;

    private HashList<String, MentionText> memberList = null;

    /**
     * Maps a char code to the offset where that letter's rows start, counted from the first row
     * after the all-members entry.
     */
    private HashList<Integer, Integer> letterIndex = null;

    /**
     * Index-to-name overrides from handler 11 subcommand 44; getDisplayName checks these before
     * the entry's own name.
     */
    private HashList<Integer, String> indexLabels;

    private SelectionListener listener = null;

    private String searchKey = null;

    /**
     * Stays -1 until a member-list reply arrives for a type 1 target.
     */
    private int memberTotal = -1;

    /**
     * Type and id stay -1 until setHashKey succeeds, and requests and confirmation check them
     * first.
     */
    private int hashType = -1, hashId = -1, displayType = -1;

    private boolean multiSelect = false;

    private boolean selectAll = false;

    private final String groupKey;

    public AtFunctionFG(String key)
    {
        groupKey = key;
        mentionCache = new Hashtable<>();
        selectedMembers = new HashList<>();
        memberList = new HashList<>();
        searchMembers = new HashList<>();
        letterIndex = new HashList<>();
        indexLabels = new HashList<>();
    }

    public String getGroupKey()
    {
        return groupKey;
    }

    /**
     * Does nothing until setHashKey has given a type and a non-negative id. Handler 11 turns the
     * reply to subcommand 36 into the member list. Type 1 targets also get the request sent by
     * sendCmd44, and only type 1 targets accept subcommand 44 replies.
     */
    public void requestGroupInfo(BaseActivity activity)
    {
        if (hashType == -1 || hashId < 0) {
            return;
        }
        ProcessPacket p = ProcessPacket.createRequestWithArgs(hashType, hashId, 36);
        p.setFlag41(true);
        activity.addTask(p);
        if (hashType == 1) {
            ProcessPacket.sendCmd44(activity, hashId);
        }
    }

    /**
     * Each supported target type maps to its own search subcommand. Other types return without
     * sending and leave searchKey unchanged.
     */
    public void sendSearchRequest(BaseActivity activity, String key)
    {
        SearchPM p;
        switch (hashType) {
            case 1:
                p = SearchPM.forSubCmd(8); break;
            case 2:
                p = SearchPM.forSubCmd(4); break;
            case 3:
                p = SearchPM.forSubCmd(3);break;
            default: return;
        }
        // Recorded so handler 9 can drop replies for any earlier search text.
        searchKey = key;
        p.setSearchString(key);
        p.setObjectHashKey(ChatTarget.makeHashKey(hashType, hashId));
        activity.addTask(p);
    }

    /**
     * Does nothing when the main list is empty. A passed entry is sent alone. Otherwise the
     * all-members entry is sent when memberList and the main list have the same size, or else
     * every memberList entry is sent. An invalid target shows an error and returns to the main
     * screen instead of sending.
     */
    public void confirmSelection(BaseActivity activity, MentionText all)
    {
        if (selectedMembers.size() < 1) {
            return;
        }
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (all != null) {
            keys.add(all.getKey());
            labels.add(getDisplayName(all));
        } else {
            if (memberList.size() == selectedMembers.size()) {
                all = getAllMember();
                keys.add(all.getKey());
                // Uses the raw label, which getAllMember sets to groupKey, instead of
                // getDisplayName.
                labels.add(all.getLabel());
            } else {
                if (memberList.size() < 1) {
                    return;
                }
                for (MentionText m : memberList.values()) {
                    keys.add(m.getKey());
                    labels.add(getDisplayName(m));
                }
            }
        }
        if (hashType == -1 || hashId < 0) {
            AppLogger.logError("at~", "AtFunctionFG(confirmSelectMember) :group hashKey error ");
            activity.showMessage(activity.getStringRes(R.string.chat_obj_info_error));
            ActivitySwitcher.switchToMainDefault(activity);
            return;
        } else {
            ChatRequest.dispatchToActivity(activity, keys, true, multiSelect, labels);
        }
        // Chat mode is reset and the chat screen is prepared for this target before the current
        // screen closes.
        activity.getMainApp().getChatMessageManager().setChatMode((byte) 0);
        ActivitySwitcher.preSwitchToChat(activity, ChatTarget.makeHashKey(hashType, hashId), "");
        activity.onBackPressed();
    }

    /**
     * An empty key is logged and leaves the previous target in place. The first element from
     * parseHashKey becomes the type and the second becomes the id.
     */
    public void setHashKey(String k, int display)
    {
        if ( TextUtils.isEmpty(k)) {
            AppLogger.logError("at~", "AtFunctionFG(setHashKey) : set hashKey error 1: " + k);
            return;
        }
        int[] p = ChatTarget.parseHashKey(k);
        hashType = p[0];
        hashId = p[1];
        displayType = display;
    }

    public void setMultiSelect(boolean v)
    {
        multiSelect = v;
    }

    public HashList<String, MentionText> getMemberList()
    {
        return memberList;
    }

    public int getHashType()
    {
        return hashType;
    }

    public int getMemberTotal()
    {
        return memberTotal;
    }

    public boolean isSelectAll()
    {
        return selectAll;
    }

    /**
     * Flips the flag and keeps the main list in step with it. Turning select-all on removes the
     * all-members entry; turning it off puts the entry back at the front. Returns the new state.
     */
    public boolean toggleSelectAll()
    {
        selectAll = !selectAll;
        if (selectAll) {
            selectedMembers.remove(ChatTarget.makeHashKey(0, 5));
        } else {
            MentionText all = getAllMember();
            selectedMembers.putFirst(all.getKey(), all);
        }
        return selectAll;
    }

    public int indexOfMember(String k)
    {
        return  selectedMembers.indexOfKey(k);
    }

    public int getSelectedCount()
    {
        return selectedMembers.size();
    }

    public MentionText getSelected(int i)
    {
        return  selectedMembers.getAt(i);
    }

    public int getSearchCount()
    {
        return searchMembers.size();
    }

    public MentionText getSearchResult(int i)
    {
        return  searchMembers.getAt(i);
    }

    public int indexOfSearch(String id)
    {
        return searchMembers.indexOfKey(id);
    }

    /**
     * Returns -1 for any char code with no entry, as before the first member-list reply. Otherwise
     * it adds one for the all-members row when select-all is off. With 2 flagged entries and an
     * "A" group of 3 before a "C" group, 'C' maps to offset 5 and this returns 6.
     */
    public int getDisplayPosition(int l)
    {
        Integer index = letterIndex.get(l);

        if (index == null)
            return  -1;
        else l = index;

        if (!selectAll) {
            l ++;
        }
        return l;
    }

    /**
     * Clearing searchKey makes handler 9 drop any search reply still in flight.
     */
    public void clearSearch()
    {
        searchKey = null;
        searchMembers.clear();
    }

    public boolean matchesHashKey(int type, int id)
    {
        return type == hashType && id == hashId;
    }

    public void setSelectionListener(SelectionListener l)
    {
        listener = l;
    }

    /**
     * A name from indexLabels wins; otherwise the entry's own name or day text for the current
     * displayType is used.
     */
    public String getDisplayName(MentionText m)
    {
        String name = indexLabels.get(m.getIndex());
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return m.getDisplayNameOrDay(displayType);
    }


    /**
     * Reuses the cached entry for a key, so flags and labels set by one handler stay on the object
     * the lists hold.
     */
    private MentionText getOrCreateMember(String id)
    {
        MentionText p = mentionCache.get(id);
        if (p == null) {
            p = new MentionText(id);
            mentionCache.put(id, p);
        }
        return p;
    }

    /**
     * Creates the all-members entry on first use under a fixed key, labelled with groupKey, with
     * handle "@" and marked selected. Every later call returns that same object.
     */
    private  MentionText getAllMember()
    {
        String k = ChatTarget.makeHashKey(0, 5);
        MentionText m;
        m = mentionCache.get(k);
        if (m != null) {
            return m;
        }
        m = new MentionText(k);
        m.setLabel(groupKey);
        m.setHandle("@");
        m.setSelected(true);
        mentionCache.put(k, m);
        return m;
    }


    /**
     * Nulls the collections, so any later call that reads them throws NullPointerException; the
     * handlers registered earlier must not fire after this.
     */
    @Override
    public void release()
    {
        super.release();
        mentionCache = null;
        selectedMembers = null;
        searchMembers = null;
        memberList = null;
        letterIndex = null;
        listener = null;

        searchKey = null;
        memberTotal = -1;
        hashType = -1;
        hashId = -1;
        multiSelect = false;
        selectAll = false;
    }

    /**
     * Registers three handlers on the activity: 11 for member lists and index labels, 9 for search
     * replies and 2 for per-object details.
     */
    public void registerMessageHandlers(final BaseActivity activity)
    {
        activity.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                String k;
                final ProcessPacket p = ProcessPacket.fromBundle(msg.getData());
                switch (p.getSubCMD()) {
                    case 36:
                        // Replies for any other target are logged and ignored.
                        if (!matchesHashKey(p.getType(), p.getParam1())) {
                            AppLogger.logInfo("at~", "AtFunctionFG(onBackGroundMsg) : " + p.getType() + " , " + hashType + " , " + p.getParam1() + " , " + hashId);
                            return;
                        }
                        int id, count = p.getCount21(), tId = p.getCount46();
                        AppLogger.logInfo("at~", "AtFunctionFG(onBackGroundMsg) : " + count + " , " + tId);
                        // An empty reply returns before anything is cleared, so the previous list
                        // stays on screen.
                        if (count + tId < 1) {
                            return;
                        }
                        selectedMembers.clear();
                        letterIndex.clear();
                        int[] vm;
                        MentionText m;
                        if (hashType == 1) {
                            memberTotal = p.getValue30();
                        }
                        // Mirrors toggleSelectAll, so the all-members row sits at index 0 exactly
                        // when getDisplayPosition adds one.
                        if (!selectAll) {
                            m = getAllMember();
                            selectedMembers.putLast(m.getKey(), m);
                        }
                        vm = p.getIds45();

                        // '@' and '#' (char code 35) both point just past the flagged entries.
                        letterIndex.putLast((int)'@', tId);
                        int eId = -1;
                        // eId stays -1 when there is no user data.
                        UserViewData u = activity.getMainApp().getUserViewData();
                        if (u != null) {
                            eId = u.getIndex();
                        }
                        // 当前用户的成员使用类型 99
                        for (id = 0; id < tId; id++) {
                            int type = 0;
                            if (eId == vm[id]) {
                                type = 99;
                            }
                            k = ChatTarget.makeHashKey(type, vm[id]);
                            m = getOrCreateMember(k);
                            m.setFlagged(true);
                            m.setHandle("@");
                            selectedMembers.putLast(m.getKey(), m);
                        }
                        count = p.getCount16();
                        letterIndex.putLast(35, tId);
                        ArrayList<Character> displayed = new ArrayList<>();
                        // 记录每个字母 A-Z 对应分组在列表中的起始位置
                        int order = 'A';
                        // Each group adds t rows, and every letter from order up to the group's
                        // letter gets the group's start, so skipped letters point at the next
                        // group. With 2 flagged entries, groups "A" of 3 and "C" of 2 give A=2,
                        // B=5 and C=5. Groups must arrive in ascending letter order, since a
                        // letter at or below one already filled adds no entry. Names outside A to
                        // Z go under '#' and add no index entry.
                        for (int i = 0; i < count; i++) {
                            String v = p.getName15(i);
                            String[] vs = p.getLetterNames(i);
                            vm = p.getLetterIds(i);
                            int t = p.getValue17(i);
                            char letter = v.charAt(0);
                            tId += t;
                            if ('A' <= letter && letter <= 'Z') {
                                for (; order <= letter; order ++)
                                    letterIndex.putLast(order, tId - t);
                            } else {
                                letter = '#';
                            }
                            if (!displayed.contains(letter)) {
                                displayed.add(letter);
                            }

                            for (int j = 0; j < t; j ++) {
                                int type = 0;
                                if (eId == vm[j]) {
                                    type = 99;
                                }
                                k = ChatTarget.makeHashKey(type, vm[j]);
                                m = getOrCreateMember(k);
                                m.setFlagged(false);
                                m.setLabel(vs[j]);
                                m.setHandle(String.valueOf(letter));
                                selectedMembers.putLast(m.getKey(), m);
                            }
                        }
                        // Letters after the last group point at the end of the list, 7 in the
                        // example above.
                        for (; order <= 'Z'; order++) {
                            letterIndex.putLast(order, tId);
                        }
                        if (listener != null) {
                            listener.onLettersChanged(displayed);
                        }
                        notifyDataChanged("1/");
                        break;
                    case 44:
                        // Only the matching type 1 target accepts these labels. With flag60 set
                        // the old labels are dropped first; otherwise the new ones are added to
                        // them.
                        if (hashType == 1 && hashId == p.getParam1()) {
                            count = p.getCount27();
                            if (p.isFlag60()) {
                                indexLabels.clear();
                            }
                            for (int i = 0; i < count; i++) {
                                indexLabels.putLast(p.getValue57(i), p.getName58(i));
                            }
                            notifyDataChanged("1/");
                        }
                    break;
                }
            }
        });

        activity.registerHandler(9, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
               SearchPM p = SearchPM.fromBundle(msg.getData());
               // Only subcommand 0 replies for the current search text are used. Anything else is
               // dropped, including replies that arrive after clearSearch.
               if (p.getSubCMD() != 0) {
                   return;
               } else if (TextUtils.isEmpty(searchKey) || !searchKey.equals(p.getSearchString())) {
                   return;
               }
               searchMembers.clear();
                MentionText m;
                String id;
                final int tId = p.getSize2();
                // Results reuse the shared cache, so the label set here also changes any main-list
                // row with the same key.
                for (int i = 0; i < tId; i ++) {
                    id = p.getObjHashKey(i);
                    m = getOrCreateMember(id);
                    m.setLabel(p.getObjName(i));
                    searchMembers.putLast(id, m);
                }
               notifyDataChanged("2/");
            }
        });
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage p = ObjectInfoMessage.fromBundle(msg.getData());
                final int len = p.getLevel();
                String id;
                MentionText m;
                // Only keys already in the cache are updated, and only entries whose item width is
                // 0 or 99.
                for (int i = 0; i < len; i++) {
                    id = p.getText(i);
                    m = mentionCache.get(id);
                    if (m == null) {
                        continue;
                    }
                    int w = p.getItemWidth(i);
                    if (w != 0 && w != 99) {
                        continue;
                    }
                    m.setLabel(p.getTitle(i));
                    m.setSubtitle(p.getUrl(i));
                    m.setMemo(p.getIconUrl(i));
                    m.setTitle(p.getImageUrl(i));
                    m.setSelected(true);
                    // With the primary flag set, day entries are created or reused by sub value
                    // and given their labels.
                    if (p.getPrimaryFlag()) {
                        final int tId = p.getCapacity(i);
                        DayViewData s;
                        for (int j = 0; j < tId; j ++) {
                            s = m.getOrCreateDay(p.getSubValue(i, j));
                            s.setTitle(p.getSubLabel(i, j));
                        }
                    }
                    // Each updated key is reported to the main-list listener, and also to the
                    // search listener when it is in the current results.
                    notifyWithText("1/", id);
                    if (searchMembers.containsKey(id)) {
                        notifyWithText("2/", id);
                    }
                }
            }
        });
    }
}
