/*
 * Lists a ContactManager's contacts in a RecyclerView, grouped under letter headings, with a
 * clickable action area on each row. The store's contact list supplies the count and the rows. A
 * row shows its heading only when its position is the first position for its first letter, which
 * comes from the store's letter map or from a scan of the contact map. Clicks on the action icon
 * or text go to the OnContactClickListener with the position and the row's index. scrollToLetter
 * posts a value to a main-looper handler, which finds that value's index in the contact map and
 * redraws the matching on-screen row. setScrolling and refreshData hold back full refreshes while
 * the list is scrolling.
 */
package com.selnotec.main.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ContactManager;
import com.selnotec.main.viewData.TextItem;

public class CompanyContactsAdapter extends RecyclerView.Adapter {

    private ContactManager contactManager;
    private BaseActivity activity;
    private LayoutInflater layoutInflater;
    private Handler mainHandler;
    private RecyclerView recyclerView;
    private OnContactClickListener itemClickListener;
    private boolean selectable;

    private DataChangeListener clickListener;

    /**
     * Read by refreshData; while true, data-change notifications are skipped.
     */
    private boolean scrolling = false;

    public CompanyContactsAdapter(BaseActivity activity, ContactManager contactManager) {

        this.activity = activity;
        this.contactManager = contactManager;
        layoutInflater = activity.getLayoutInflater();
        // Rebinds the visible row of the contact whose key arrives in the message.
        this.mainHandler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // scrollToLetter passes an int, which Message.obtain boxes as an Integer.
                Integer serial = (Integer) msg.obj;
                if (serial == null) {
                    return;
                }

                HashList<Integer, TextItem> contactMap = CompanyContactsAdapter.this.contactManager.getContactMap();
                if (contactMap == null) {
                    return;
                }

                // An index outside 0..size-1 means the value is not in the map, so nothing is
                // redrawn.
                int index = contactMap.valueIndex(serial);
                if ((index < 0) || (index >= contactMap.size())) {
                    return;
                }

                scrollToPosition(index);
            }
        };
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Positions index the store's contact list, which is also what getItemCount counts.
     */
    private TextItem getContact(int position) {
        return contactManager.getStore().getContacts().getAt(position);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Only a LinearLayoutManager, or a subclass of it, can report its first visible item; any
     * other manager is treated as showing from position 0.
     */
    private int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        return (0);
    }

    private void scrollToPosition(int position) {

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        // Child index equals the adapter position minus the first visible position; for example,
        // position 25 with item 20 at the top is child 5.
        int visiblePosition = position - getFirstVisiblePosition(recyclerView.getLayoutManager());
        final View itemView = recyclerView.getChildAt(visiblePosition);
        if (itemView == null) {
            return;
        }

        final TextItem row = getContact(position);
        // The holder is read from the view tag; when there is none, or no row, nothing is redrawn.
        ContactViewHolder holder = (ContactViewHolder) itemView.getTag();

        if ((row == null) || (holder == null)) {
            return;
        }

        holder.bindName(row);
    }

    public void scrollToLetter(int sectionChar) {
        Message msg = Message.obtain(null, 0, 0, 0, sectionChar);
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the first character of the row's text, or '#' when there is no row at this position.
     */
    public int getSectionChar(int position) {
        TextItem row = getContact(position);
        if (row == null) {
            return ('#');
        } else {
            return row.getText().charAt(0);
        }
    }

    /**
     * Tries the store's cached letter positions first, then maps '#' to 0, then scans the contact
     * map for the first text whose upper-cased first character matches; any other value gives -1.
     * For 'C' with no cached entry and rows "alice", "bob", "carl", the scan returns 2.
     */
    public int getPositionForSection(int section) {
        HashList<Integer, Integer> indexMap = contactManager.getStore().getLetterPositions();
        if ((indexMap != null) && indexMap.containsKey(section)) {
            return (indexMap.get(section));
        } else if ('#' == section) {
            return (0);
        } else if (('A' <= section) && (section <= 'Z')) {
            AppLogger.logVerbose("CompanyContactsAdapter, cycle to search:" + (char) (section));
            HashList<Integer, TextItem> rows = contactManager.getContactMap();
            if (rows == null) {
                return -1;
            }
            final int count = rows.size();
            for (int i = 0; i < count; i++) {
                if (rows.getAt(i).getText().toUpperCase().charAt(0) == section) {
                    AppLogger.logVerbose("CompanyContactsAdapter, getPositionForSection, index:" + i);
                    return (i);
                }
            }
            return -1;
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        HashList<Integer, TextItem> contactMap = contactManager.getStore().getContacts();
        return (contactMap == null ? 0 : contactMap.size());
    }

    @Override
    public int getItemCount() {
        HashList<Integer, TextItem> contactMap = contactManager.getStore().getContacts();
        return (contactMap == null ? 0 : contactMap.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is created by createContactHolder, so the cast always holds here.
        bindViewHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder viewHolder = createContactHolder(parent, viewType);

        return viewHolder;
    }

    public ContactViewHolder createContactHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(layoutInflater.inflate(R.layout.item_net_disk_permission, parent, false));
    }

    public void bindViewHolder(ContactViewHolder holder, int position) {
        holder.bindContact(getContact(position), position);
    }

    /** While the list scrolls, data changes wait; refreshData shows them once it has stopped. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void refreshData() {
        if (!scrolling) {
            notifyDataSetChanged();
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        clickListener = listener;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView catalogView;
        private ImageView headView;
        private ImageView downIconView;
        private TextView downTextView;

        ContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            catalogView = itemView.findViewById(R.id.tv_catalog);
            headView = itemView.findViewById(R.id.iv_head);
            downIconView = itemView.findViewById(R.id.icon_down);
            downTextView = itemView.findViewById(R.id.tv_down);
        }

        void bindContact(final TextItem row, final int position) {
            // Shows the heading only on the first row of a letter: if the letter map puts 'B' at
            // 3, rows 3 and 4 both start with 'B', and only row 3 shows it.
            final int sectionChar = getSectionChar(position);
            final int pos = getPositionForSection(sectionChar);

            if (position == pos) {

                catalogView.setVisibility(View.VISIBLE);
                // The heading displays the row's full text, not only its first letter.
                catalogView.setText(row.getText());

            } else {
                catalogView.setVisibility(View.GONE);
            }

            bindName(row);

            // Listeners are replaced on every bind so that they capture the row and position now
            // shown by this recycled holder.
            downIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The third argument is the row's own index, not its adapter position.
                        itemClickListener.onItemClick(v, position, row.getIndex());
                    }
                }
            });

            downTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, row.getIndex());
                    }
                }
            });
        }

        private void bindName(final TextItem row) {
            downTextView.setText("管理员");
            // The display name depends on the manager's selected id, so a change of selection
            // needs a rebind to show.
            nameView.setText(row.getDisplayNameOrDay(contactManager.getSelectedId()));
            row.loadImage(activity, headView);
        }
    }

    public interface OnContactClickListener {
        void onItemClick(View view, int position, int key);
    }

    public void setItemClickListener(OnContactClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Declares no methods; the listener is only stored by setDataChangeListener.
     */
    public interface DataChangeListener {
    }
}
