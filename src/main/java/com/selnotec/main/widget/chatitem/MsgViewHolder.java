package com.selnotec.main.widget.chatitem;

import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.viewData.ChatMsgViewData;

abstract class MsgViewHolder
{
	BaseActivity mActivity = null;
	ChatMsgAdapter mAdapter = null;
	View mRoot = null;
	private int mViewType = -1;
	ChatMsgViewData mMsg = null;

	MsgViewHolder(BaseActivity activity, ChatMsgAdapter parent, View convertView, int viewType)
	{
		mActivity = activity;
		mAdapter = parent;
		mRoot = convertView;
		mViewType = viewType;
	}

	public abstract void setVisible(boolean isVisible);

	protected abstract void renderContent(ChatMsgViewData viewData);

	public void bind(ChatMsgViewData viewData)
	{
		// Stores the message before rendering so subclasses can read mMsg inside renderContent.
		mMsg = viewData;
		renderContent(mMsg);
	}
}
