/*
 * Backs a ListView of staff entries from a HashList, showing a section header on the first row of
 * each initial. getView reuses or inflates a row, shows the catalog header when the position is
 * the first one for its section, and binds the entry. bind loads the avatar, sets the name and,
 * unless readOnly is set, marks the entry dirty and queues a detail request. scheduleRefresh posts
 * a uid to a main-looper Handler, which finds that entry's index and rebinds just that visible row
 * through the ListView given by setListView. release drops all references and discards pending
 * refresh messages.
 */
package com.selnotec.main.adapter.enterprise;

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
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DetailViewData;

public class ContactsAdapter extends BaseAdapter {

    private BaseActivity activity;
    private HashList<Integer, DetailViewData> staff;
    /**
     * Maps a section's character code to its first position; getPositionForSection checks it
     * before any scan.
     */
    private HashList<Integer, Integer> sections;

    private LayoutInflater inflater;
    private Handler handler;

    private ListView listView = null;

    private boolean readOnly;

    public ContactsAdapter(BaseActivity activity, HashList<Integer, DetailViewData> staff, HashList<Integer, Integer> sections) {

        readOnly = false;

        this.activity = activity;
        this.staff = staff;
        this.sections = sections;

        this.inflater = this.activity.getLayoutInflater();

        // Bound to the main looper, so refreshItem touches views on the UI thread even when
        // scheduleRefresh is called from another thread.
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                Integer uid = (Integer)msg.obj;
                if (uid == null) {
                    return;
                }

                // An index outside 0 to size-1, such as a negative one, is ignored.
                int pos = ContactsAdapter.this.staff.valueIndex(uid);
                if (pos < 0 || pos >= ContactsAdapter.this.staff.size())
                    return;

                ContactsAdapter.this.refreshItem(pos);

            }
        };
    }

    /**
     * Once handler is null, scheduleRefresh does nothing.
     */
    public void release() {
        staff = null;
        sections = null;

        activity = null;
        inflater = null;
        listView = null;
        readOnly = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Returns null for an out-of-range position or once staff has been released.
     */
    private DetailViewData getStaff(int position) {
        if (staff == null || position < 0 || position >= staff.size())
            return null;

        return staff.getAt(position);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return staff.size();
    }

    @Override
    public Object getItem(int position) {
        return getStaff(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ContactViewHolder {

        TextView nameText;
        TextView catalogText;
        RelativeLayout memberLine;
        ImageView avatar;
        TextView departText;
        TextView jobText;

        /**
         * Holds the key of the entry bound last.
         */
        String personId = "";

        ContactViewHolder(View view) {
            nameText = (TextView)view.findViewById(R.id.tv_name);
            catalogText = (TextView)view.findViewById(R.id.tv_catalog);
            memberLine = (RelativeLayout)view.findViewById(R.id.company_member_line1);
            avatar = (ImageView)view.findViewById(R.id.iv_head);
            departText = (TextView)view.findViewById(R.id.tv_depart);
            jobText = (TextView)view.findViewById(R.id.tv_job);
        }

        void bind(DetailViewData viewData) {

            personId = viewData.getKey();

            viewData.loadImage(activity, avatar);

            nameText.setText(viewData.getDisplayNameOrDefault());

            // In read-only mode a row shows only its avatar and name and queues no request.
            if (readOnly)
                return;

            // The entry is marked before the request is queued, and later binds, including those
            // from refreshItem, pass through this isDirty check.
            if (!viewData.isSelected() && !viewData.isDirty()) {
                // retrieve detail info asynchronously
                viewData.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, viewData.getKey(), true));
            }
        }
    }


    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailViewData viewData = staff.getAt(position);

        ContactViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_staff_mgr, null);
            viewHolder = new ContactViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        // For nicknames "Ann", "Amy", "Bob" with no sections entries, Amy at position 1 has
        // section 'A', the scan finds 0, and no header shows. Bob at 2 finds 2 and gets a header.
        // A lowercase initial lies outside 65 to 90, so unless sections holds it the lookup gives
        // -1 and no header shows.
        int section = getSectionChar(position);
        int firstExpPosition = getPositionForSection(section);

        if(position == firstExpPosition){
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.memberLine.setVisibility(View.VISIBLE);
            // The header text is set from the whole nickname of the section's first row.
            viewHolder.catalogText.setText(viewData.getNickname());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
            viewHolder.memberLine.setVisibility(View.GONE);
        }

        // Holder UI update
        viewHolder.bind(staff.getAt(position));

        return convertView;
    }

    /**
     * Turns the adapter position into a child index. With first visible position 12, position 15
     * maps to child 3. A position off screen gives no child and is skipped.
     */
    private void refreshItem(int position) {

        if (listView == null)
            return;

        // index of listView start from 0
        int firstPosition = listView.getFirstVisiblePosition();
        int pos = position - firstPosition;

        View v = listView.getChildAt(pos);
        if (v == null)
            return;

        DetailViewData viewData = staff.getAt(position);
        ContactViewHolder holder = (ContactViewHolder)v.getTag();
        if (viewData == null || holder == null)
            return;

        holder.bind(viewData);
    }

    public void scheduleRefresh(int uid) {
        if (handler != null) {
            // The uid is boxed into msg.obj, where handleMessage casts it back to Integer.
            Message msg = Message.obtain(null, 0, 0, 0, uid);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns '#' when no entry exists at the position.
     */
    public int getSectionChar(int position) {
        DetailViewData viewData = getStaff(position);
        if (viewData == null)
            return '#';

        return viewData.getNickname().charAt(0);
    }

    /**
     * Tries the sections map first, then maps '#' to 0, then scans for codes 'A' to 'Z', and
     * otherwise returns -1.
     */
    public int getPositionForSection(int section) {

        if (sections != null) {
            if (sections.containsKey(section))
                return sections.get(section);
        }

        if ('#' == section)
            return 0;

        if (65 <= section && section <= 90) {
            AppLogger.logVerbose("CompanyContactsAdapter, cycle to search:" + ((char) section));

            int max = getCount();
            for (int i = 0; i < max; ++i) {
                // The scan upper-cases each nickname's first character and returns the first match
                // in list order.
                char c = staff.getAt(i).getNickname().toUpperCase().charAt(0);
                if ((int) c == section) {
                    AppLogger.logVerbose("CompanyContactsAdapter, getPositionForSection, index:" + i);
                    return i;
                }
            }
        }

        // can not do anything now!
        return -1;
    }

}
