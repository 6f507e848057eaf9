/*
 * Shows a company's group tree as the children of one always-expanded group in an
 * ExpandableListView. Each visible child position is mapped through the current GroupTreeList's
 * expandPosition to a tree node, and GroupViewHolder renders that node either as a full row or as
 * a compact label row. Opening or closing a node changes its expansion in the tree, marks the
 * tree's visible count stale, queues a task carrying the node key and open state on the activity,
 * and refreshes the list. Rows whose node is neither selected nor dirty queue a one-time load task
 * when bound.
 */
package com.selnotec.main.adapter.company;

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
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;

public class CompanyExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds one child row's views, plus the tree index and list position of the node last bound;
	 * toggleExpand reads both when the under-mark is clicked.
	 */
	class GroupViewHolder {

		RelativeLayout groupLayout;
		RelativeLayout underMarkLayout;
		ImageView underMarkIcon;
		RelativeLayout headLayout;
		ImageView expandIcon;
		ImageView headIcon;
		TextView nameText;
		ImageView memberIcon;
		/**
		 * Set in bind from GroupNode.getIndex() and passed to getItem when toggling, so it must
		 * stay in step with the row's current node.
		 */
		private int groupType = 0;
		/**
		 * List position of the bound row, passed to expandChildren along with the tree.
		 */
		private int childPosition = 0;

		GroupViewHolder(View v) {
			groupLayout = v.findViewById(R.id.rl_group);
			underMarkLayout = v.findViewById(R.id.rl_under_mark_expand);
			underMarkIcon = v.findViewById(R.id.iv_under_mark);
			headLayout = v.findViewById(R.id.rl_head);
			expandIcon= v.findViewById(R.id.iv_expand);
			headIcon = v.findViewById(R.id.iv_head);
			nameText = v.findViewById(R.id.tv_name);
			memberIcon = v.findViewById(R.id.iv_member);
			underMarkLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleExpand();
				}

			});
		}

		/**
		 * Level-1 nodes are ignored because bind opens them automatically. The count is marked
		 * stale before the expansion changes so the visible count is recomputed, and the queued
		 * task's global count is 1 after opening and 0 after closing.
		 */
		void toggleExpand() {
			GroupTreeList companyList = data.getCurrentGroups();
			GroupNode group = companyList.getItem(groupType);
			if (group == null
					||	group.getLevel() == 1
			) {
				return;
			}
			companyList.markCountStale();
			group.expandChildren(!group.isOpen(), companyList, childPosition);
			ObjectInfoMessage msg = ObjectInfoMessage.createWithText(6, group.getKey());
			msg.setGlobalCount(group.isOpen() ? 1 : 0);
			activity.addTask(msg);
			notifyDataSetChanged();
		}

		/**
		 * Resets the row to full style first, so a row recycled from a compact label row does not
		 * keep that style. The under-mark is configured only for type-1 trees that hold more than
		 * one node.
		 */
		void bind(int itemIndex, GroupNode group) {
			setCollapsed(false);
			groupType = group.getIndex();
			childPosition = itemIndex;
			GroupTreeList companyList = data.getCurrentGroups();
			boolean isTopGroup = group.getLevel() == 1;
			int type = companyList.getType();
			if (type != 1
					|| companyList.size() <= 1
			) {
				underMarkLayout.setVisibility(View.GONE);
			} else {
				underMarkLayout.setVisibility(View.VISIBLE);
				// top groups are opened automatically
				if (isTopGroup && !group.isOpen()) {
					group.expandChildren(true, companyList, itemIndex);
					companyList.markCountStale();
					notifyDataSetChanged();
					ObjectInfoMessage msg = ObjectInfoMessage.createWithText(6, group.getKey());
					msg.setGlobalCount(group.isOpen() ? 1 : 0);
					activity.addTask(msg);
				}
				// indent the under mark by the group's depth
				int level = group.getLevel() - 2;
				if(level < 0)
				{
					level = 0;
				}
				int margin = 20 + 28 * level;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underMarkIcon.getLayoutParams();
				lp.setMargins(ScreenInfo.dpToPx(margin, activity), 0, 0, 0);
				underMarkIcon.setLayoutParams(lp);
				expandIcon.setVisibility(!isTopGroup && !group.isVisible() ? View.VISIBLE : View.GONE);
			}
			// Top groups hide the under-mark and show the head layout instead.
			underMarkLayout.setVisibility(isTopGroup ? View.GONE : View.VISIBLE);
			expandIcon.setImageResource(group.isOpen()? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);
			headLayout.setVisibility(isTopGroup  ? View.VISIBLE : View.GONE);
			group.loadImage(activity, headIcon);
			String groupName = group.getLabel();
			// An empty label shows the loading string and clears the selected flag, so the check
			// below can queue a load task for this node.
			if(TextUtils.isEmpty(groupName)) {
				groupName = activity.getStringRes(R.string.loading);
				group.setSelected(false);
			}
			nameText.setText(groupName);
			memberIcon.setVisibility(View.VISIBLE);
			// Marking the node dirty before adding the task keeps later binds of the same node
			// from queueing it again.
			if (group.isSelected() || group.isDirty()
			) {
				return;
			}
			group.markDirty();
			activity.addTask(ObjectInfoMessage.createWithText(0, group.getKey()));
		}

		void bindSimple(GroupNode group) {
			setCollapsed(true);
			nameText.setText(group.getLabel());
		}

		/**
		 * Both branches set every property, so a recycled row carries nothing over. Compact means
		 * a 50 px fixed height, a 10 px name margin, 12 sp gray text and a hidden under-mark;
		 * normal means wrap-content height, a 20 px margin and 16 sp black text.
		 */
		void setCollapsed(boolean collapsed)
		{
			underMarkLayout.setVisibility(collapsed ? View.GONE : View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupLayout.getLayoutParams();
			lp.height =  collapsed ? 50 : ViewGroup.LayoutParams.WRAP_CONTENT;
			lp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
			lp.leftMargin = collapsed ? 10 : 20;
			nameText.setTextSize(collapsed ? 12 : 16);
			nameText.setTextColor(activity.getColorRes(collapsed ? R.color.gray: R.color.black));
		}

	}

	private BaseActivity activity;
	private CompanyContactManager data;
	private LayoutInflater inflater;
	private Handler handler;
	private ExpandableListView expandableListView;

	/**
	 * The handler runs on the main looper. A message's obj must be an Integer tree index, which is
	 * resolved to a node and rebound in place through updateChild; a missing index, tree or node
	 * is ignored.
	 */
	public CompanyExpandAdapter(BaseActivity activity, CompanyContactManager data) {

		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.data = data;
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Integer cid = (Integer) msg.obj;
				if (cid == null
				) {
					return;
				}
				GroupTreeList companyList = CompanyExpandAdapter.this.data.getCurrentGroups();
				if(companyList == null)
				{
					return;
				}
				GroupNode company = companyList.getItem(cid);
				if(company == null)
				{
					return;
				}
				updateChild(company, cid);
			}
		};
	}

	public void setExpandableListView(ExpandableListView expandableListView) {
		this.expandableListView = expandableListView;
	}

	/**
	 * Rebinds the holder of the on-screen child view at the given position; it does nothing when
	 * the list, view, holder or node is missing.
	 */
	private void updateChild(GroupNode company, int position) {
		if (expandableListView == null
		) {
			return;
		}
		View itemView = expandableListView.getChildAt(position);
		if (itemView == null
		) {
			return;
		}
		GroupViewHolder holder = (GroupViewHolder) itemView.getTag();
		if (company == null || holder == null
		) {
			return;
		}
		holder.bind(position, company);
	}

	/**
	 * Pending handler messages are dropped before the fields are nulled so none run afterwards.
	 * Methods that read data cannot be called after this.
	 */
	public void release() {
		if (handler != null
				) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		activity = null;
		data = null;
		inflater = null;
		expandableListView = null;
	}

	/**
	 * Every node is a child of the single group, so the child count is the tree's visible count
	 * whatever groupIndex is.
	 */
	@Override
	public int getChildrenCount(int groupIndex) {
		GroupTreeList companyList = data.getCurrentGroups();
		return companyList == null ? 0 : companyList.getVisibleCount();
	}

	@Override
	public Object getGroup(int groupIndex) {
		return data.getCurrentGroups();
	}

	@Override
	public Object getChild(int groupIndex, int childIndex) {
		GroupTreeList companyList = data.getCurrentGroups();
		return companyList == null ? null : companyList.getItemAt(companyList.expandPosition(childIndex));
	}

	/**
	 * Each refresh expands the single group again so the children stay visible.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		expandableListView.expandGroup(0);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupIndex) {
		return groupIndex;
	}

	@Override
	public long getChildId(int groupIndex, int childIndex) {
		return childIndex;
	}

	@Override
	public boolean isChildSelectable(int groupIndex,
	                                 int childIndex) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The header holder is bound to the whole tree and told whether the group is expanded.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(int groupIndex, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		ExpandableHeaderHolder holder;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.sp, null);
			holder = new ExpandableHeaderHolder(convertView);
		} else {
			holder = (ExpandableHeaderHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		holder.bind(isExpanded, data.getCurrentGroups());
		return convertView;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupIndex, int childIndex,
							 boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cogroup_item, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		GroupTreeList companyList = data.getCurrentGroups();
		// Converts a visible position into an index into the tree; bind stores the converted
		// value.
		childIndex = companyList.expandPosition(childIndex);
		GroupNode company = companyList.getItemAt(childIndex);
		// Nodes whose index equals GroupNode.NO_LEVEL are drawn as compact label rows.
		if (company.getIndex() == GroupNode.NO_LEVEL) {
			holder.bindSimple(company);
		} else {
			holder.bind(childIndex, company);
		}
		return convertView;
	}
}
