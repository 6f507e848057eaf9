/*
 * Shows web-app entries from AppViewData in an ExpandableListView, grouped through a HashList of
 * ViewDataRegistry groups that are all kept expanded. Group headers are a fixed layout with no
 * data bound to them. Child rows bind a MediaViewData through WebAppChildHolder, showing an icon,
 * a name, an unread count and a new-message avatar. A single row can be refreshed by id:
 * sendRefreshMessage posts the id to ExpandHandler, which asks AppViewData for the row's group,
 * child and flat index and rebinds only that visible view. setListView must be called before
 * expansion or single-row refresh do anything.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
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
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.ViewDataRegistry;

import java.lang.ref.WeakReference;

public class WebAppExpandableAdapter extends BaseExpandableListAdapter
{
	private BaseActivity activity;
	private LayoutInflater inflater;
	private AppViewData webAppManager;
	/**
	 * Taken once from AppViewData in the constructor and never fetched again, so the adapter shows
	 * whatever this same list object holds.
	 */
	private HashList<Integer, ViewDataRegistry> groupList;

	private ExpandableListView listView = null;
	private ExpandHandler handler;

	public WebAppExpandableAdapter(BaseActivity activity, AppViewData viewData)
	{
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.webAppManager = viewData;
		this.groupList = this.webAppManager.getGroupList();
		// The no-argument Handler binds to the constructing thread's looper, so rebinding runs on
		// that thread even when sendRefreshMessage is called from elsewhere.
		this.handler = new ExpandHandler(this);
	}

	public void setListView(ExpandableListView listView)
	{
		this.listView = listView;
	}

	private void expandAllGroups()
	{
		if (this.listView != null)
		{
			for (int i = 0; i < groupList.size(); i++)
			{
				this.listView.expandGroup(i);
			}
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Groups are expanded again after every data change, so newly added groups also open.
		super.notifyDataSetChanged();
		expandAllGroups();
	}

	public void sendRefreshMessage(String id)
	{
		// The id travels as the message object; what, arg1 and arg2 are all zero.
		Message msg = Message.obtain(null, 0, 0, 0, id);
		handler.sendMessage(msg);
	}

	static class ExpandHandler extends Handler
	{
		/**
		 * The weak reference lets the adapter be collected while messages are still queued. Once
		 * the adapter is gone, the handler drops all pending messages.
		 */
		private WeakReference<WebAppExpandableAdapter> ownerRef;

		ExpandHandler(WebAppExpandableAdapter owner)
		{
			super();
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			WebAppExpandableAdapter owner = ownerRef.get();
			if (owner != null)
			{
				int[] indexes = owner.webAppManager.findPosition((String)msg.obj);
				// A null result means the id was not found, and no row is touched.
				if (indexes == null) return;

				owner.refreshChildView(indexes[0], indexes[1], indexes[2]);
			}
			else
			{
				removeCallbacksAndMessages(null);
			}
		}
	}

	private void refreshChildView(int group, int child, int index)
	{
		if (listView == null)
		{
			return;
		}

		// Converts the flat list index into a child index of the ListView, which holds only
		// visible rows. For example, index 12 with first visible position 10 gives child 2, plus
		// any header views. Rows above the visible range return early, and rows below it get null
		// from getChildAt.
		int firstVisiblePosition = index - listView.getFirstVisiblePosition();
		if (firstVisiblePosition < 0) return;

		View view = listView.getChildAt(firstVisiblePosition + listView.getHeaderViewsCount());
		if (view == null) return;

		// The tag cast and the group lookup can throw; any exception is printed and the row is
		// left as it was.
		try
		{
			WebAppChildHolder holder = (WebAppChildHolder) view.getTag();
			MediaViewData viewData = groupList.get(group).getByIndex(child);

			if (holder == null || viewData == null) return;

			holder.bindWebApp(viewData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public class WebAppChildHolder
	{
		private View dividerView;
		private ImageView headImageView;
		private RelativeLayout newMsgLayout;
		private TextView nameView;
		private ImageView iconView;
		private TextView unreadCountView;
		private ImageView redPointView;

		WebAppChildHolder(View itemView)
		{
			dividerView = itemView.findViewById(R.id.line);
			headImageView = (ImageView) itemView.findViewById(R.id.headIv);
			newMsgLayout = (RelativeLayout) itemView.findViewById(R.id.newMsgRl);
			nameView = (TextView) itemView.findViewById(R.id.tv_web_app_item);
			iconView = (ImageView) itemView.findViewById(R.id.iv_web_app_item);
			unreadCountView = (TextView) itemView.findViewById(R.id.total_not_read_num);
			redPointView = (ImageView) itemView.findViewById(R.id.ivRedPoint);
		}

		void setDividerVisible(boolean visible)
		{
			dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		void bindWebApp(MediaViewData webApp)
		{
			webApp.loadImage(activity, iconView);

			// The new-message layout shows only when status is positive and level is 0. A
			// SettingItem is built from the web app's fields just to load the avatar into
			// headImageView.
			if (webApp.getStatus() > 0 && webApp.getLevel() == 0)
			{
				newMsgLayout.setVisibility(View.VISIBLE);

				SettingItem setting = new SettingItem(webApp.getSequence());
				setting.setTitle(webApp.getImageUrl());
				setting.setSubtitle(webApp.getThumbnailName());
				setting.setMemo(webApp.getPath());

				setting.loadImage(activity, headImageView);
			}
			else
			{
				newMsgLayout.setVisibility(View.GONE);
			}

			String name = webApp.getLabel();
			// An empty label leaves the name view unchanged and clears the selected flag, which
			// makes the entry eligible for the info request below.
			if (name.equals(""))
			{
				webApp.setSelected(false);
			}
			else
			{
				nameView.setText(name);
			}

			// Level is also the unread count; above 99 it shows "99+" at text size 10 instead of
			// 12.
			int count = webApp.getLevel();
			if (count > 0)
			{
				unreadCountView.setVisibility(View.VISIBLE);

				String countText;
				if (count > 99)
				{
					countText = "99+";
					unreadCountView.setTextSize(10);
				}
				else
				{
					countText = String.valueOf(count);
					unreadCountView.setTextSize(12);
				}

				unreadCountView.setText(countText);
			}
			else
			{
				unreadCountView.setVisibility(View.GONE);
			}

			redPointView.setVisibility(View.GONE);
			// The entry is marked dirty before the task is queued, so each entry is requested once
			// until that flag is cleared elsewhere; selected entries are never requested.
			if (!webApp.isSelected() && !webApp.isDirty())
			{
				webApp.markDirty();

				String key = webApp.getKey();
				activity.addTask(
						ObjectInfoMessage.createWithText(0, key));
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return groupList.get(groupPosition).getByIndex(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		WebAppChildHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.web_app_item, null);
			holder = new WebAppChildHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (WebAppChildHolder) convertView.getTag();
		}
		// When data is missing, the log names which level was null and the row is returned without
		// being rebound.
		if (groupList == null || groupList.get(groupPosition) == null ||
				groupList.get(groupPosition).getByIndex(childPosition) == null)
		{
			AppLogger.logDebug("qxr: CCWebAppAdapter getChildView "
					+ (groupList == null ? "m_list null" :
					(groupList.get(groupPosition) == null ? "group null" : "child null")));
			return convertView;
		}

		MediaViewData web = groupList.get(groupPosition)
				.getByIndex(childPosition);
		holder.bindWebApp(web);

		// The divider is hidden only on the last child of each group; in a group of 3, children 0
		// and 1 show it.
		holder.setDividerVisible(childPosition != groupList.get(groupPosition).size() - 1);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groupList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Group rows carry no data, so every group reuses the same inflated layout unchanged.
			convertView = inflater.inflate(R.layout.app_sp_item, null);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// False because both group and child ids are positions, which change whenever the data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
