/*
 * RecyclerView adapter that lists the search results held by an AtFunctionFG and can redraw a
 * single row when a keyword is posted. postKeyword sends the keyword through a Handler bound to
 * the main looper, and handleMessage asks the manager for the matching index and calls
 * highlightItem, which rebinds that row only if it is on screen. The RecyclerView and its
 * LinearLayoutManager are captured on the first inflateItemView call, so highlighting does nothing
 * until a row has been inflated. release drops pending messages and clears every field, including
 * the manager and activity that counting and binding use.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.AtActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.AtFunctionFG;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MentionText;

public class AtMemberAdapter2 extends ItemClickRecyclerAdapter {

	private BaseActivity activity;
	private LayoutInflater inflater;
	private AtFunctionFG memberManager;
	private Handler handler;
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;

	public AtMemberAdapter2(AtActivity activity, AtFunctionFG memberManager) {
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();
		this.memberManager = memberManager;
		// The handler runs on the activity's main looper, so highlightItem touches views on the UI
		// thread even when postKeyword is called from another thread.
		handler = new Handler(activity.getMainLooper()) {
			public void handleMessage(Message msg) {
				String key = (String) msg.obj;
				if (TextUtils.isEmpty(key))
					return;
				int index = AtMemberAdapter2.this.memberManager.indexOfSearch(key);
				// A negative index means the keyword matched no search result.
				if (index >= 0)
					highlightItem(index);
			}
		};
	}

	public void release() {
		if (handler != null) {
			// Passing null removes every pending keyword message, so none is handled after the
			// fields below are cleared.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		activity = null;
		inflater = null;
		recyclerView = null;
		layoutManager = null;
		memberManager = null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View inflateItemView(ViewGroup parent, int type) {
		// The parent is cached only once; the cast requires the list to use a LinearLayoutManager.
		if (recyclerView == null) {
			recyclerView = (RecyclerView) parent;
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		}
		return inflater.inflate(R.layout.item_at, null);
	}

	@Override
	public int getItemCount() {
		return memberManager.getSearchCount();
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View itemView, int type) {
		return new AtMemberViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		AtMemberViewHolder vh = (AtMemberViewHolder) holder;
		vh.bind(memberManager.getSearchResult(position));
	}

	public void postKeyword(String keyword) {
		// The keyword travels as msg.obj with what, arg1 and arg2 all 0. Once release has run, the
		// handler is null and the keyword is dropped.
		Message msg = Message.obtain(null, 0, 0, 0, keyword);
		if (handler != null)
			handler.sendMessage(msg);
	}

	private void highlightItem(int index) {
		if (recyclerView == null)
			return;
		int first = layoutManager.findFirstVisibleItemPosition();
		// Converts the adapter position to a child index among attached views. For example, with
		// first visible position 5, index 7 maps to child 2. A negative result means the row is
		// above the screen; a row below the screen makes getChildAt return null.
		int newIndex = index - first;
		if (newIndex < 0)
			return;
		View view = recyclerView.getChildAt(newIndex);
		if (view == null)
			return;
		AtMemberViewHolder holder = (AtMemberViewHolder) recyclerView.getChildViewHolder(view);
		MentionText item = memberManager.getSearchResult(index);
		if (holder != null && item != null)
			holder.bind(item);
	}

	class AtMemberViewHolder extends RecyclerView.ViewHolder {

		private ImageView avatar;
		private TextView nameView;
		private TextView adminView;
		private ImageView checkBox;

		AtMemberViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			adminView = (TextView) view.findViewById(R.id.tv_admin);
			checkBox = (ImageView) view.findViewById(R.id.checkbox_select_item);
			avatar = (ImageView) view.findViewById(R.id.iv_head);
		}

		/**
		 * The badge shows the group-host label when the item's index equals the member total.
		 * Otherwise a flagged item gets the blue badge, with its text chosen by the manager's hash
		 * type: 1 is admin, 3 is charge_man, and any other type hides it. The checkbox appears
		 * only in select-all mode, and its icon follows isMuted.
		 */
		void bind(MentionText ment) {
			if (ment == null)
				return;
			ment.loadImage(activity, avatar);
			nameView.setText(memberManager.getDisplayName(ment));
			if (ment.getIndex() == memberManager.getMemberTotal()) {
				adminView.setVisibility(View.VISIBLE);
				adminView.setText(activity.getStringRes(R.string.group_host));
				adminView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
			} else if (ment.isFlagged()) {
				adminView.setVisibility(View.VISIBLE);
				adminView.setBackgroundResource(R.drawable.cc_member_identify_blue);
				int type = memberManager.getHashType();
				switch (type) {
				case 1:
					adminView.setText(activity.getStringRes(R.string.admin));
					break;
				case 3:
					adminView.setText(activity.getStringRes(R.string.charge_man));
					break;
				default:
					adminView.setVisibility(View.GONE);
					break;
				}
			} else
				adminView.setVisibility(View.GONE);
			if (!memberManager.isSelectAll())
				checkBox.setVisibility(View.GONE);
			else {
				checkBox.setVisibility(View.VISIBLE);
				if (ment.isMuted())
					checkBox.setImageResource(R.drawable.photo_item_selected);
				else
					checkBox.setImageResource(R.drawable.photo_item_unselected);
			}
			// An unselected item queues an ObjectInfoMessage for its key at most once, because
			// markDirty runs first and the isDirty check skips it on later binds.
			if (!ment.isSelected()) {
				if (!ment.isDirty()) {
					ment.markDirty();
					activity.addTask(ObjectInfoMessage.createWithTextAndFlag(
							0, ment.getKey(), true));
				}
			}
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the row and not the member.
		return position;
	}
}
