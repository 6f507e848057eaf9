/*
 * Hosts one chat list row and switches it between several message views, picking one from the
 * message's forward state, id, read state, type and read-only flag. Each view holder is created
 * lazily per type over the same root view and cached. bind shows the chosen holder, hides every
 * other cached one, binds the message and then updates the selection overlay. The overlay appears
 * only while the chat manager reports temp-hidden mode, and tapping it adds the message to or
 * removes it from the manager's snap-chat selection, then refreshes the activity's bottom bar.
 * isContentVisible reports whether enough of the row is on screen.
 */
package com.selnotec.main.widget.chatitem;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.ChatMsgViewData;

public class ChatMsgHolder
{

	/**
	 * The two sensitive-word hint rows are recognised by message id. Both ids share the MD5 of one
	 * fixed string as a prefix and differ only in the TRUE or FALSE suffix.
	 */
	public static final String SENSITIVE_TRUE_KEY = HashUtil.md5("\u654f\u611f\u8bcd\u63d0\u793a") + "TRUE";

	public static final String SENSITIVE_FALSE_KEY = HashUtil.md5("\u654f\u611f\u8bcd\u63d0\u793a") + "FALSE";

	private BaseActivity activity = null;
	
	private View rootView = null;
	
	private ChatMsgManager2 chatHelper = null;
	
	private ChatMsgAdapter adapter = null;
	
	private ChatMsgViewData message = null;
	
	/**
	 * Maps a row type (0 to 4) to its view holder, so each type is built at most once per row.
	 */
	private HashList<Integer, MsgViewHolder> holderCache = null;
	
	private RelativeLayout msgLayout = null;
	
	private View contentView = null;

	private RelativeLayout coverLayout = null;

	private ImageView selectIcon = null;
	
	public ChatMsgHolder(BaseActivity activity, ChatMsgAdapter adapter, View root)
	{
		this.activity = activity;
		this.chatHelper = this.activity.getMainApp().getChatMessageManager();
		this.adapter = adapter;
		this.rootView = root;
		this.holderCache = new HashList<>();
		this.findViews();
		this.setupClick();
	}
	
	private void findViews()
	{
		this.msgLayout = (RelativeLayout)this.rootView.findViewById(R.id.msg);
		this.contentView = this.rootView.findViewById(R.id.rl_msg_content);
		this.coverLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_msg_cover);
		this.selectIcon = (ImageView)this.rootView.findViewById(R.id.iv_select);
	}
	
	private void setupClick()
	{
		this.coverLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps count only in temp-hidden mode, for a bound message that can be forwarded.
				if (!chatHelper.isTempHidden())
				{
					return;
				}
				if (message == null)
				{
					return;
				}
				if (!message.canForward())
				{
					return;
				}
				boolean isSelected = chatHelper.isSnapChatMsg(message.getMsgId());
				boolean refresh = true;
				if (!isSelected)
				{
					// A false result from addSnapChatMsg is treated as the selection limit: the
					// max_message toast is shown and nothing is refreshed.
					if (!chatHelper.addSnapChatMsg(message))
					{
						activity.showMessage(activity.getString(R.string.max_message));
						refresh = false;
					}
				}
				else
				{
					chatHelper.removeSnapChatMsg(message);
				}
				// On an add or a removal, the activity's bottom bar is refreshed, which requires
				// its base view to be a ChatView, and then the icon is redrawn.
				if (refresh)
				{
					((ChatView)activity.getBaseView()).refreshBottomBar();
					refreshSelection();
				}
			}
		});
		
	}
	
	private MsgViewHolder getHolder(int type)
	{
		// Type codes outside 0 to 4 produce null, which is not cached. bind then returns without
		// changing what is shown.
		MsgViewHolder viewHolder = this.holderCache.get(type);
		if (viewHolder == null)
		{
			switch (type)
			{
				case 0:
					viewHolder = new ReceiveMsgView(this.activity, this.adapter, this.rootView);
					break;
				case 1:
					viewHolder = new SendMsgView(this.activity, this.adapter, this.rootView);
					break;
				case 2:
					viewHolder = new HintMsgHolder(this.activity, this.adapter, this.rootView);
					break;
				case 3:
					viewHolder = new NoHeaderMsgView(this.activity, this.adapter, this.rootView);
					break;
				case 4:
					viewHolder = new RiskHintView(this.activity, this.adapter, this.rootView);
					break;
			}
			if (viewHolder != null)
			{
				this.holderCache.put(type, viewHolder);
			}
		}
		return viewHolder;
	}

	public void bind(ChatMsgViewData msg)
	{
		if (msg == null)
		{
			return;
		}
		this.message = msg;
		// Precedence: forwardState 1 (a hint row) beats the sensitive keys, which beat the
		// read-state and message-type checks. Anything else is a received row, unless it is
		// read-only (sent by this user), which uses the send view.
		int type = 0;
	    if (this.message.getForwardState() == 1)
		{
			type = 2;
		}
		else if (TextUtils.equals(this.message.getMsgId(), SENSITIVE_TRUE_KEY)
				 || TextUtils.equals(this.message.getMsgId(), SENSITIVE_FALSE_KEY))
		{
			type = 4;
		}
		//  除敏感词外,以无头像的形式显示
	    else if (this.message.getReadState() == 2
	             || this.message.getReadState() == 4
	             || this.message.getReadState() == 5
	             || this.message.getReadState() == 6
	             || this.message.getMsgType() == 8
	             || this.message.getMsgType() == 10
	             || this.message.getMsgType() == 11
	             || this.message.getMsgType() == 13)
		{
			type = 3;
	
		}
		else
		{
			if (this.message.isReadOnly())
			{
				type = 1;
			}
		}
		MsgViewHolder holder = this.getHolder(type);
		if (holder == null)
		{
			return;
		}
		// All holders share rootView. Hiding every other cached type stops a reused row that
		// earlier showed another type from displaying two views at once.
		for (int i = 0; i < this.holderCache.size(); i++)
		{
			this.holderCache.getAt(i).setVisible(this.holderCache.keyAt(i) == type);
		}
		holder.bind(msg);
		// Runs after the holder binds, so the overlay reflects the new message's forwardability
		// and selection.
		refreshSelection();
	}

	private void refreshSelection()
	{
		if (this.chatHelper.isTempHidden() && this.message != null)
		{
			this.coverLayout.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the icon's space while the cover still takes the tap. Outside
			// temp-hidden mode, both views are set to GONE.
			if (!this.message.canForward())
			{
				this.selectIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.selectIcon.setVisibility(View.VISIBLE);
				boolean isSelected = this.chatHelper.isSnapChatMsg(this.message.getMsgId());
				this.selectIcon.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
			}
		}
		else
		{
			this.selectIcon.setVisibility(View.GONE);
			this.coverLayout.setVisibility(View.GONE);
		}
	}

	public ChatMsgViewData getMessage()
	{
		return this.message;
	}
	
	// 判断Item可显示区域是否足够大
	public boolean isContentVisible()
	{
		// With a screen height of 1920, a 600 px item (below 960) needs more than 400 px visible,
		// a 1200 px item needs more than 600 px, and a 2400 px item needs more than 1280 px.
		boolean flag = true;
		Rect tempRect = new Rect();
		this.contentView.getGlobalVisibleRect(tempRect);
		int viewHeight = this.contentView.getHeight();
		int screenHeight = ScreenInfo.getScreenHeight();
		// 正常item
		int height = viewHeight;

		// The do-while(false) runs once. Each break simply jumps to the return with flag set to
		// false.
		do
		{
			// 正常高度Item,需三分之二以上可见
			if (height < screenHeight / 2)
			{
				if (tempRect.height() <= viewHeight * 2 / 3)
				{
					flag = false;
					break;
				}
			}
			// 大item
			else if (height < screenHeight)
			{
				if (tempRect.height() <= height / 2)
				{
					flag = false;
					break;
				}
			}
			else
			{
				if (tempRect.height() <= screenHeight * 2 / 3)
				{
					flag = false;
					break;
				}
			}
		}
		while (false);
		return flag;
	}

}
