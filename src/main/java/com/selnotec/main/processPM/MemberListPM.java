/*
 * Packs lists of entries into the inherited m_bundle as numbered slots, so a list can travel as a
 * Bundle and be read back by index. create fixes the command number. fromContact builds a
 * one-entry message, and buildPages splits a TaskInfo list into messages of at most 1000 entries
 * each. buildLetterIndex groups account ids into 37 sections by first letter. Per-entry keys take
 * the form "slot/index", for example "2/5" for the name of entry 5, while page-level values use
 * bare keys such as "0" for the count and "100" to "110" for title, paging and flags. Missing keys
 * read back as 0, false or null, except in getTimestamp, which gives -1.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.PinyinHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.SortedEntryList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.LinkedList;
import java.util.List;

public class MemberListPM extends TypedProcessMessage {
    /**
     * The constructors are private, so messages come only from the static factories below.
     */
    private MemberListPM(int nCMD) {
        super(nCMD);
    }

    private MemberListPM(Bundle bundle) {
        super(bundle);
    }

    public static MemberListPM create(int subCMD) {
        // The command number 39 is the same for every sub-command. fromContact uses sub-command 0,
        // and buildPages uses sub-command 1.
        MemberListPM pm = new MemberListPM(39);
        pm.setSubCMD(subCMD);
        return pm;
    }

    public static MemberListPM fromBundle(Bundle bundle) {
        return new MemberListPM(bundle);
    }

    public static MemberListPM fromContact(TaskInfo contact) {
        MemberListPM p = create(0);
        // The count is set by hand because fillMember writes slots but never touches the count.
        p.setCount(1);
        fillMember(0, contact, p);
        return p;
    }

    public static List<MemberListPM> buildPages(String title, String sortKey, int total,
                                                int pageSize, UniqueList<TaskInfo> contacts, long timestamp) {
        List<MemberListPM> vp = new LinkedList<>();
        // When pageSize is nonzero or there are no contacts, the result is a single header-only
        // page: count 0, pageNo 0, pageCount 1. isFirstPage and isLastPage are then both true, and
        // no entry slots are written, even if contacts is non-empty.
        if (pageSize != 0 || contacts == null || contacts.size() == 0) {
            MemberListPM p = create(1);
            p.setTitle(title);
            p.setSortKey(sortKey);
            p.setTimestamp(timestamp);
            p.setPageSize(pageSize);
            p.setCount(0);
            p.setPageCount(1);    // 总页数固定为1
            p.setPageNo(0);
            p.setTotal(total);
            vp.add(p);
            return vp;
        }

        // Hands the list a comparator that defers to TaskInfo.compareWith, before any entry is
        // read by index below.
        contacts.setSorter(new ObjectComparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo e1, TaskInfo e2) {
                return e1.compareWith(e2);
            }
        });
        // 分拆成一页一页1000项的
        MemberListPM p = create(1);
        int nIndexInPage, nPageNo = 0;
        for (int i = 0; i < contacts.size(); i++) {
            // 添加一项内容
            nIndexInPage = i % 1000;
            fillMember(nIndexInPage, contacts.get(i), p);
            // A page is closed when its slot 999 is filled or when the last contact is written.
            // With 2500 contacts this gives pages 0, 1 and 2 with counts 1000, 1000 and 500. Every
            // page carries pageSize, which is always 0 in this branch.
            if (nIndexInPage == 999 || i == contacts.size() - 1) {
                p.setTitle(title);
                p.setSortKey(sortKey);
                p.setTimestamp(timestamp);
                p.setPageSize(pageSize);
                p.setCount(nIndexInPage+1);
                p.setPageNo(nPageNo);
                p.setTotal(total);
                vp.add(p);
                nPageNo++;
                // Each page gets its own message, so its slot keys start again from "n/0".
                p = create(1);
            }
        }
        // 设置总页数
        for(MemberListPM tmp : vp) {
            tmp.setPageCount(nPageNo);
        }
        return vp;
    }

    /**
     * Writes one entry into the slots at index on p and leaves the count alone, so callers must
     * set it themselves. Each slot carries the field that FileItem.fillFromResponse reads from it.
     */
    public static void fillMember(int index, TaskInfo c, MemberListPM p) {
        // The slot a value lands in follows this mapping, not the TaskInfo name. For example,
        // getRetryCount is read back through getFlagAt, getPhase through getKindAt and getKind
        // through getRankAt. A reader must use the getter for the slot, not the one for the
        // TaskInfo field.
        p.setItemAt(index, c.getTaskId());
        p.setNameAt(index, c.getFileName());
        p.setEnabledAt(index, c.isCancelable());
        p.setUrlAt(index, c.getLocalPath());
        p.setFlagAt(index, c.getRetryCount());
        p.setKindAt(index, c.getPhase());
        p.setRankAt(index, c.getKind());
        p.setDateAt(index, c.getStartOffset());
        p.setVisibleAt(index, c.isFinished());
        p.setOrderAt(index, c.getErrorCode());
        p.setLabelAt(index, c.getSpeedText());
        p.setCountAt(index, c.getSubPhase());
        p.setTokenAt(index, c.getFileSize());
        p.setLevelAt(index, c.getErrorCount());
        p.setTypeAt(index, c.getAttempts());
        p.setStateAt(index, c.getPercent());
        p.setCheckedAt(index, c.isPaused());
        p.setDetailAt(index, c.getLabel());
    }

    public void setItems(String[] items) {
        // A null array stores a count of 0 and writes no slots.
        if (items == null) {
            setCount(0);
            return;
        }
        // Slots left over from an earlier, longer list stay in the Bundle. getItems ignores them
        // because it reads only up to the count.
        setCount(items.length);
        for (int i = 0; i < items.length; i++) {
            setItemAt(i, items[i]);
        }
    }

    public String[] getItems() {
        // Slots below the count that were never written come back as null entries.
        int nCount = getCount();
        String[] items = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            items[i] = getItemAt(i);
        }
        return items;
    }

    public void setCount(int count) {
        // The bare key "0" cannot collide with per-entry keys, because those always contain a
        // slash.
        m_bundle.putInt("0", count);
    }

    public int getCount() {
        return m_bundle.getInt("0");
    }

    public void setTitle(String title) {
        m_bundle.putString("100", title);
    }

    public String getTitle() {
        return m_bundle.getString("100");
    }

    public void setPageSize(int pageSize) {
        m_bundle.putInt("101", pageSize);
    }

    public int getPageSize() {
        return m_bundle.getInt("101");
    }

    public void setItemAt(int position, String item) {
        m_bundle.putString("1/" + position, item);
    }

    public String getItemAt(int index) {
        return m_bundle.getString("1/" + index);
    }

    public void setStampAt(int position, long stamp) {
        // fillMember does not fill this slot, so it holds data only if a caller sets it directly.
        m_bundle.putLong("23/" + position, stamp);
    }

    public long getStampAt(int index) {
        return m_bundle.getLong("23/" + index);
    }

    public void setNameAt(int position, String name) {
        m_bundle.putString("2/" + position, name);
    }

    public String getNameAt(int index) {
        return m_bundle.getString("2/" + index);
    }

    private void setTokenAt(int position, long token) {
        // This setter and the other private slot setters are written only through fillMember.
        m_bundle.putLong("3/" + position, token);
    }

    public long getTokenAt(int index) {
        return m_bundle.getLong("3/" + index);
    }

    private void setRankAt(int position, int rank) {
        m_bundle.putInt("4/" + position, rank);
    }

    public int getRankAt(int index) {
        return m_bundle.getInt("4/" + index);
    }

    private void setFlagAt(int position, int flag) {
        m_bundle.putInt("5/" + position, flag);
    }

    public int getFlagAt(int index) {
        return m_bundle.getInt("5/" + index);
    }

    private void setDetailAt(int position, String detail) {
        m_bundle.putString("22/" + position, detail);
    }

    public String getDetailAt(int index) {
        return m_bundle.getString("22/" + index);
    }

    private void setKindAt(int position, int kind) {
        m_bundle.putInt("6/" + position, kind);
    }

    public int getKindAt(int index) {
        return m_bundle.getInt("6/" + index);
    }

    private void setDateAt(int position, long date) {
        m_bundle.putLong("7/" + position, date);
    }

    public long getDateAt(int index) {
        return m_bundle.getLong("7/" + index);
    }

    public void setUrlAt(int position, String url) {
        m_bundle.putString("8/" + position, url);
    }

    public String getUrlAt(int index) {
        return m_bundle.getString("8/" + index);
    }

    private void setLabelAt(int position, String label) {
        m_bundle.putString("13/" + position, label);
    }

    public String getLabelAt(int index) {
        return m_bundle.getString("13/" + index);
    }

    private void setCountAt(int position, int count) {
        m_bundle.putInt("14/" + position, count);
    }

    public int getCountAt(int index) {
        return m_bundle.getInt("14/" + index);
    }

    private void setEnabledAt(int position, boolean enabled) {
        // Reads of this slot return false for an entry that was never filled.
        m_bundle.putBoolean("15/" + position, enabled);
    }

    public boolean isEnabledAt(int index) {
        return m_bundle.getBoolean("15/" + index);
    }

    private void setCheckedAt(int position, boolean checked) {
        m_bundle.putBoolean("21/" + position, checked);
    }

    public boolean isCheckedAt(int index) {
        return m_bundle.getBoolean("21/" + index);
    }

    private void setLevelAt(int position, int level) {
        m_bundle.putInt("16/" + position, level);
    }

    public int getLevelAt(int index) {
        return m_bundle.getInt("16/" + index);
    }

    private void setStateAt(int position, int state) {
        m_bundle.putInt("18/" + position, state);
    }

    public int getStateAt(int index) {
        return m_bundle.getInt("18/" + index);
    }

    private void setTypeAt(int position, int type) {
        m_bundle.putInt("17/" + position, type);
    }

    public int getTypeAt(int index) {
        return m_bundle.getInt("17/" + index);
    }

    public void setAuthorAt(int position, String author) {
        m_bundle.putString("9/" + position, author);
    }

    public String getAuthorAt(int index) {
        return m_bundle.getString("9/" + index);
    }

    public void setVisibleAt(int position, boolean visible) {
        m_bundle.putBoolean("10/" + position, visible);
    }

    public boolean isVisibleAt(int index) {
        return m_bundle.getBoolean("10/" + index);
    }

    public void setOwnerAt(int position, String owner) {
        m_bundle.putString("11/" + position, owner);
    }

    public String getOwnerAt(int index) {
        return m_bundle.getString("11/" + index);
    }

    private void setOrderAt(int position, int order) {
        m_bundle.putInt("12/" + position, order);
    }

    public int getOrderAt(int index) {
        return m_bundle.getInt("12/" + index);
    }

    public void setSuccess(boolean success) {
        m_bundle.putBoolean("102", success);
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("102");
    }

    private void setPageCount(int count) {
        // Kept private because buildPages alone decides the page count, after it has split the
        // list.
        m_bundle.putInt("103", count);
    }

    public int getPageCount() {
        return m_bundle.getInt("103");
    }

    private void setPageNo(int pageNo) {
        m_bundle.putInt("104", pageNo);
    }

    public int getPageNo() {
        return m_bundle.getInt("104");
    }

    public boolean isFirstPage() {
        return getPageNo() == 0;
    }

    public boolean isLastPage() {
        // pageNo is zero-based. For example, page 2 of a 3-page result gives 2 + 1 == 3, so it is
        // the last page. The header-only page gives 0 + 1 == 1.
        return getPageNo() + 1 == getPageCount();
    }

    public void setSortKey(String pageSortKey) {
        m_bundle.putString("105", pageSortKey);
    }

    public String getSortKey() {
        return m_bundle.getString("105");
    }

    private void setTotal(int total) {
        m_bundle.putInt("106", total);
    }

    public int getTotal() {
        return m_bundle.getInt("106");
    }

    public void setExpanded(boolean expanded) {
        m_bundle.putBoolean("107", expanded);
    }

    public boolean isExpanded() {
        return m_bundle.getBoolean("107");
    }

    public void setDisplayName(String name) {
        // This is a single value despite the slash. Indexed keys always have digits after the
        // slash, so "19/" stays separate from them.
        m_bundle.putString("19/", name);
    }

    public String getDisplayName() {
        return m_bundle.getString("19/");
    }

    public void setEditable(boolean editable) {
        m_bundle.putBoolean("20/", editable);
    }

    public boolean isEditable() {
        return m_bundle.getBoolean("20/");
    }

    public void setTag(String tag) {
        m_bundle.putString("108", tag);
    }

    public String getTag() {
        return m_bundle.getString("108");
    }

    public void setHidden(boolean hidden) {
        m_bundle.putBoolean("109", hidden);
    }

    public Boolean getHidden() {
        // getBoolean returns false for a missing key, so the boxed result is never null.
        return m_bundle.getBoolean("109");
    }

    private void setTimestamp(long stamp) {
        m_bundle.putLong("110", stamp);
    }

    public long getTimestamp() {
        // The -1 default lets an unset timestamp be told apart from a stored 0. buildPages sets it
        // on every page it produces.
        return m_bundle.getLong("110", -1);
    }

    public void setSizeAt(int position, int size) {
        m_bundle.putInt("24/" + position, size);
    }

    public int getSizeAt(int index) {
        return m_bundle.getInt("24/" + index);
    }


    public void setHeaderText(String name) {
        m_bundle.putString("25", name);
    }

    public String getHeaderText() {
        return m_bundle.getString("25");
    }

    public void setMemberNum(int memberNum) {
        m_bundle.putInt("m_member_num/", memberNum);
    }

    public int getMemberNum() {
        return m_bundle.getInt("m_member_num/");
    }

    public void setMemberKeyAt(int position, int key) {
        m_bundle.putInt("m_member_key/" + position, key);
    }

    public int getMemberKeyAt(int index) {
        return m_bundle.getInt("m_member_key/" + index);
    }

    public void setCompanyKey(int key) {
        m_bundle.putInt("m_company_key/", key);
    }

    public int getCompanyKey() {
        return m_bundle.getInt("m_company_key/");
    }

    public void setMemberPermission(String permission, String creator) {
        // Both parts are joined with '#'. For example, permission "p" and creator "c" are stored
        // as "p#c". A null part is stored as the text "null" by string concatenation.
        m_bundle.putString("m_member_permission_key/", permission + "#" + creator);
    }

    public void setCurrentMemberKey(int key) {
        m_bundle.putInt("m_current_member_key/", key);
    }

    public String getMemberPermission() {
        // Returns the joined "permission#creator" string, which callers must split themselves.
        return m_bundle.getString("m_member_permission_key/");
    }

    public int getCurrentMemberKey() {
        return m_bundle.getInt("m_current_member_key/");
    }

    /**
     * section 0: # and non-alpha name
     * section 1-10: 0-9
     * section 11-36: A-Z
     */
    public void buildLetterIndex(CoService service, int sortBy,
                                 UniqueList<Integer> friends, boolean includeSelf) {
        // Bucket i gets the one-character title idx[i] and priority i, so list position and
        // section index stay equal for all 37 buckets.
        String idx = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        UniqueList<SortedEntryList> vl = new UniqueList<>();
        for (int i = 0; i < idx.length(); i++) {
            vl.add(new SortedEntryList(idx.substring(i, i + 1), i));
        }

        int size = friends.size();
        // msgKey is compared with each uid to recognise the logged-in user.
        int myUid = service.getSessionState().msgKey;
        int uid;
        ObjectManager objectManager = service.getObjectManager();
        for (int i = 0; i < size; i++) {
            uid = friends.get(i);
            // The user's own uid is skipped entirely unless includeSelf is true.
            if (uid == myUid) {
                if (includeSelf) {
                    // 加入自己到列表中
                    String nick = objectManager.loadLoginUser(uid).getName();
                    addToLetterBucket(uid, nick, vl);
                }
            } else {
                // 加入到列表中
                FriendEntry firend = objectManager.getAccount(uid);
                String nick = null;
                // For sortBy -1 and 2 the plain name is used. Any other value tries getThumbName, then
                // the display name for that type, then the plain name, moving on whenever a value
                // is null or empty.
                switch (sortBy) {
                    case -1:
                    case 2:
                        nick = firend.getName();
                        break;
                    default:
                        nick = firend.getThumbName();
                        if (TextUtils.isEmpty(nick)) {
                            nick = firend.getItemName(sortBy);
                            if (TextUtils.isEmpty(nick)) {
                                nick = firend.getName();
                            }
                        }

                }
                addToLetterBucket(uid, nick, vl);

            }
        }
        // 处理每个index对应用表
        storeLetterBuckets(vl);
    }

    private void addToLetterBucket(int uid, String name, UniqueList<SortedEntryList> vl) {
        // Null or empty names are dropped and never counted, so the stored member count can be
        // smaller than friends.size().
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // For example, first letter 'C' goes to bucket 13 ('C'-'A'+11), '7' goes to bucket 8, and
        // any other character goes to bucket 0.
        char ch = PinyinHelper.getFirstLetter(name);
        SortedEntryList sl;
        if ('A' <= ch && ch <= 'Z') {
            // sectionIndex of Alphabet is from 11 to 36
            sl = vl.get(ch - 'A' + 11);
        } else if ('0' <= ch && ch <= '9') {
            // sectionIndex of digit is from 1 to 10
            sl = vl.get(ch - '0' + 1);
        } else {
            // other char used sectionIndex 0
            sl = vl.get(0);
        }
        sl.addEntry(uid, name);
    }

    private void storeLetterBuckets(UniqueList<SortedEntryList> vl) {
        int memberCount = 0;
        int sectionCount = 0;
        // All 37 buckets are sorted, but empty ones are skipped, so stored section positions are
        // packed together. For example, if only 'B' and 'K' have names, they are stored at
        // positions 0 and 1.
        for (int i = 0; i <= 36; i++) {
            SortedEntryList entry = vl.get(i);
            entry.sortEntries();
            int size = entry.entryCount();
            if (size > 0) {
                setSectionSizeAt(sectionCount, size);
                setSectionNameAt(sectionCount, entry.getTitle());
                // The section id keeps the original bucket index, for example 12 for 'B' and 21
                // for 'K', even though the position is packed.
                setSectionIdAt(sectionCount, entry.getPriority());
                setSectionDataAt(sectionCount, entry.getEntries());
                sectionCount++;
                memberCount += size;
            }
        }

        // These totals are written after the loop, once every non-empty bucket has been counted.
        setSectionCount(sectionCount);
        setMemberCount(memberCount);
        AppLogger.logDebug("companyContact~",
                "CoGroupInfoPM(putMemberToLetterPM) : " + memberCount);
    }

    private void setSectionSizeAt(int position, int value) {
        m_bundle.putInt("member_one_sp_size/" + position, value);
    }

    private void setSectionNameAt(int position, String value) {
        m_bundle.putString("member_sp_name/" + position, value);
    }

    private void setSectionIdAt(int position, int value) {
        m_bundle.putInt("member_sp_id/" + position, value);
    }

    private void setSectionDataAt(int position, HashList<Integer, String> value) {
        // The HashList is split into two parallel arrays in the same order, so uids[j] belongs to
        // names[j].
        int size = value.size();
        String[] names = new String[size];
        int[] uids = new int[size];

        for (int i = 0; i < size; i++) {
            uids[i] = value.keyAt(i).intValue();
            names[i] = value.getAt(i);
        }
        m_bundle.putIntArray("member_sp_data_uids/" + position, uids);
        m_bundle.putStringArray("member_sp_data_names/" + position, names);
    }

    private void setSectionCount(int value) {
        m_bundle.putInt("member_sp_size/", value);
    }

    private void setMemberCount(int value) {
        m_bundle.putInt("member_size/", value);
    }

    public int getSectionCount() {
        // Readers loop over positions 0 to getSectionCount()-1, because only non-empty sections
        // were stored.
        return m_bundle.getInt("member_sp_size/");
    }

    public int getSectionSizeAt(int position) {
        return m_bundle.getInt("member_one_sp_size/" + position);
    }

    public String[] getSectionNamesAt(int position) {
        // Pair this array element by element with getSectionUidsAt at the same position.
        return m_bundle.getStringArray("member_sp_data_names/" + position);
    }

    public int[] getSectionUidsAt(int position) {
        return m_bundle.getIntArray("member_sp_data_uids/" + position);
    }

    public String getSectionNameAt(int position) {
        return m_bundle.getString("member_sp_name/" + position);
    }
}
