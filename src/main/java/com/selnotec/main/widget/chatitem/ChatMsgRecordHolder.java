/*
 * Does the same row switching as the chat screen's holder for browsing message records, but with
 * four row types and no sensitive-word row. Selection lives in the ChatMsgRecordManager cache
 * passed in, and the overlay shows while that manager reports isRefreshing. bind also highlights
 * the row whose id equals the manager's search key. A tap toggles the cached state and, inside
 * ChatMsgRecordActivity only, updates the menu and the icon.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.adapter.ChatMsgRecordAdapter;
import com.selnotec.main.chatMsg.ChatMsgRecordManager;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.view.ChatMsgRecordView;
import com.selnotec.main.viewData.ChatMsgViewData;

public class ChatMsgRecordHolder
{

	private BaseActivity activity = null;
	
	private View rootView = null;
	
	private ChatMsgRecordManager chatHelper = null;
	
	private ChatMsgRecordAdapter adapter = null;
	
	private ChatMsgViewData message = null;
	
	private HashList<Integer, MsgViewHolder> holderCache = null;
	
	private RelativeLayout msgLayout = null;

	private RelativeLayout coverLayout = null;

	private ImageView selectIcon = null;

	/**
	 * The manager is supplied by the caller instead of being fetched from the app, so the cache
	 * and search key belong to that caller.
	 */
	public ChatMsgRecordHolder(BaseActivity activity, ChatMsgRecordAdapter adapter, ChatMsgRecordManager chatHelper, View root)
	{
		this.activity = activity;
		this.chatHelper = chatHelper;
		this.adapter = adapter;
		this.rootView = root;
		this.holderCache = new HashList<>();
		this.findViews();
		this.setupClick();
	}
	
	private void findViews()
	{
		this.msgLayout = (RelativeLayout)this.rootView.findViewById(R.id.msg);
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
				if (message == null)
				{
					return;
				}
				boolean isCacheMsg = chatHelper.hasCachedMsg(message.getMsgId());
				boolean refresh = true;
				if (!isCacheMsg)
				{
					// When cacheMsg returns false, a toast appears only for forwardable messages.
					// The toast text joins max_message, a literal "9" and max_message_per. For
					// non-forwardable messages refresh stays true.
					if (!chatHelper.cacheMsg(message))
					{
						if (message.canForward())
						{
							activity.showMessage(activity.getString(R.string.max_message) + "9" + activity.getString(R.string.max_message_per));
							refresh = false;
						}
					}
				}
				else
				{
					chatHelper.removeCachedMsg(message);
				}
				if (refresh)
				{
					// The cast needs a ChatMsgRecordActivity. In any other host activity, a tap
					// changes the cache but redraws neither the menu nor the icon.
					if (activity instanceof ChatMsgRecordActivity)
					{
						((ChatMsgRecordView)activity.getBaseView()).updateMenuState();
						refreshSelection();
					}

				}
			}
		});

	}
	
	private MsgViewHolder getHolder(int type)
	{
		// Only types 0 to 3 are built here. Any other code returns null and bind stops.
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
		String searchKey = this.chatHelper.getSearchKey();
		// The row whose message id equals the search key gets the selected background. It is set
		// before the type is chosen, so it applies to every row type. getMsgId must be non-null.
		boolean isTargetMsg = this.message.getMsgId().equals(searchKey);
		this.msgLayout.setBackgroundColor(this.activity.getColorRes(isTargetMsg ? R.color.search_select_msg_bg_color : R.color.search_unselect_msg_bg_color));
		int type = 0;
		// Follows the same precedence as the chat holder, minus the sensitive-word check, so those
		// ids fall through to the read-state, type and read-only rules.
		if (msg.getForwardState() == 1)
		{
			type = 2;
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
		// Hides every cached type except the chosen one, because all holders draw into the same
		// rootView.
		for (int i = 0; i < this.holderCache.size(); i++)
		{
			this.holderCache.getAt(i).setVisible(this.holderCache.keyAt(i) == type);
		}
		holder.bind(msg);
		this.refreshSelection();
	}

	private void refreshSelection()
	{
		// Called only after message is set, from bind or from a tap that checked it, so message is
		// non-null here.
		if (this.chatHelper.isRefreshing())
		{
			this.coverLayout.setVisibility(View.VISIBLE);
			if (!this.message.canForward())
			{
				this.selectIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.selectIcon.setVisibility(View.VISIBLE);
				boolean isSelected = this.chatHelper.hasCachedMsg(this.message.getMsgId());
				this.selectIcon.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
			}
		}
		else
		{
			this.coverLayout.setVisibility(View.GONE);
			this.selectIcon.setVisibility(View.GONE);
		}
	}
}
