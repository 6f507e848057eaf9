package com.selnotec.main.adapter.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.misc.HashList;

/**
 * A RecyclerView adapter over groups (TreeParent) and their children: each group shows a header
 * row followed, while it is expanded, by one row per child. Subclasses make and bind the rows.
 */
public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    public interface ItemClickListener {
        /** childPosition is -1 for a header; data is the group or the child. */
        void onItemClick(View view, int groupPosition, int childPosition, Object data);

        boolean onItemLongClick(View view, int groupPosition, int childPosition, Object data);
    }

    private final HashList<?, ? extends TreeParent> groups;
    private final SparseBooleanArray collapsed = new SparseBooleanArray();
    private ItemClickListener itemClickListener;

    protected BaseExpandableAdapter(@NonNull HashList<?, ? extends TreeParent> groups) {
        this.groups = groups;
    }

    @NonNull
    public abstract BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract View createChildView(ViewGroup parent, int viewType);

    public abstract BaseChildViewHolder createChildViewHolder(View view, int viewType);

    public abstract void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder, int groupPosition,
                                             @NonNull TreeParent parent);

    public void bindChildViewHolder(@NonNull BaseChildViewHolder holder, int groupPosition,
                                    int childPosition, @NonNull Object child) {
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
    }

    public int getChildCount(int groupPosition) {
        return groups.getAt(groupPosition).getChildCount();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the groups again from the data; collapseAll folds every group. */
    public void reload(boolean collapseAll) {
        collapsed.clear();
        if (collapseAll) {
            for (int i = 0; i < groups.size(); i++) {
                collapsed.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /** Redraws one child row. */
    public void updateItem(int groupPosition, int childPosition) {
        int position = positionOf(groupPosition, childPosition);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private int positionOf(int groupPosition, int childPosition) {
        int position = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (g == groupPosition) {
                if (childPosition < 0) {
                    return position;
                }
                return collapsed.get(g) || childPosition >= getChildCount(g) ? -1 : position + 1 + childPosition;
            }
            position += 1 + (collapsed.get(g) ? 0 : getChildCount(g));
        }
        return -1;
    }

    /** {group, child} of a flat position; child is -1 for a header. */
    private int[] locate(int position) {
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int count = collapsed.get(g) ? 0 : getChildCount(g);
            if (position < count) {
                return new int[]{g, position};
            }
            position -= count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (collapsed.get(g) ? 0 : getChildCount(g));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return createGroupViewHolder(parent, viewType);
        }
        return createChildViewHolder(createChildView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        final TreeParent parent = groups.getAt(at[0]);
        final Object data = at[1] < 0 ? parent : parent.getChild(at[1]);
        if (at[1] < 0) {
            BaseGroupViewHolder groupHolder = (BaseGroupViewHolder) holder;
            groupHolder.setExpanded(!collapsed.get(at[0]));
            bindGroupViewHolder(groupHolder, at[0], parent);
        } else {
            bindChildViewHolder((BaseChildViewHolder) holder, at[0], at[1], data);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder instanceof BaseGroupViewHolder) {
                    BaseGroupViewHolder groupHolder = (BaseGroupViewHolder) holder;
                    if (groupHolder.isExpandable()) {
                        collapsed.put(at[0], !collapsed.get(at[0]));
                        groupHolder.setExpanded(!collapsed.get(at[0]));
                        notifyDataSetChanged();
                    }
                    if (!groupHolder.isSelectable()) {
                        return;
                    }
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, at[0], at[1], data);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return itemClickListener != null && itemClickListener.onItemLongClick(v, at[0], at[1], data);
            }
        });
    }
}
