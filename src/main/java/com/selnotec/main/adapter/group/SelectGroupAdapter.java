/*
 * Shows the groups picked for a new group in a ListView backed by a LinkedList of GroupNode that
 * the caller shares. Each row has a delete control. Deleting unchecks the node and removes it from
 * the shared list, together with every descendant reachable through getChildIds and the chain of
 * nodes reached by matching getErrorCode to getIndex, then refreshes the list.
 */
package com.selnotec.main.adapter.group;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.GroupNode;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectGroupAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * This is the caller's list, not a copy, so deleting a row changes the selection the caller
     * sees.
     */
    private LinkedList<GroupNode> items;
    private LayoutInflater inflater;

    public SelectGroupAdapter(BaseActivity activity, LinkedList<GroupNode> items) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        // 把信息传递给适配器
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.select_group_item_for_create_norgroup, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // bind stores the node in the holder, so the delete handler acts on the row's current item
        // even after view recycling.
        holder.bind(items.get(position));
        return convertView;
    }

    class ItemViewHolder {
        RelativeLayout deleteView;
        ImageView headIcon;
        TextView nameText;
        private GroupNode current = null;

        ItemViewHolder(View view) {
            deleteView = (RelativeLayout) view.findViewById(R.id.del);
            headIcon = (ImageView) view.findViewById(R.id.head);
            nameText = (TextView) view.findViewById(R.id.name);
            // 做删除操作
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Descendants go first, then the getErrorCode chain, then the node itself, and
                    // a single notifyDataSetChanged redraws once at the end.
                    current.setChecked(false);
                    removeChildren(current);
                    removeParent(current);
                    items.remove(current);
                    notifyDataSetChanged();
                }
            });
        }

        private void removeParent(GroupNode node) {
            // Finds the item whose index equals this node's getErrorCode value, removes its own
            // chain first, and then removes it; recursion stops at the first value with no match
            // in the list.
            GroupNode child = findById(node.getErrorCode());
            if (child == null) {
                return;
            }
            removeParent(child);
            items.remove(child);
        }

        private void removeChildren(GroupNode node) {
            // A null list of child ids means no descendants. Ids with no matching item are
            // skipped, and each match is removed after its own subtree.
            ArrayList<Integer> childIds = node.getChildIds();
            if (childIds == null) {
                return;
            }
            GroupNode child;
            for (Integer v : childIds) {
                child = findById(v);
                if (child == null) {
                    continue;
                }
                removeChildren(child);
                items.remove(child);
            }
        }

        private GroupNode findById(int id) {
            // A linear scan that returns the first item whose getIndex equals id, or null; each
            // removal therefore costs a pass over the list.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getIndex() == id) {
                    return items.get(i);
                }
            }
            return null;
        }

        void bind(GroupNode group) {
            current = group;
            // Each row loads the head icon by the node's type, whatever its level.
            activity.getMainApp().getImageEngine().loadHeadIcon(group.getType(), headIcon);
            // 设置显示的名字
            nameText.setText(group.getLabel());
        }
    }

}
