/*
 * Shows chat message records as groups of RankBoard children in an expandable list, building on
 * ChatMsgAdapter. reloadMessages pulls the current groups from the ChatMsgRecordManager and hands
 * them to the superclass. getChildView looks up the child item itself and binds it through a
 * per-row MsgItemHolder, which wraps a ChatMsgRecordHolder. release clears the superclass state
 * and then nulls the activity, inflater, groups and record source, all of which row creation
 * relies on.
 */
package com.selnotec.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.chatMsg.ChatMsgRecordManager;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RankBoard;
import com.selnotec.main.widget.chatitem.ChatMsgRecordHolder;

public class ChatMsgRecordAdapter extends ChatMsgAdapter
{
	private ChatMsgRecordActivity activity2;
	private LayoutInflater inflater2;
	private ChatMsgRecordManager recordSource;

	/**
	 * Starts as an empty group list, so getChildView has something to query before the first
	 * reload.
	 */
	private ChatMsgGroupList groupList = null;

	public ChatMsgRecordAdapter(ChatMsgRecordActivity activity,
			ChatMsgRecordManager fileSource)
	{
		super(activity);

		this.activity2 = activity;
		this.inflater2 = this.activity2.getLayoutInflater();
		this.recordSource = fileSource;
		this.groupList = new ChatMsgGroupList();
	}

	@Override
	public void reloadMessages()
	{
		this.groupList = this.recordSource.getMsgGroups();
		super.setMsgCollection(this.groupList);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		RankBoard board = null;
		// If the group or the child is missing, item stays null and that null is passed on to
		// bindMsgItem.
		if (this.groupList != null)
		{
			board = this.groupList.getGroup(groupPosition);
		}

		ChatMsgViewData item = null;
		if (board != null)
		{
			item = board.getItemAt(childPosition);
		}

		if (convertView == null)
		{
			convertView = inflater2.inflate(R.layout.msg_new, parent, false);
			MsgItemHolder holder = new MsgItemHolder(convertView);
			convertView.setTag(holder);
			// Clears the will-not-draw flag so the row's own drawing pass runs.
			convertView.setWillNotDraw(false);

			holder.bindMsgItem(item);
		}
		else
		{
			MsgItemHolder holder = (MsgItemHolder) convertView.getTag();
			holder.bindMsgItem(item);
		}

		return convertView;
	}

	@Override
	public void release()
	{
		super.release();

		this.activity2 = null;
		this.inflater2 = null;
		this.groupList = null;
		this.recordSource = null;
	}

	class MsgItemHolder
	{
		private View itemView;
		private ChatMsgRecordHolder itemWidget;

		private ChatMsgViewData currentItem = null;

		MsgItemHolder(View itemView)
		{
			this.itemView = itemView;
			// Each holder receives the activity, this adapter and the record source as they stand
			// when the row is first inflated.
			this.itemWidget = new ChatMsgRecordHolder(activity2,
					ChatMsgRecordAdapter.this,
					ChatMsgRecordAdapter.this.recordSource,
					this.itemView);
		}

		void bindMsgItem(ChatMsgViewData item)
		{
			this.currentItem = item;
			this.itemWidget.bind(this.currentItem);
		}
	}
}
