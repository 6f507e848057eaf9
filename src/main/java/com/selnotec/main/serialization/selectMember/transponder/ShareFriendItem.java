/*
 * Shares a user's contact card with chosen recipients. The card is built once as read-only chat
 * text holding a JSON payload, and then one chat request per recipient is queued on the activity.
 * initDialog supplies the preview line and the success toast that the base dialog shows before
 * transmit runs.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.UserViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFriendItem extends TransponderItemBase {
	private int mUserId;
	private String mName;
	private String mDigitId;
	
	public ShareFriendItem(int userId, String name, String digitId) {
		super();
		mTitleRes = R.string.select_share_object;
		mUserId = userId;
		mName = name;
		mDigitId = digitId;
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		// Own devices are left out of both the recent and the search candidate lists.
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		// Null means the send was throttled, and returning false makes the base dialog skip its
		// success toast and page switch.
		ChatMsgViewData chatMsgViewData = packNameCardData();
		if (chatMsgViewData == null) {
			return false;
		}

		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			// Each member gets a separate request keyed by its hash key, but every request carries
			// the same card view data in slot 0, stamped with the message date as year.month.day
			// digits.
			ChatRequest packet = ChatRequest.newType30Request(item.getKey());

			String sendTime = TimeUtil.formatSeconds(chatMsgViewData.getMsgTime(), "yyyy.MM.dd");
			packet.addIndexedInt(0, MessageQueue.parseDigits(sendTime));
			packet.setGroupMsgNum(1);
			packet.fillFromViewData(0, chatMsgViewData);
			packet.resetIndex();
			mAct.addTask(packet);
		}
		return true;
	}

	@Override
	protected void initDialog() {
		mDialogStr = mAct.getStringRes(R.string.transmit_namecard) + mName;
		mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
	}

	private ChatMsgViewData packNameCardData() {
		// -1 stays as the sender uid when the app has no current user data.
		int currentUid = -1;
		UserViewData userViewData = mAct.getMainApp().getUserViewData();
		if (userViewData != null) {
			currentUid = userViewData.getIndex();
		}

		// When fewer than one second has elapsed according to TimeUtil, the user is asked to slow
		// down and no card is built.
		if (TimeUtil.getElapsedSeconds() < 1) {
			mAct.showMessageRes(R.string.please_slow_send_speed);
			return null;
		}

		ChatMsgViewData chatMsgViewData = new ChatMsgViewData(mAct.getMainApp());
		chatMsgViewData.setSenderUid(currentUid);
		chatMsgViewData.setReadOnly(true);

		chatMsgViewData.setPlainText(packSelectedCardItem());
		return chatMsgViewData;
	}
	
	private String packSelectedCardItem() {
		JSONObject jsonItemObj = new JSONObject();
		try {
			jsonItemObj.put("uid", mUserId);
			jsonItemObj.put("name", mName);
			jsonItemObj.put("digitId", mDigitId);
		} catch (Exception e) {
		}
		
		// For uid 42 the payload is a one-element array holding a single object with uid, name and
		// digitId. The fields are written into the object before it is wrapped, and the array text
		// is placed between the markers below.
		JSONArray arrayJson = new JSONArray();
		arrayJson.put(jsonItemObj);
		
		// user card span: start marker, JSON payload, end marker
		return "@!#3&" + arrayJson.toString() + "#!@";
	}
}
