/*
 * Turns a HashList of group nodes from SelectMemberFG into ListView rows, where only nodes whose
 * isChecked() is true become rows. getCount, getItem and getView each map a row position to a map
 * index by scanning the map for checked nodes. The row count is cached until invalidateCount marks
 * it stale, which toggleExpand does before it expands or collapses a node. search posts a key to a
 * main-looper Handler, which rebinds that node's row in place when the node is checked and its row
 * is on screen. release clears pending messages and drops the activity and the map, after which
 * bind does nothing.
 */
package com.selnotec.main.adapter.member;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNodeViewData;

public class CogroupListAdapter extends BaseAdapter {
    private BaseActivity activity;
    private SelectMemberFG selectMember;
    private ListView listView;
    private int visibleCount = 0;
    /**
     * True when visibleCount must be recomputed; it starts true so the first getCount counts, and
     * only invalidateCount sets it again.
     */
    private boolean countDirty = true;
    /**
     * This is the same HashList object that SelectMemberFG returns, so changes made through it,
     * for example by setExpandedWithChildren, show up here.
     */
    private HashList<String, GroupNodeViewData> itemMap;
    private Handler handler;

    public CogroupListAdapter(BaseActivity activity, SelectMemberFG selectMember) {
        super();
        this.activity = activity;
        this.selectMember = selectMember;
        this.itemMap = selectMember.getCoGroupMapView();
        // Bound to the main looper so that rebinding a row always runs on the UI thread, whatever
        // thread calls search.
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The message object is the key passed to search; a key not in the map, or a node
                // that is not checked and so has no row, is ignored.
                String key = (String)message.obj;
                GroupNodeViewData node = itemMap.get(key);
                if ((node != null) && node.isChecked()) {
                    refreshItem(node);
                }
            }
        };
    }

    @Override
    public int getCount() {
        // countVisible counts unchecked nodes, so this difference is the number of checked nodes,
        // which is the number of rows; for example 10 nodes with 3 unchecked give 7 rows.
        return this.itemMap.size() - countVisible();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Rows are positions among the checked nodes, so the position is turned into a map index
        // before the lookup.
        return this.itemMap.getAt(getPositionOfVisible(position));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Keeps the ListView that draws the rows so refreshItem can reach its child views; until a
        // row has been drawn, refreshItem does nothing.
        if ((parent instanceof ListView) && (parent != this.listView)) {
            this.listView = (ListView)parent;
        }

        CogroupViewHolder holder;

        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.transponder_cogroup_item, parent, false);
            holder = new CogroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CogroupViewHolder)convertView.getTag();
        }

        // The holder receives the map index, not the row position, so headSpacer and toggleExpand
        // both work from the node's place in the map.
        position = getPositionOfVisible(position);
        holder.bind(this.itemMap.getAt(position), position);
        return convertView;
    }

    public void search(String keyword) {
        if (this.handler != null) {
            this.handler.sendMessage(Message.obtain(null, 0,
                    0, 0, keyword));
        }
    }

    private void refreshItem(@NonNull GroupNodeViewData node) {
        if (this.listView == null) {
            return;
        }

        // Element 0 is the node's map index and element 1 is its row position; the row minus the
        // first visible position, plus the header views, gives the on-screen child index.
        int[] itemIndex = locateItem(node);
        int firstIndex = this.listView.getFirstVisiblePosition();
        int index = itemIndex[1] - firstIndex;
        View v = this.listView.getChildAt(index + this.listView.getHeaderViewsCount());
        // A null child means the row is off screen; getView binds it normally when it scrolls in.
        if (v == null) {
            return;
        }

        CogroupViewHolder holder = (CogroupViewHolder)v.getTag();
        if (holder != null) {
            holder.bind(node, itemIndex[0]);
        }
    }

    private int countVisible() {
        // The cached count is returned until invalidateCount runs, so anything that changes which
        // nodes are checked must call invalidateCount before the list next asks for its count.
        if (!this.countDirty)   {
            return this.visibleCount;
        }

        this.countDirty = false;
        this.visibleCount = 0;

        int size = this.itemMap.size();
        for (int i = 0; i < size; ++i) {
            GroupNodeViewData node = this.itemMap.getAt(i);
            if (!node.isChecked()) {
                ++ this.visibleCount;
            }
        }

        return this.visibleCount;
    }

    public void invalidateCount() {
        this.countDirty = true;
    }

    public int getPositionOfVisible(int pos) {
        int visibleCount = 0;

        for (int i = 0; i < this.itemMap.size(); ++i) {
            GroupNodeViewData node = this.itemMap.getAt(i);
            if (!node.isChecked()) {
                continue;
            }

            ++ visibleCount;
            // Stops at the (pos + 1)-th checked node; with checked nodes at map indexes 1, 3 and
            // 5, pos 1 returns 3.
            if (visibleCount == pos + 1) {
                return i;
            }
        }

        // Falls back to map index 0 when fewer than pos + 1 nodes are checked.
        return 0;
    }

    private int[] locateItem(GroupNodeViewData item) {
        int index = this.itemMap.indexOfValue(item);
        int i;
        // Starts at -1 so that counting checked nodes up to and including the item gives a
        // zero-based row; with checked nodes at 1, 3 and 5 and the item at 5, the row is 2.
        int visibleCount = -1;

        for (i = 0; i <= index; ++i) {
            GroupNodeViewData node = this.itemMap.getAt(i);
            if (!node.isChecked()) {
                continue;
            }

            ++ visibleCount;
        }

        int[] result = new int[2];
        result[0] = index;
        result[1] = visibleCount;
        return result;
    }

    public void release() {
        if (this.handler != null) {
            // Removes queued search messages so none of them runs against the nulled map.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.activity = null;
        this.itemMap = null;
    }

    private class CogroupViewHolder {
        private GroupNodeViewData item = null;
        private int position = 0;
        private ImageView checkBox;
        private ImageView headIcon;
        private TextView nameText;

        private RelativeLayout expandLayout;
        private ImageView markIcon;

        private RelativeLayout headLayout;
        private ImageView expandIcon;
        private View headSpacer;

        CogroupViewHolder(View itemView) {
            super();

            this.checkBox = (ImageView)itemView.findViewById(R.id.iv_check);
            this.headIcon = (ImageView)itemView.findViewById(R.id.iv_head);
            this.nameText = (TextView)itemView.findViewById(R.id.tv_name);

            this.expandLayout = (RelativeLayout)itemView.findViewById(R.id.rl_under_mark_expand);
            this.markIcon = (ImageView)itemView.findViewById(R.id.iv_under_mark);

            this.headLayout = (RelativeLayout)itemView.findViewById(R.id.rl_head);
            this.expandIcon = (ImageView)itemView.findViewById(R.id.iv_expand);
            this.headSpacer = itemView.findViewById(R.id.headSpV);

            this.expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpand();
                }
            });
        }

        void toggleExpand() {
            // level 1 is the root node, which cannot be collapsed
            if ((this.item == null) || (this.item.getLevel() == 1)) {
                return;
            }

            // Marks the cached count stale before expansion changes, so the notifyDataSetChanged
            // that follows recounts the rows.
            invalidateCount();

            boolean expanded = this.item.isExpanded();
            // Flips the node and its children in the shared map, starting from the node's map
            // index.
            item.setExpandedWithChildren(!expanded, itemMap, this.position);
            notifyDataSetChanged();
        }

        /* binding ui with view data.
         */
        void bind(GroupNodeViewData item, int position) {
            // activity is null after release, so a late bind or refresh does nothing.
            if ((activity == null) || (item == null)) {
                return;
            }

            this.position = position;
            this.item = item;

            boolean flagRoot = (item.getLevel() == 1);
            // The spacer shows only on level 1 nodes whose position is above 0.
            this.headSpacer.setVisibility(flagRoot && (position > 0) ? View.VISIBLE : View.GONE);

            boolean flagSelect = selectMember.isSingleSelectMode();
            this.checkBox.setVisibility(flagSelect ? View.GONE : View.VISIBLE);
            // The checkbox image follows SelectMemberFG's selection for the key, not the node's
            // own selected state.
            this.checkBox.setImageResource(selectMember.isSelected(item.getKey()) ? R.drawable.bg_selected : R.drawable.bg_unselect);

            String label = item.getLabel();
            this.nameText.setText(label);

            // Marking the node dirty before queuing the info request stops later binds of the same
            // node from queuing it again while it stays dirty.
            if (!item.isSelected() && !item.isDirty()) {
                item.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0, item.getKey()));
            }
        }
    }
}
