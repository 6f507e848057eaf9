/*
 * Holds the history hint row of the chat list. It only looks up the hint layout and toggles its
 * visibility; renderContent does nothing, so binding a message leaves the row as laid out.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.viewData.ChatMsgViewData;

public class HintMsgHolder extends MsgViewHolder
{

	private RelativeLayout hintLayout = null;

	public HintMsgHolder(BaseActivity activity, ChatMsgAdapter parent, View convertView)
	{
		super(activity, parent, convertView, 0);
		activity = activity;
		itemView = convertView;
		bindViews();
	}

	private void bindViews()
	{
		// The hint layout is looked up inside the item view once, at construction.
		hintLayout = (RelativeLayout) itemView.findViewById(R.id.fake_msg_hint_history);
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		// Hides or shows the inner hint layout, not itemView itself.
		hintLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void renderContent(ChatMsgViewData viewData)
	{
	}
}
