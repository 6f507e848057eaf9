/*
 * Base class for chat list holders that keeps the activity, adapter, item view, a view type and
 * the last bound message. Subclasses supply setVisible and renderContent. bind stores the message
 * and then calls renderContent with it, so callers go through bind rather than renderContent.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.viewData.ChatMsgViewData;

abstract class MsgViewHolder
{
	BaseActivity activity = null;
	ChatMsgAdapter adapter = null;
	View itemView = null;
	private int mViewType = -1;
	ChatMsgViewData msg = null;

	MsgViewHolder(BaseActivity activity, ChatMsgAdapter parent, View convertView, int viewType)
	{
		this.activity = activity;
		adapter = parent;
		itemView = convertView;
		mViewType = viewType;
	}

	public abstract void setVisible(boolean isVisible);

	protected abstract void renderContent(ChatMsgViewData viewData);

	public void bind(ChatMsgViewData viewData)
	{
		// Stores the message before rendering so subclasses can read msg inside renderContent.
		msg = viewData;
		renderContent(msg);
	}
}
