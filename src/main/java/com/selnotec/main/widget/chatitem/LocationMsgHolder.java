/*
 * Shows a location message as a name and an address inside a bubble whose background depends on
 * type 0 or 1. bind keeps the first location span and the message id. A tap first checks network
 * state and that a location is bound, then builds an AddressData from the span, adds the chat's
 * session key and name, and opens the location detail screen.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.SpanData.LocationSpanData;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.serialization.location.MsgDetailLocationItem;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.CCEllipszingTextView;

public class LocationMsgHolder extends MsgItemHolder
{

	private int type = -1;
	
	private RelativeLayout container = null;
	
	private ImageView logoView = null;
	
	private CCEllipszingTextView nameView = null;
	
	private CCEllipszingTextView addressView = null;
	
	private LocationSpanData location = null;
	
	private String msgFingerprint = "";
	
	public LocationMsgHolder(BaseActivity activity, View root, int type)
	{
		// The constructor's type picks the bubble background. The base class always receives 5.
		super(activity, root, 5);
		this.type = type;
		this.findViews();
		this.setClickListeners();
	}
	
	private void setClickListeners()
	{
		this.container.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
	            // 0 表示当前无网络
	            if (activity.getMainApp().getNetworkMonitor().getState() == 0)
	            {
	                activity.showMessage(activity.getString(R.string.net_error_please_check));
	                return;
	            }
	            // location is null until a bind finds a location span, so a tap before that does
	            // nothing.
	            if (location == null)
	            {
	                return;
	            }
	            ChatMsgManager2 chatMgr = activity.getMainApp().getChatMessageManager();
	            // The fields are not copied name for name: the span's name goes to country, its
	            // address to province and its number to placeName.
	            AddressData addrData = new AddressData();
	            addrData.setLatitude(location.getLatitude());
	            addrData.setLongitude(location.getLongitude());
	            addrData.setCountry(location.getName());
	            addrData.setProvince(location.getAddress());
	            addrData.setCity(location.getCity());
	            addrData.setDistrict(location.getDistrict());
	            addrData.setStreet(location.getStreet());
	            addrData.setPlaceName(location.getNumber());
	            // The item carries the message id as its fingerprint and is marked as coming from
	            // the chat.
	            MsgDetailLocationItem item = new MsgDetailLocationItem(addrData);
	            item.setChatActivityHashKey(chatMgr.getSessionKey());
	            item.setChatActivityName(chatMgr.getChatName());
	            item.setMsgFingerprint(msgFingerprint);
	            item.setFromChat(true);
	            ActivitySwitcher.switchToDetailLocation(activity, item);
				
			}
		});
        this.container.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                return false;
            }
        });
	}

	private void findViews()
	{
		this.container = (RelativeLayout)this.rootView;
		this.logoView = (ImageView)this.rootView.findViewById(R.id.iv_locationlogo);
		this.nameView = (CCEllipszingTextView)this.rootView.findViewById(R.id.location_name);
		this.addressView = (CCEllipszingTextView)this.rootView.findViewById(R.id.location_address);
        int background = 0;
        switch(this.type)
        {
            case 0:
            	background = R.drawable.cc_msg_item_bg_rec;
                break;
            case 1:
            	background = R.drawable.cc_msg_item_bg_send;
                break;
        }
        // For types other than 0 or 1, background is 0, and setBackgroundResource(0) removes the
        // background.
        this.container.setBackgroundResource(background);
	}
	@Override
	public void bind(ChatMsgViewData msg)
	{
		// The id is stored even when there is no location span. The early return then leaves the
		// text from an earlier bind in place.
		this.location = msg.findFirstLSpan();
		this.msgFingerprint = msg.getMsgId();
		if (this.location == null)
		{
			return;
		}
		this.nameView.setMaxLines(1);
		this.addressView.setMaxLines(2);
		// The name view shows the span's number on one line, and the full address gets up to two
		// lines.
		this.nameView.setText(this.location.getNumber());
		this.addressView.setText(this.location.getFullAddress());
	}
	
	public void setVisible(boolean visible)
	{
		this.container.setVisibility(visible == true ? View.VISIBLE : View.GONE);
	}
}
