/*
 * Shows a GroupTreeList as one always-open group whose children are the tree's visible nodes, each
 * row with an indent, an expand arrow, an owner head image and a check marker. Visible child
 * positions are turned into tree indices through expandPosition before every lookup. A tap on a
 * row's expand area looks the node up again by its stored index, opens or closes its children,
 * queues a type 6 ObjectInfoMessage and refreshes, which reopens group 0. Binding also queues a
 * one-time type 0 info request for each node that is not loaded yet. setListView must be called
 * before any refresh.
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
import com.selnotec.main.adapter.groupheader.ExpandableHeaderHolder;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

public class GroupAdapter extends BaseExpandableListAdapter
{
	private BaseActivity activity;
	private LayoutInflater inflater;
	private ExpandableListView listView;
	private GroupTreeList data;
	/**
	 * Main-thread handler; a message whose obj is an Integer tree index rebinds the list child
	 * view at that same index, and messages with no matching node are dropped.
	 */
	private Handler handler;

	/**
	 * Construction
	 */
	public GroupAdapter(BaseActivity activity, GroupTreeList data)
	{
		this.activity = activity;
		inflater = activity.getLayoutInflater();

		this.data = data;

		handler = new Handler(activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message message)
			{
				Integer objectId = (Integer) message.obj;
				if(objectId == null)
					return;

				GroupNode node = GroupAdapter.this.data.getItemAt(objectId);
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

		GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();

		if(node == null || viewHolder == null)
			return;

		viewHolder.bind(position, node);
	}

	public void release()
	{
		// Pending messages are removed before the references are cleared, so none reach
		// refreshChildView afterwards.
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		activity = null;
		inflater = null;
		listView = null;
		data = null;
	}  //release

	@Override
	@SuppressLint({"InflateParams"})
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		GroupViewHolder viewHolder;

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.cogroup_item, null);

			viewHolder = new GroupViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (GroupViewHolder) convertView.getTag();

		// childPosition is a tree index from here on; bind keeps it for onExpandClick.
		childPosition = data.expandPosition(childPosition);

		GroupNode node = data.getItemAt(childPosition);
		// Rows whose index is NO_LEVEL are drawn as compact labels with no expand control.
		if(node.getIndex() == GroupNode.NO_LEVEL)
			viewHolder.bindName(node);
		else
			viewHolder.bind(childPosition, node);

		return convertView;
	}

	@Override  //Indicates whether the child and group IDs are stable across changes to the underlying data.
	public boolean hasStableIds()
	{
		return false;
	}

	@Override  //Whether the child at the specified position is selectable.
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override  //Notifies the listener that the underlying data has been changed.
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Keeps the single group expanded after each refresh; listView must be set first.
		listView.expandGroup(0);
	}  //notifyDataSetChanged

	@Override  //Gets the number of children in a specified group.
	public int getChildrenCount(int groupPosition)
	{
		// Only visible rows count, so a closed subtree adds no children.
		return data.getVisibleCount();
	}  //getChildrenCount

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
	public Object getChild(int groupPosition, int childPosition)
	{
		// Uses the same position mapping as getChildView, so the returned node matches the drawn
		// row.
		return data.getItemAt(data.expandPosition(childPosition));
	}   //getChild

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
	@SuppressLint({"InflateParams"})
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ExpandableHeaderHolder viewHolder;

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.sp, null);
			viewHolder = new ExpandableHeaderHolder(convertView);
		}
		else
		{
			viewHolder = (ExpandableHeaderHolder) convertView.getTag();
		}

		// The holder is stored again on recycled views too, and it is rebound with the whole tree.
		convertView.setTag(viewHolder);
		viewHolder.bind(isExpanded, data);

		return convertView;
	}  //getGroupView

	/**
	 * Holds one recycled row; it keeps the bound node's index and tree position rather than the
	 * node itself, and an expand click looks the node up again.
	 */
	class GroupViewHolder
	{
		RelativeLayout rootLayout;
		RelativeLayout expandLayout;
		ImageView markImage;
		RelativeLayout headLayout;

		ImageView expandImage;
		ImageView headImage;

		TextView nameText;
		ImageView selectImage;

		/**
		 * Index of the last bound node, passed to data.getItem when the expand area is tapped.
		 */
		private int groupId = 0;
		/**
		 * Tree index of the last bound row, passed to expandChildren.
		 */
		private int childPosition = 0;

		/**
		 * construction
		 */
		GroupViewHolder(View convertView)
		{
			rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
			expandLayout = (RelativeLayout) convertView.findViewById(R.id.rl_under_mark_expand);
			markImage = (ImageView) convertView.findViewById(R.id.iv_under_mark);
			headLayout = (RelativeLayout) convertView.findViewById(R.id.rl_head);

			expandImage = (ImageView) convertView.findViewById(R.id.iv_expand);
			headImage = (ImageView) convertView.findViewById(R.id.iv_head);

			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			selectImage = (ImageView) convertView.findViewById(R.id.iv_is_select);

			// Only the expand area reacts to taps; the rest of the row has no click handler in
			// this adapter.
			expandLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onExpandClick();
				}
			});
		} //GroupViewHolder

		void onExpandClick()
		{
			GroupNode node = data.getItem(groupId);
			// If no node exists for the stored index, or the node is an owner at level 1, nothing
			// changes; owners are opened by bind instead.
			if(node == null || node.getLevel() == 1)
				return;

			data.markCountStale();
			boolean open = node.isOpen();
			node.expandChildren(!open, data, childPosition);

			ObjectInfoMessage message = ObjectInfoMessage.createWithText(6, node.getKey());
			// Reads the state after the toggle: 1 if the node is open, 0 if it is closed.
			message.setGlobalCount(node.isOpen() ? 1 : 0);
			activity.addTask(message);

			notifyDataSetChanged();
		}  //onExpandClick

		void updateLayout(boolean sample)
		{
			expandLayout.setVisibility(sample ? View.GONE : View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
			// Compact rows have a height of 50 and full rows wrap their content; the params are
			// changed in place.
			params.height = sample ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			params = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
			params.leftMargin = sample ? 10 : 20;

			nameText.setTextSize(sample ? 12.0f : 16.0f);
			nameText.setTextColor(activity.getColorRes(sample ? R.color.gray : R.color.black));
		}  //updateLayout

		/**
		 * 绑定设置
		 * @param position the index of child view
		 * @param node the node to set
		 */
		void bind(int position, GroupNode node)
		{
			// Restores the full-size style, because a recycled view may last have been a compact
			// label row.
			updateLayout(false);

			//need to store for onExpandClick
			groupId = node.getIndex();
			childPosition = position;

			boolean isOwner = node.getLevel() == 1;

			// The arrow and indent are used only when the tree's index is 1 and the tree has more
			// than one row; otherwise the expand area is hidden.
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
				// Level 1 or 2 gives 20 dp, and each deeper level adds 28, so level 3 gives 48 dp.
				level = (level < 0 ? 0 : level) * 28 + 20;  //indent in dp
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markImage.getLayoutParams();
				params.setMargins(ScreenInfo.dpToPx(level, activity),0, 0, 0);
				markImage.setLayoutParams(params);

				// The arrow shows only for non-owner nodes whose isVisible is false.
				expandImage.setVisibility(!isOwner && !node.isVisible() ? View.VISIBLE : View.GONE);
			}
			else
				expandLayout.setVisibility(View.GONE);

			// Owner rows never show the expand area; other rows keep what the branch above set.
			if(isOwner)
				expandLayout.setVisibility(View.GONE);

			expandImage.setImageResource(node.isOpen() ? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);

			headLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			// Called for every node, although the head area is shown only for owners.
			node.loadImage(activity, headImage);

			String label = node.getLabel();
			if (TextUtils.isEmpty(label))
			{
				label = activity.getStringRes(R.string.loading);
				// With no label yet, clearing selected lets the info request below go out, unless
				// one is already pending.
				node.setSelected(false);
			}
			nameText.setText(label);

			// The check marker follows node.isChecked only; this adapter keeps no list of picked
			// ids.
			selectImage.setVisibility(node.isChecked() ? View.VISIBLE : View.GONE);

			//request the node info once if it has not been loaded yet
			if (!node.isSelected() && !node.isDirty())
			{
				// Marking the node dirty before queueing keeps later rebinds from sending the type
				// 0 request again.
				node.markDirty();
				activity.addTask(ObjectInfoMessage.createWithText(0, node.getKey()));
			}
		}  //bind

		void bindName(GroupNode node)
		{
			// Sets the compact style, which hides the expand area, before the name is shown.
			updateLayout(true);

			nameText.setText(node.getLabel());
		} //bindName
	} //GroupViewHolder
}
