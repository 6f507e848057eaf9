/*
 * Lists groups from a DisGroupCreateManager in a ListView, each row with a head icon chosen by
 * type and a label. Binding queues a one-time load task for each group that is neither dirty nor
 * selected. notifyItemChanged posts a group key to a main-looper handler, which gets a position
 * from the manager's onMemberDelete and rebinds that row if it is on screen.
 */
package com.selnotec.main.adapter.group;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.DisGroupCreateManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeaderNode;

public class GroupAdapter extends BaseAdapter {

	private BaseActivity activity;
	private LayoutInflater inflater;
	private DisGroupCreateManager groups;
	private Handler handler;
	private ListView listView = null;
	/**
	 * Added to the on-screen child index in refreshVisibleItem; it starts at 0.
	 */
	private int headerOffset = 0;

	class ViewHolder {

		ImageView headView;
		TextView nameView;
		ViewHolder(View v) {
			headView = (ImageView) v.findViewById(R.id.head);
			nameView = (TextView) v.findViewById(R.id.name);
		}

		/**
		 * Marking the group dirty before adding the task keeps repeated binds from requesting the
		 * same group again.
		 */
		void bind(HeaderNode header) {
			activity.getMainApp().getImageEngine().loadHeadIcon(header.getType(), headView);
			nameView.setText(header.getLabel());
			if (header.isSelected() || header.isDirty()
			) {
				return;
			}
			header.markDirty();
			activity.addTask(ObjectInfoMessage.createWithText(0, header.getKey()));
		}

	}

	public GroupAdapter(BaseActivity activity, DisGroupCreateManager groups) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.groups = groups;
		// msg.obj must be the group key string. The position returned by onMemberDelete is checked
		// against getCount before refreshing, and msg.what is passed on as status.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String sid = (String) msg.obj;
				if (sid == null
				) {
					return;
				}
				int index = groups.onMemberDelete(sid);
				if (index < 0 || index >= getCount()
				) {
					return;
				}
				refreshVisibleItem(index, msg.what);
			}
		};
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return groups.getCount();
	}

	@Override
	public Object getItem(int position) {
		return groups.getDisGroup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void notifyItemChanged(String sid)
	{
		// Sent with what 0, so the handler passes status 0.
		Message msg = Message.obtain(null, 0, 0, 0, sid);
		this.handler.sendMessage(msg);
	}
	  /**
	   * Example: itemIndex 7 with first visible position 5 gives child 2, plus headerOffset. Rows
	   * above the screen (a negative result) or below it (no child view) are skipped, and getView
	   * binds them when they are shown.
	   */
	  private void refreshVisibleItem(int itemIndex, int status)
	    {
	       if(listView == null)
	       {
	           return;
	       }
	       int firstItemPosition = listView.getFirstVisiblePosition();
	       itemIndex -= firstItemPosition;
	       if(itemIndex < 0)
	       {
	           return;
	       }
	       View rootView = listView.getChildAt(itemIndex + headerOffset);
	       if(rootView == null)
	       {
	           return;
	       }
	       ViewHolder holder = (ViewHolder)rootView.getTag();
	       HeaderNode header = groups.getDisGroup(itemIndex + firstItemPosition);
	       if(holder == null || header == null)
	       {
	           return;
	       }
	       holder.bind(header);
	    }
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.group_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		HeaderNode item = this.groups.getDisGroup(position);
		holder.bind(item);
		return convertView;
	}
}
