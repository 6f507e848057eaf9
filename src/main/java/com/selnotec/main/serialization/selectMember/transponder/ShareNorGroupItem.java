/*
 * Shares a group card with chosen recipients, following the same build-once, queue-per-member path
 * as the user card but carrying group id, group name and the group's host name. The host name
 * arrives asynchronously: initSelectMemberFG queues a subcommand-19 request for the group id, and
 * the handler registered on command 11 stores the reply's text in mHostName when its group id
 * matches. Until that reply arrives mHostName stays empty, so a card confirmed earlier carries an
 * empty "egowner".
 */
package com.selnotec.main.serialization.selectMember.transponder;

import android.os.Message;
import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.UserViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareNorGroupItem extends TransponderItemBase {
	private int mGroupId;
	private String mGroupName = "";
	/**
	 * Filled only by the command-11 reply; the empty string is what the card uses when no reply
	 * has come.
	 */
	private String mHostName = "";

	public ShareNorGroupItem(int groupId, String groupName) {
		super();

		mTitleRes = R.string.select_share_object;
		mGroupId = groupId;
		mGroupName = groupName;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
		super.initSelectMemberFG(selectMemberFG);

		// ask for the group host name, answered in the background handler
		ProcessPacket request = ProcessPacket.createRequestTypeOne(19);
		request.setParam1(mGroupId);
		mAct.addTask(request);
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		// Own devices are left out of both candidate lists, as for the user card.
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		// A null card means the one-second throttle fired, and false stops the base dialog from
		// showing its toast and leaving.
		ChatMsgViewData chatMsgViewData = packNameCardData();
		if (chatMsgViewData == null) {
			return false;
		}

		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			// One type-30 request is queued per member, and all of them share the same card data
			// and date stamp.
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
		mDialogStr = mAct.getStringRes(R.string.transmit_groupnamecard) + mGroupName;
		mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		super.registerBackgroundMsgHandler(activity);

		activity.registerHandler(11, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ProcessPacket process = ProcessPacket.fromBundle(msg.getData());

				// Only subcommand 19 is handled; other subcommands on command 11 are ignored.
				switch (process.getSubCMD()) {
				case 19: {
					int groupid = process.getParam1();
					AppLogger.logVerbose("abc ShareNorGroupItem onBackGroundMsg " + " groupid=" + groupid + " hostName="
							+ process.getText23());
					// Replies for other groups are dropped, so they can't overwrite this group's
					// host name.
					if (groupid == mGroupId) {
						mHostName = process.getText23();
					}
					break;
				}
				}
			}
		});
	}

	private ChatMsgViewData packNameCardData() {
		// -1 remains the sender uid when no current user data exists.
		int currentUid = -1;
		UserViewData userViewData = mAct.getMainApp().getUserViewData();
		if (userViewData != null) {
			currentUid = userViewData.getIndex();
		}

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
			// The keys here are gid, name and egowner, unlike the user card's uid, name and
			// digitId, and the start marker below differs as well.
			jsonItemObj.put("gid", mGroupId);
			jsonItemObj.put("name", mGroupName);
			jsonItemObj.put("egowner", mHostName);
		} catch (Exception e) {
		}

		JSONArray arrayJson = new JSONArray();
		arrayJson.put(jsonItemObj);

		// group card span: start marker, JSON payload, end marker
		return "@!#16&" + arrayJson.toString() + "#!@";
	}
}
