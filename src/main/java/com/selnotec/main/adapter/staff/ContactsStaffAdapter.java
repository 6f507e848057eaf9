/*
 * Backs a contacts list grouped by catalog, with one row per ContactEntry showing name, phone and
 * a selected or unselected check image. A section number is the character code of the first
 * character of an entry's catalog. getView shows the catalog header only on the first row of each
 * section, which it finds through getPositionForSection. Section start positions come from the
 * supplied sectionPositions map when it holds the key, otherwise from fixed rules and a linear
 * scan over the contacts.
 */
package com.selnotec.main.adapter.staff;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.ContactEntry;

public class ContactsStaffAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Maps a section character code to the list position where that section begins; may be null.
     */
    private HashList<Integer, Integer> sectionPositions;
    private HashList<String, ContactEntry> contacts = null;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private Handler handler;
    private ListView listView;

    public ContactsStaffAdapter(BaseActivity activity, HashList<Integer, Integer> sectionPositions, HashList<String, ContactEntry> contacts) {
        this.activity = activity;
        this.sectionPositions = sectionPositions;
        this.contacts = contacts;
        this.inflater = activity.getLayoutInflater();
        handler =  new Handler(activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                int position = msg.what;
                refreshItem(position);
            }

        };
    }

    @Override
    public Object[] getSections() {
        // Returns no section objects; callers work directly with the character codes from the two
        // methods below.
        return new Object[0];
    }

    /**
     * 通过位置得到字符分类
     * 
     * @param position
     * @return
     */
    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions give 35, the '#' section, and an entry with no catalog gives 0.
        // For catalog "B" the result is 66.
        ContactEntry contact = getContact(position);
        return contact == null ? 35 : (contact.getCatalog() != null ? contact.getCatalog().charAt(0) : 0);
    }

    /**
     * 通过分组类别得到在列表中的位置
     * 
     * @param sectionIndex
     * @return
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // A stored entry takes priority over the fallback rules below, even for 35 or a letter.
        if (sectionPositions != null && sectionPositions.containsKey(sectionIndex)) {
            return sectionPositions.get(sectionIndex);
        }

        if (35 == sectionIndex) {
            // 表示#
            return 0;
        } else if (65 <= sectionIndex && sectionIndex <= 90) {
            // A ~ Z
            for (int i = 0; i < this.getCount(); i++) {
                if (contacts.getAt(i).getCatalog().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }

        // Returned for any other code, such as 0, and for letters that no entry starts with.
        return -1;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ContactEntry contact = contacts.getAt(position);

        ContactsViewHolder holder;
        if (convertView != null) {
            holder = (ContactsViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.phone_contacts_staff_item, null);
            holder = new ContactsViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The header shows only on the row where its section begins. With catalogs "A", "A", "B"
        // and no stored positions, row 1 maps to section 65, which starts at 0, so its header is
        // hidden. Row 2 maps to 66, which starts at 2, so it shows "B".
        int selectAtPos = getPositionForSection(getSectionForPosition(position));
        if (position == selectAtPos) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.lineLayout.setVisibility(View.VISIBLE);
            holder.catalogView.setText(contact.getCatalog());
        } else {
            holder.catalogView.setVisibility(View.GONE);
            holder.lineLayout.setVisibility(View.GONE);
        }

        holder.bind(contact);

        return convertView;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position.
     */
    private ContactEntry getContact(int position) {
        if (contacts == null || (position < 0 || position >= contacts.size())) {
            return null;
        }
        return contacts.getAt(position);

    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private void refreshItem(int position) {
        try{
            ContactEntry data = (ContactEntry) listView.getItemAtPosition(position);
            ContactsViewHolder holder = (ContactsViewHolder) listView.getChildAt(position).getTag();
            if(data != null && holder != null){
                holder.bind(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    class ContactsViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView catalogView;
        RelativeLayout lineLayout;
        ImageView checkView;

        ContactsViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.contact_member_name);
            phoneView = (TextView) v.findViewById(R.id.contact_member_phone);
            catalogView = (TextView) v.findViewById(R.id.catalog);
            lineLayout = (RelativeLayout) v.findViewById(R.id.contact_member_line1);
            checkView = (ImageView) v.findViewById(R.id.contact_member_check);
        }

        void bind(ContactEntry contact) {
            String name = contact.getName();
            String phone = contact.getPhone();
            // A null name or phone becomes empty text, so a recycled row does not keep the
            // previous contact's values.
            nameView.setText(name == null ? "" : name);
            phoneView.setText(phone == null ? "" : phone);
            checkView.setImageResource(contact.isSelected() ? R.drawable.photo_item_selected
                    : R.drawable.photo_item_unselected);
        }
    }

}
