/*
 * Base for message-content holders: it stores the activity and root view for subclasses in this
 * package and a private type code, and requires bind.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.ChatMsgViewData;

abstract class MsgItemHolder
{

	BaseActivity activity = null;
	
	View rootView = null;
	
	private int type = -1;
	
	MsgItemHolder(BaseActivity activity, View root, int type)
	{
		this.activity = activity;
		this.rootView = root;
		this.type = type;
	}
	
	public abstract void bind(ChatMsgViewData msg);
	
}
