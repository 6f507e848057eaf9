/*
 * Adapts FriendListManager's groups and their SettingItem children into an ExpandableListView,
 * inflating one header row per group and one friend row per child and reusing rows through tagged
 * view holders. Binding either holder queues an ObjectInfoMessage for any item that is neither
 * selected nor dirty, so missing details are fetched as rows appear. sendHandlerMessage posts a
 * key to a main-looper Handler, which asks the data source to delete that member and, from the
 * returned positions, rebinds just that one visible row via refreshChild. refreshChild needs
 * setListView to have been called first, or it does nothing.
 */
package com.selnotec.main.adapter;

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
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.FriendListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.SettingItem;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Caches a friend row's subviews so a recycled row is rebound without repeated findViewById
	 * lookups.
	 */
	public class FriendViewHolder {
		private ImageView headView;
		private TextView nameView;
		private TextView officialLogoView;
		private TextView signatureView;
		private View dividerView;

		FriendViewHolder(View v) {
			headView = (ImageView) v.findViewById(R.id.head);
			nameView = (TextView) v.findViewById(R.id.name);
			// 官方标识
			officialLogoView = (TextView) v.findViewById(R.id.tv_official_logo);
			signatureView = (TextView) v.findViewById(R.id.signature);
			dividerView = v.findViewById(R.id.shape_of_up_and_down);
		}

		/**
		 * Fills the row from the item and may queue one info request; refreshChild also calls it
		 * to update a single visible row in place.
		 */
		void bind(SettingItem si) {
			si.loadImage(activity, headView);
			String showName = si.getLabelValue();
			int screenWidth = ScreenInfo.getScreenWidth();
			// 显示官方标识时，名称最大宽度为屏幕宽度的3/5
			if (activity.getMainApp().isOfficialAccount(si.getIndex())) {
				// Multiplying before dividing keeps the fraction from truncating to zero, e.g. a
				// 1080-pixel screen gives 1080 * 3 / 5 = 648.
				nameView.setMaxWidth(screenWidth * 3 / 5);
				// An official account with an empty label shows neither the name nor the logo.
				if (!TextUtils.isEmpty(showName)) {
					officialLogoView.setVisibility(View.VISIBLE);
				} else {
					officialLogoView.setVisibility(View.GONE);
				}
			} else {
				// 隐藏官方标识后，名称最大宽度不限
				nameView.setMaxWidth(Integer.MAX_VALUE);
				officialLogoView.setVisibility(View.GONE);
			}

			// Index 30 always shows the string resource instead of its own label, and the label is
			// overwritten too so later reads see the same text.
			if (si.getIndex() == 30) {
				String system_prompt = activity.getStringRes(R.string.screen_shot_notify);
				si.setLabel(system_prompt);
				showName = system_prompt;
			}

			nameView.setText(showName);
			if (si.getIndex() == 5) {
				signatureView.setVisibility(View.VISIBLE);
				signatureView.setText(activity.getString(R.string.device_signature_short));
				dividerView.setVisibility(View.VISIBLE);
			} else {
				signatureView.setVisibility(View.GONE);
				// Recycled rows may still hold another item's signature, so the text and divider
				// are reset whenever the signature is hidden.
				signatureView.setText("");
				dividerView.setVisibility(View.GONE);
			}

			// Marking the item dirty before queuing keeps later rebinds of the same row from
			// queuing a second request.
			if (!si.isSelected() && !si.isDirty()) {
				si.markDirty();
				activity.addTask(ObjectInfoMessage.createWithText(0, si.getKey()));
			}
		}
	}

	class GroupViewHolder {
		ImageView arrowView;
		TextView nameView;
		TextView onlineNumView;
		private RelativeLayout showLayout;
		private RelativeLayout dividerLayout;

		GroupViewHolder(View v) {
			showLayout = (RelativeLayout) v.findViewById(R.id.sp_show);
			dividerLayout = (RelativeLayout) v.findViewById(R.id.sp_div);
			arrowView = (ImageView) v.findViewById(R.id.arrow);
			nameView = (TextView) v.findViewById(R.id.name);
			onlineNumView = (TextView) v.findViewById(R.id.online_num);
		}

		/**
		 * A null group leaves the recycled header showing whatever it last held.
		 */
		void bind(boolean isExpanded, ScheduleViewData sd) {
			if (sd == null) {
				return;
			}
			if (sd.getIndex() == -1992) {
				showLayout.setVisibility(View.GONE);
				dividerLayout.setVisibility(View.GONE);
			} else {
				showLayout.setVisibility(View.VISIBLE);
				dividerLayout.setVisibility(View.VISIBLE);
			}
			arrowView.setImageResource((isExpanded) ? R.drawable.icon_down : R.drawable.icon_right);
			String name = sd.getLabel();
			// An empty label shows the loading text until the label arrives.
			if (name.length() == 0) {
				name = activity.getStringRes(R.string.loading);
			}
			nameView.setText(name);
			if (!sd.isSelected() && !sd.isDirty()) {
				sd.markDirty();
				activity.addTask(ObjectInfoMessage.createWithText(0, sd.getKey()));
			}
		}
	}

	private BaseActivity activity;

	private LayoutInflater inflater;
	private FriendListManager dataSource;

	private Handler handler;
	private ExpandableListView listView = null;
	private int childOffset = 0;

	public FriendExpandableAdapter(BaseActivity activity, FriendListManager fellowList) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.dataSource = fellowList;
		// Runs on the activity's main looper so list views are touched only on the UI thread,
		// whichever thread called sendHandlerMessage.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String key = (String) msg.obj;
				if (key == null) {
					return;
				}

				int type = ChatTarget.parseType(key);
				// The returned array holds the group position, child position and flat list
				// position; null means there is nothing to refresh.
				int[] parent_child = dataSource.onMemberDelete(key);
				if (parent_child == null) {
					return;
				}
				if (type == 100) {
					refreshChild(parent_child[0], parent_child[1], parent_child[2]);
				} else if (type == 0) {
					// For type 0 the row is rebound only when the group's hidden flag, which
					// getGroupView sets from the expanded state, is true.
					if (!((ScheduleViewData) dataSource.getViewOf(parent_child[0])).isHidden()) {
						return;
					}
					refreshChild(parent_child[0], parent_child[1], parent_child[2]);
				}
			}
		};
	}

	public void sendHandlerMessage(String key) {
		// The key travels as the message object; what and both arguments are zero and the handler
		// ignores them.
		Message msg = Message.obtain(null, 0, 0, 0, key);
		handler.sendMessage(msg);
	}

	/**
	 * The offset is added to the on-screen index in refreshChild, so it must count any views the
	 * list places before the first adapter row.
	 */
	public void setListView(ExpandableListView listView, int childOffset) {
		this.listView = listView;
		this.childOffset = childOffset;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataSource.getViewOf(groupPosition).getItemAt(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean bLastChild, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.friend_item, null);
			holder = new FriendViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (FriendViewHolder) view.getTag();
		}

		SettingItem si = dataSource.getViewOf(groupPosition).getItemAt(childPosition);
		holder.bind(si);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataSource.getViewOf(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataSource.getViewOf(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataSource.getViewCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.sp, null);
			holder = new GroupViewHolder(v);
		} else {
			holder = (GroupViewHolder) v.getTag();
		}
		// The tag is set on every call, fresh or recycled, so a later getTag always finds this
		// holder.
		v.setTag(holder);
		ScheduleViewData sd = (ScheduleViewData) dataSource.getViewOf(groupPosition);
		if (sd != null) {
			// 该类型的分组始终展开
			if (sd.getCount() == -1992) {
				((ExpandableListView) parent).expandGroup(groupPosition);
				sd.setHidden(true);
			} else {
				sd.setHidden(isExpanded);
			}
		}
		holder.bind(isExpanded, sd);
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void refreshChild(int parentIndex, int childIndex, int flatIndex) {
		if (listView == null) {
			return;
		}

		// Converts the flat position into an on-screen index, e.g. flat 12 with first visible 8
		// gives 4, then getChildAt(4 + childOffset); a negative result means the row is scrolled
		// above the top.
		int index = flatIndex - listView.getFirstVisiblePosition();
		if (index < 0) {
			return;
		}

		View v = listView.getChildAt(index + childOffset);
		// getChildAt returns null for a row scrolled below the visible area, so nothing is
		// rebound.
		if (v == null) {
			return;
		}
		// A row at that index may be a group header whose tag is not a FriendViewHolder; the cast
		// failure is caught and printed instead of crashing.
		try {
			FriendViewHolder holder = (FriendViewHolder) v.getTag();
			SettingItem si = dataSource.getViewOf(parentIndex).getItemAt(childIndex);
			if (holder == null || si == null) {
				return;
			}
			holder.bind(si);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
