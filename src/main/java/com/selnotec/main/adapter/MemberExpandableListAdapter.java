/*
 * Feeds an ExpandableListView. Its groups come from the FriendSpManager's group HashList, and each
 * group is a UserList of UserItem rows. setActivity must be called before any row view is built,
 * because it supplies the inflater and the activity that both view holders use for strings, images
 * and tasks. When a group or child is bound while it is neither selected nor dirty, it is marked
 * dirty and an ObjectInfoMessage is queued on the activity. Later binds of the same entry queue
 * nothing while it stays dirty.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.UserItem;
import com.selnotec.main.viewData.UserList;

/**
 * 成员列表加载适配器（ExpandableListView）
 *
 */
public class MemberExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Stays null until setActivity runs, and both bind methods dereference it, so views must not
	 * be requested earlier.
	 */
	private BaseActivity activity = null;
	private FriendSpManager dataManager;							// 好友列表数据
	private LayoutInflater inflater = null;
	/**
	 * The reference is fetched once in the constructor, and the count methods read its current
	 * size on each call, so changes made through the manager show after a refresh.
	 */
	private HashList<String, UserList> groups;			// 组数据

	// 成员数据
	class ChildMemberViewHolder
	{
		private ImageView checkIcon;
		private ImageView headIcon;
		private TextView nameText;

		ChildMemberViewHolder(View view)
		{
			checkIcon = view.findViewById(R.id.check);
			headIcon = view.findViewById(R.id.head);
			nameText = view.findViewById(R.id.name);
		}

		/**
		 * The check icon shows as selected when dataManager.onMemberDelete returns true for the
		 * item's key.
		 */
		void bind(UserItem item)
		{
			checkIcon.setImageResource(
					dataManager.onMemberDelete(item.getKey()) ? R.drawable.photo_item_selected :
					R.drawable.photo_item_unselected);
			item.loadImage(activity, headIcon);

			final String label = item.getLabel();

			// A null or empty label means the member info has not arrived yet, so the loading
			// string is shown instead.
			if(label == null || label.length() == 0)
			{
				nameText.setText(activity.getStringRes(R.string.loading));
			}
			else
			{
				nameText.setText(label);
			}

			// Marking the item dirty before queuing the task keeps repeated binds during scrolling
			// from sending the same request again.
			if(!item.isSelected() && !item.isDirty())
			{
				// 标记后发送请求获取成员信息
				item.markDirty();

				// Member rows request with type 5; group rows below request with type 0.
				activity.addTask(ObjectInfoMessage.createWithText(5, item.getKey()));
			}
		}
	}

	// 组成员数据
	class GroupViewHolder
	{
		private ImageView expandIcon;
		private TextView nameText;

		GroupViewHolder(View view)
		{
			expandIcon = view.findViewById(R.id.expand);
			nameText = view.findViewById(R.id.name);
		}

		void bind(UserList item)
		{
			// isLoaded was just set from isExpanded in getGroupView, so the arrow points down for
			// an open group and right for a closed one.
			expandIcon.setImageResource(item.isLoaded() ? R.drawable.icon_down : R.drawable.icon_right);

			String label = item.getLabel();
			if(label == null || label.length() == 0)
			{
				nameText.setText(activity.getStringRes(R.string.loading));
			}
			else
			{
				nameText.setText(label);
			}

			// Same one-time request rule as for members, but with message type 0 for the group
			// key.
			if(!item.isSelected() && !item.isDirty())
			{
				item.markDirty();

				// 发送请求获取组信息
				activity.addTask(ObjectInfoMessage.createWithText(0, item.getKey()));
			}
		}
	}

	public MemberExpandableListAdapter(FriendSpManager dataManager)
	{
		this.dataManager = dataManager;
		// Only the group list is kept; child rows are read through each UserList.
		groups = dataManager.getGroupSps();
	}

	public void setActivity(BaseActivity activity)
	{
		this.activity = activity;
		// Must run before getChildView or getGroupView, which inflate through this inflater.
		inflater = activity.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return groups.getAt(groupPosition).getItemAt(childPosition);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent)
	{
		ChildMemberViewHolder holder;

		// Rows are recycled: a new view stores its holder as the tag, and a reused view gets its
		// holder back from that tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.get_name_card_member_item, null);

			holder = new ChildMemberViewHolder(convertView);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildMemberViewHolder)convertView.getTag();
		}

		holder.bind(groups.getAt(groupPosition).getItemAt(childPosition));

		return convertView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions and hasStableIds reports false, so they carry no identity across
		// data changes.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groups.getAt(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.getAt(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent)
	{
		GroupViewHolder holder;

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.get_name_card_group_item, null);

			holder = new GroupViewHolder(convertView);

			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder)convertView.getTag();
		}

		UserList item = groups.getAt(groupPosition);
		// Must come before bind, because the holder reads isLoaded to choose the arrow icon.
		item.setLoaded(isExpanded);

		holder.bind(item);

		return convertView;
	}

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
}
