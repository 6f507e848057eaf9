/*
 * Shows a GroupTreeList as one always-open group whose children are the tree's visible rows; a tap
 * on a row passes its node to a select listener, and in multi-level trees a node can also be
 * opened or closed. Visible child positions are mapped to tree indices with expandPosition before
 * each lookup. Opening or closing a node marks the tree's count stale, changes the node's
 * children, queues a type 6 ObjectInfoMessage to the activity and calls notifyDataSetChanged,
 * which reopens group 0. setListView must be called before any refresh, and release drops every
 * reference the adapter works with.
 */
package com.selnotec.main.adapter.enterprise;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.group.ManagedGroupExpandableAdapter;
import com.selnotec.main.adapter.groupheader.ExpandableHeaderHolder;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

import java.util.LinkedList;

public class CheckableGroupAdapter extends BaseExpandableListAdapter
{
	private BaseActivity activity;
	private LayoutInflater inflater;
	private ExpandableListView listView = null;

	/**
	 * Receives the node of a tapped row; while it is null, row taps do nothing.
	 */
	private ManagedGroupExpandableAdapter.SelectListener selectListener = null;

	/**
	 * Indices of picked nodes, compared with node.getIndex() on each bind; the caller's list is
	 * held by reference, so its changes show on the next bind.
	 */
	private LinkedList<Integer> selectedIds;
    private GroupTreeList data;
    /**
     * Chooses the select marker: true shows a tick only on picked rows, false shows a picked or
     * unpicked background on every row.
     */
    private final boolean multiSelect;
	private Handler handler;

	/**
	 * Construction
	 */
	public CheckableGroupAdapter(BaseActivity activity, GroupTreeList data, LinkedList<Integer> selectedIds, boolean multiSelect)
	{
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.selectedIds = selectedIds;

        this.data = data;
        this.multiSelect = multiSelect;

		// Runs on the main thread; a message whose obj is an Integer tree index rebinds the list
		// child view at that same index, and messages with no index or no node there are dropped.
		handler = new Handler(activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message message)
			{
				Integer objectId = (Integer) message.obj;
				if(objectId == null)
					return;

				GroupNode node = CheckableGroupAdapter.this.data.getItemAt(objectId);
				if(node == null)
					return;

				refreshChildView(node, objectId);
			}
		};  //handler
	}  //construction

	public void setListView(ExpandableListView listView)
	{
		this.listView = listView;
	}

	public void setSelectListener(ManagedGroupExpandableAdapter.SelectListener listener)
	{
		this.selectListener = listener;
	}  //setSelectListener

	/**
	 * position serves both as the tree index given to bind and as the child index in the list
	 * view; a missing list, view or holder ends the call with no change.
	 */
	private void refreshChildView(final GroupNode node, final int position)
	{
		if(listView == null)
			return;

		View view = listView.getChildAt(position);
		if(view == null)
			return;

		CheckableGroupViewHolder viewHolder = (CheckableGroupViewHolder) view.getTag();

		if(node == null || viewHolder == null)
			return;

		viewHolder.bind(position, node);
	}

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Only visible rows count, so a closed subtree adds no children.
        return data.getVisibleCount();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Uses the same position mapping as getChildView, so the returned node matches the drawn
        // row.
        return data.getItemAt(data.expandPosition(childPosition));
    }   //getChild

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        ExpandableHeaderHolder viewHolder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.sp, null);
	        viewHolder = new ExpandableHeaderHolder(convertView);
        }
        else
			viewHolder = (ExpandableHeaderHolder)convertView.getTag();

	    // The holder is stored again on recycled views too, and it is rebound with the whole tree.
	    convertView.setTag(viewHolder);
	    viewHolder.bind(isExpanded, data);

        return convertView;
    }  //getGroupView

    @Override
    @SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
    	CheckableGroupViewHolder viewHolder;

    	if(convertView == null)
    	{
    		convertView = inflater.inflate(R.layout.cogroup_item, null);

			viewHolder = new CheckableGroupViewHolder(convertView);
    		convertView.setTag(viewHolder);
		}
    	else
    		viewHolder = (CheckableGroupViewHolder)convertView.getTag();

	    // From here on childPosition is a tree index, not a list position; bind stores it for
	    // later expand clicks.
	    childPosition = data.expandPosition(childPosition);

	    GroupNode node = data.getItemAt(childPosition);
	    // Rows whose index is NO_LEVEL are drawn as compact labels with no expand control; all
	    // others get the full node layout.
	    if(node.getIndex() == GroupNode.NO_LEVEL)
	    	viewHolder.bindName(node);
	    else
			viewHolder.bind(childPosition, node);

		return convertView;
	}  //getChildView

	@Override  //Notifies the listener that the underlying data has been changed.
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Keeps the single group open after every refresh; listView must already be set through
		// setListView.
		listView.expandGroup(0);
	}  //notifyDataSetChanged

	public void release()
	{
		activity = null;
		inflater = null;
		listView = null;

		// Pending messages are removed before the references are cleared, so none can rebind a row
		// afterwards.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;

		data = null;
		selectedIds = null;
	}  //release

    @Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Positions serve as ids, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getGroupCount()
	{
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return data;
	}   //getGroup

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Holds one recycled row and remembers the node and tree index it was last bound to; its click
	 * handlers act on these.
	 */
	class CheckableGroupViewHolder implements View.OnClickListener
	{
		RelativeLayout rootLayout;
		private View headLine;
		ImageView markImage;
		ImageView expandImage;
		RelativeLayout expandLayout;
		RelativeLayout headLayout;
		ImageView headImage;

		TextView nameText;
		ImageView selectImage;

		private GroupNode currentData = null;
		private int currentPosition = 0;

		CheckableGroupViewHolder(View convertView)
		{
			rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
			headLine = convertView.findViewById(R.id.v_head_line);

			markImage = (ImageView) convertView.findViewById(R.id.iv_under_mark);
			expandImage = (ImageView) convertView.findViewById(R.id.iv_expand);

			expandLayout = (RelativeLayout) convertView.findViewById(R.id.rl_under_mark_expand);
			headLayout = (RelativeLayout) convertView.findViewById(R.id.rl_head);
			headImage = (ImageView) convertView.findViewById(R.id.iv_head);

			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			selectImage = (ImageView) convertView.findViewById(R.id.iv_is_select);

			expandLayout.setOnClickListener(this);
			rootLayout.setOnClickListener(this);
		} //CheckableGroupViewHolder

		@Override
		public void onClick(final View view)
		{
			// A tap on the expand area toggles the node; a tap elsewhere on the row reports the
			// bound node, label rows from bindName included.
			if(view == expandLayout)
				onExpandClick();
			else if(view == rootLayout && selectListener != null)
				selectListener.onSelected(currentData);
		}

		void onExpandClick()
		{
			// Owners at level 1 are opened by bind and cannot be toggled here.
			if(currentData == null || currentData.getLevel() == 1)
				return;

			data.markCountStale();
			boolean open = currentData.isOpen();
			currentData.expandChildren(!open, data, currentPosition);

			ObjectInfoMessage message = ObjectInfoMessage.createWithText(6, currentData.getKey());
			// Reads the state after the toggle: 1 if the node ended up open, 0 if it ended up
			// closed.
			message.setGlobalCount(currentData.isOpen() ? 1 : 0);
			activity.addTask(message);

			notifyDataSetChanged();
		}  //onExpandClick

		/**
		 * 绑定设置
		 * @param position the index of child view
		 * @param node the node to set
		 */
		void bind(int position, GroupNode node)
		{
			// Restores the full-size style first, because a recycled view may last have shown a
			// compact label row.
			updateLayout(false);

			currentData = node;
			currentPosition = position;

			boolean isOwner = node.getLevel() == 1;

			// The expand column is used only when the tree's index is 1 and the tree holds more
			// than one row.
			if(data.getIndex() == 1 && data.size() > 1)
			{
				expandLayout.setVisibility(View.VISIBLE);

				// An owner that is not yet open is opened during binding, with the same stale
				// mark, refresh and type 6 message as a manual toggle.
				if(isOwner && !node.isOpen())  //expand the node
				{
					node.expandChildren(true, data, position);
					data.markCountStale();
					notifyDataSetChanged();

					ObjectInfoMessage message = ObjectInfoMessage.createWithText(6, node.getKey());
					message.setGlobalCount(node.isOpen() ? 1 : 0);
					activity.addTask(message);
				}

				int level = node.getLevel() - 2;
				// Indent by depth: levels 1 and 2 get 20 dp, and each deeper level adds 28, so
				// level 4 gives 2*28+20 = 76 dp.
				level = (level < 0 ? 0 : level) * 28 + 20;  //indent in dp
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markImage.getLayoutParams();
				params.setMargins(ScreenInfo.dpToPx(level, activity),0, 0, 0);
				markImage.setLayoutParams(params);

				// The arrow shows only for non-owner nodes whose isVisible is false.
				expandImage.setVisibility(!isOwner && !node.isVisible() ? View.VISIBLE : View.GONE);
			}
			else
				expandLayout.setVisibility(View.GONE);

			if (isOwner)
			{
				headLayout.setVisibility(View.VISIBLE);
				headLine.setVisibility(node.getIndex2() > 0 ? View.VISIBLE : View.GONE);

				node.loadImage(activity, headImage);
			}
			else
			{
				headLayout.setVisibility(View.GONE);
				headLine.setVisibility(View.GONE);
			}

			// In a multi-level tree this last assignment decides the expand area: it is hidden on
			// owner rows and shown on all others.
			if(data.getIndex() == 1 && data.size() > 1)
				expandLayout.setVisibility(isOwner ? View.GONE : View.VISIBLE);

			expandImage.setImageResource(node.isOpen() ? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);

			String label = node.getLabel();
			if (TextUtils.isEmpty(label))
			{
				label = activity.getStringRes(R.string.loading);
				// Clearing selected lets the info request at the end of bind go out for a node
				// that has no label yet, unless one is already pending.
				node.setSelected(false);
			}

			nameText.setText( label );

            if(multiSelect)
            {
                if(selectedIds.contains(node.getIndex()) )  //node已经选择
                {
                    selectImage.setVisibility(View.VISIBLE);
                    selectImage.setImageResource(R.drawable.selected);
                }
                else
                    selectImage.setVisibility(View.INVISIBLE);
            }
            else
            {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setImageResource(selectedIds.contains(node.getIndex()) ? R.drawable.bg_selected : R.drawable.bg_unselect);
            }  //if(multiSelect)

			//request the node info once if it has not been loaded yet
			if (!node.isSelected() && !node.isDirty())
			{
				// The node is marked dirty before the request is queued, so rebinding the row does
				// not queue the type 0 request again.
				node.markDirty();
				activity.addTask(ObjectInfoMessage.createWithText(0, node.getKey()));
			}
		}  //bind

		void bindName(GroupNode node)
		{
			// Compact style: a height of 50, a left margin of 10, 12-size gray text and no expand
			// column; the layout params are changed in place.
			updateLayout(true);

			currentData = node;
			headLayout.setVisibility(View.GONE);
			headLine.setVisibility(View.GONE);
			// INVISIBLE hides the select marker but keeps its space in the row.
			selectImage.setVisibility(View.INVISIBLE);

			nameText.setText(node.getLabel());
		} //bindName

		void updateLayout(boolean sample)
		{
			expandLayout.setVisibility(sample ? View.GONE : View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
			params.height = sample ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			params = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
			params.leftMargin = sample ? 10 : 20;

			nameText.setTextSize(sample ? 12.0f : 16.0f);
			nameText.setTextColor(activity.getColorRes(sample ? R.color.gray : R.color.black));
		}  //updateLayout
	} //CheckableGroupViewHolder
}
