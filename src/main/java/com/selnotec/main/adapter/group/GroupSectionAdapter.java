/*
 * Shows sections of group rows in an expandable list built on BaseExpandableAdapter. Each
 * FileItemList in the HashList is a section header, and its ItemRows are the children. Section and
 * row positions index directly into the same HashList, which is held here and also given to the
 * base class. Binding queues a load task for headers that have no label yet (task code 0) and for
 * children that are neither dirty nor selected (task code 5).
 */
package com.selnotec.main.adapter.group;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.expandable.BaseChildViewHolder;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.expandable.BaseGroupViewHolder;
import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.ItemRow;

public class GroupSectionAdapter extends BaseExpandableAdapter {

	private class GroupItemHolder extends BaseGroupViewHolder {

		TextView nameText;

		GroupItemHolder(@NonNull View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
		}

		/**
		 * A header that is already dirty or has a non-empty label requests nothing; an empty label
		 * triggers one request for the header.
		 */
		void bind(FileItemList header)
		{
			String groupName = header.getLabel();
			nameText.setText(groupName);
			if (header.isDirty()
			|| !TextUtils.isEmpty(header.getLabel())
			) {
				return;
			}
			header.markDirty();
			activity.addTask(ObjectInfoMessage.createWithText(0, header.getKey()));
		}

		/**
		 * Section headers cannot be selected.
		 */
		@Override
		public boolean isSelectable() {
			return false;
		}

	}

	private class ChildItemHolder extends BaseChildViewHolder {

		ImageView headIcon;
		TextView nameText;
		ImageView banChatIcon;

		ChildItemHolder(@NonNull View view) {
			super(view);
			headIcon = view.findViewById(R.id.head);
			nameText = view.findViewById(R.id.name);
			banChatIcon = view.findViewById(R.id.banChatIv);
		}

		/**
		 * The ban-chat icon is visible exactly when isExpanded is false.
		 */
		void bind(ItemRow item) {
			activity.getMainApp().getImageEngine().loadHeadIcon(item.getType(), headIcon);
			nameText.setText(item.getLabel());
			banChatIcon.setVisibility(item.isExpanded() ? View.GONE : View.VISIBLE);
			if(item.isSelected() || item.isDirty()
			) {
				return;
			}
			item.markDirty();
			activity.addTask(ObjectInfoMessage.createWithText(5, item.getKey()));
		}

	}

	private BaseActivity activity;
	private LayoutInflater inflater;
	private HashList<Integer, FileItemList> items;

	public GroupSectionAdapter(BaseActivity activity, @NonNull HashList<Integer, FileItemList> data) {
		super(data);
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.items = data;
	}

	@NonNull
	@Override
	@SuppressLint("InflateParams")
	public BaseGroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.norgroup_sp_item, null);
		return new GroupItemHolder(itemView);
	}

	@Override
	public View createChildView(ViewGroup parent, int viewType) {
		return inflater.inflate(R.layout.group_item, parent, false);
	}

	@Override
	public BaseChildViewHolder createChildViewHolder(View itemView, int viewType) {
		return new ChildItemHolder(itemView);
	}

	@Override
	public void bindChildViewHolder(@NonNull BaseChildViewHolder holder,
									int parentPosition,
									int childPosition,
									@NonNull Object parentObject) {
		// The base class binds first. The child is then looked up by section and row, and a null
		// row leaves the holder as the base class left it.
		super.bindChildViewHolder(holder, parentPosition, childPosition, parentObject);
		FileItemList dir =  items.getAt(parentPosition);
		ItemRow member = dir.getRow(childPosition);
		if (member == null
		) {
			return;
		}
		((ChildItemHolder)holder).bind(member);
	}

	@Override
	public void bindGroupViewHolder(@NonNull BaseGroupViewHolder holder,
									int position,
									@NonNull TreeParent parent) {
		// The position is used directly as an index into items.
		FileItemList item = items.getAt(position);
		((GroupItemHolder)holder).bind(item);
	}

}
