/*
 * Reads the device's phone contacts, keeps one entry per digits-only number, groups the entries by
 * letter and tracks up to 50 picked contacts for an import screen. loadContacts is the main path:
 * it queries the phone-number table ordered by display name and fills contactsByNumber, then sorts
 * it, builds the section tables, sets the view's empty state and tells the adapter to redraw. The
 * adapter reaches contactsByNumber and sectionIndexes through the getters, so it sees the new data
 * once notified. The selection list is kept apart and is not cleared by a reload.
 */
package com.selnotec.main.objmgr.list;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.addStaff.AddStaffByImportActivity;
import com.selnotec.main.adapter.staff.ContactsStaffAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.KeyComparator;
import com.selnotec.main.misc.PinyinHelper;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.view.addStaff.AddStaffByImportView;
import com.selnotec.main.viewData.ContactEntry;

import java.util.ArrayList;

public class ContactImportState {
    private AddStaffByImportActivity activity;   //关联Activity
    /**
     * Keyed by the number with every non-digit removed; when two contacts share a number, the
     * first one read is kept.
     */
    private HashList<String, ContactEntry> contactsByNumber;  //cache
    /**
     * Maps an index in sectionKeys to a list position; buildSections fills it.
     */
    private HashList<Integer, Integer> sectionIndexes; //sectionName->pos
    //已选联系人
    private ArrayList<ContactEntry> selected;
    /**
     * Distinct contact names in sorted list order, as collected by buildSections.
     */
    private ArrayList<String> sectionKeys;
    private ContactsStaffAdapter adapter;

    public ContactImportState(AddStaffByImportActivity activity) {
        this.activity = activity;
        contactsByNumber = new HashList<>();
        sectionIndexes = new HashList<>();
        selected = new ArrayList<>();
        sectionKeys = new ArrayList<>();
    }

    public void setAdapter(ContactsStaffAdapter adapter) {
        this.adapter = adapter;
    }

    public HashList<String,ContactEntry> getContactsByNumber() {
        return contactsByNumber;
    }

    public HashList<Integer, Integer> getSectionIndexes() {
        return sectionIndexes;
    }

    public void loadContacts() {
        long tm0 = System.currentTimeMillis();
        // Clearing all three tables first lets loadContacts run again as a full reload.
        contactsByNumber.clear();
        sectionIndexes.clear();
        sectionKeys.clear();
        ContentResolver cr = activity.getContentResolver();
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME ,ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor =  cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        // No cursor or no rows: the screen shows its empty state and loading is dismissed, but the
        // adapter is not notified.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            ((AddStaffByImportView)activity.getBaseView()).setEmptyState(true);
            updateView();
            return;
        }
        String phoneNumber , displayName;
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: 1 is DISPLAY_NAME and 2 is NUMBER.
            phoneNumber = cursor.getString(2);
            if(null == phoneNumber)
                continue;
            // For example "138-0000 1234" becomes "13800001234", which is also the key used for
            // the duplicate check below.
            phoneNumber = phoneNumber.replaceAll("[^\\d]", "");   //格式化手机号（去除 - 和空格）
            // Numbers longer than 20 digits after stripping are skipped.
            if(phoneNumber.length() > 20)
                continue;
            if(contactsByNumber.containsKey(phoneNumber))
                continue;
            displayName = cursor.getString(1);
            if(null == displayName)
                displayName = "";

            String pinyin = PinyinHelper.toPinyin(displayName);
            // Only the first initials string is used; for initials "zs" the upper-cased "ZS"
            // yields section "Z".
            String nameKey = PinyinHelper.getInitials(pinyin)[0];
            if(null == nameKey)
                nameKey = "";
            ContactEntry entry = new ContactEntry(pinyin , phoneNumber);
            // Section "#" is kept when the initials are empty or start with anything outside A to
            // Z, such as a digit.
            String key = "#";
            if (!TextUtils.isEmpty(nameKey)) {
                nameKey = nameKey.toUpperCase();
                if (!TextUtils.isEmpty(nameKey)) {
                    char section = nameKey.charAt(0);
                    if (('A' <= section) && ('Z' >= section))
                        key = String.valueOf(section);
                }
            }
            entry.setSectionKey(key);
            contactsByNumber.put(phoneNumber, entry);
        }
        cursor.close();  //关闭光标
        // Sorting must come before buildSections because the section tables store positions in the
        // sorted order.
        sortContacts();  //列表按 姓名分类
        buildSections(); //获取sectionKeys，和缓存sectionIndexes小标
        long tm1 = System.currentTimeMillis();
        ((AddStaffByImportView)activity.getBaseView()).setEmptyState(contactsByNumber.size() > 0 ? false : true);

        refreshList();
    }

    //排序 按GBK编码比较
    private void sortContacts() {
        // The keys are numbers, so each comparison looks up both entries and compares their names
        // instead.
        contactsByNumber.sortByKey(new KeyComparator<String>() {
            @Override
            public int compareKeys(String key1, String key2) {
                return FriendEntry.compareGbk(contactsByNumber.get(key1).getName(),
                        contactsByNumber.get(key2).getName());
            }
        });
    }

    /**
     * Walks the sorted list; each new name is appended to sectionKeys, and sectionIndexes maps
     * that name's index to the current position. With names A, A, B at positions 0 to 2, the
     * result is {0 to 1, 1 to 2}, since a repeated name overwrites its position.
     */
    private void buildSections() {
        String name;    //联系人名
        int idx;
        for(int i = 0; i < contactsByNumber.size(); i++) {
            name = contactsByNumber.getAt(i).getName();
            if(!sectionKeys.contains(name))
                sectionKeys.add(name);
            idx = sectionKeys.indexOf(name);
            sectionIndexes.put(idx,i);
        }
    }

    /**
     * Both the redraw and the loading dismissal are skipped while no adapter has been set.
     */
    private void refreshList() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            updateView();
        }
    }

    private void updateView() {
        ((AddStaffByImportView)activity.getBaseView()).dismissLoading();
    }

    //添加选中联系人
    public boolean addSelected(ContactEntry entry) {
        // At 49 picks the entry is added and the count becomes 50; the next call shows the limit
        // message and returns false.
        if (getSelectedCount() < 50) {  //最多只能邀请 50个联系人
            this.selected.add(entry);
            return true;
        } else {
            activity.showMessage(activity.getString(R.string.max_contacts_select));
            return false;
        }
    }

    public void removeSelected(ContactEntry entry) {
        // ArrayList.remove drops only the first element equal to the entry.
        this.selected.remove(entry);
    }

    public int getSelectedCount() {
        return this.selected.size();
    }

    /**
     * Returns the list itself, so changes by the caller change this state.
     */
    public ArrayList<ContactEntry> getSelected() {
        return this.selected;
    }
}
