/*
 * Forwards existing chat content, whether messages, server images or a video, to chosen members.
 * The static builders pack a CCTransmit of type 1, 3 or 4, and getTransponderMsgItem wraps it in
 * an item whose dialog preview depends on the type and the count. transmit then queues one
 * subcommand-18 request that carries the transmit and every recipient's hash key.
 */
package com.selnotec.main.serialization.selectMember.transponder;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.List;

public class TransponderMsgItem extends TransponderItemBase {
	private CCTransmit mMsgTransmit;

	/**
	 * Private, so instances come only from the getTransponderMsgItem factories.
	 */
	private TransponderMsgItem(@NonNull CCTransmit msgTransmit) {
		mMsgTransmit = msgTransmit;
	}

	@Override
	protected boolean transmit(HashList<String, BaseViewData> members) {
		// One request covers all recipients, rather than one request per member.
		ChatRequest request = ChatRequest.newBySubCmd(18);
		request.setTransmit(mMsgTransmit);
		request.setHashkeyCount(members.size());
		for (int i = 0; i < members.size(); i++) {
			BaseViewData item = members.getAt(i);
			request.setTransponderHashkey(i, item.getKey());
		}
		mAct.addTask(request);
		return true;
	}

	public static CCTransmit getMsgTransmit(String hashKey, ArrayList<String> fingerPrintList, ArrayList<String> serverFileUrls, int comFrom) {
		// Type 1 carries the source chat's hash key, the message fingerprints, the server file
		// URLs and the comFrom value.
		CCTransmit msgTransmit = new CCTransmit(1);
		msgTransmit.setHashKey(hashKey);
		msgTransmit.setFingerPrint(fingerPrintList);
		msgTransmit.setImageUrls(serverFileUrls);
		msgTransmit.setComFrom(comFrom);
		return msgTransmit;
	}

	public static CCTransmit getImageTransmit(String hashKey, ArrayList<String> serverImageUrls) {
		CCTransmit msgTransmit = new CCTransmit(3);
		msgTransmit.setHashKey(hashKey);
		msgTransmit.setImageUrls(serverImageUrls);
		return msgTransmit;
	}

	public static CCTransmit getVideoTransmit(int videoKeyId) {
		CCTransmit msgTransmit = new CCTransmit(4);
		msgTransmit.setVideoKeyId(videoKeyId);
		return msgTransmit;
	}

	public static TransponderMsgItem getTransponderMsgItem(BaseActivity activity, @NonNull CCTransmit transmit) {
		TransponderMsgItem msgItem = new TransponderMsgItem(transmit);
		switch (transmit.getType()) {
		// Type 1 gets a rich preview only when there is one fingerprint, comFrom is 0 and the
		// message is still in the local list for that chat; otherwise a single message leaves the
		// dialog text empty.
		case 1: {
			List<String> fingerPrints = transmit.getFingerPrint();
			int count = fingerPrints.size();
			if (count == 1) {
				if (transmit.getComFrom() == 0) {
					ChatMsgGroupList chatMsgGroupList = activity.getMainApp().getChatMessageManager().getMsgList(transmit.getHashKey());
					if (chatMsgGroupList != null) {
						String fingerPrint = fingerPrints.get(0);
						ChatMsgViewData chatMsgViewData = chatMsgGroupList.findMsgAcrossGroups(fingerPrint);
						if (chatMsgViewData != null) {
							return getTransponderMsgItem(activity, transmit, chatMsgViewData);
						}
					}
				}
			} else {
				// For three fingerprints, the multi-message string is formatted with 3; an empty
				// list also lands here, formatted with 0.
				msgItem.setDialogStr(String.format(activity.getStringRes(R.string.multi_msg_transmit), count));
			}
			break;
		}
		case 3: {
			int count = transmit.getImageUrls().size();
			if (count == 1) {
				// Setting the URL makes the base dialog skip the local-path image and show this
				// one instead.
				msgItem.setDialogImageUrl(transmit.getImageUrls().get(0));
				String imageUrl = transmit.getImageUrls().get(0);
				AppLogger.logVerbose("abc TransponderMsgItem getTransponderMsgItem  imageUrl=" + imageUrl);
			} else {
				msgItem.setDialogStr(count + activity.getStringRes(R.string.multi_transmit_image_suffix));
			}
			break;
		}
		}

		// Video transmits (type 4) reach here with no preview text or image set.
		return msgItem;
	}

	public static TransponderMsgItem getTransponderMsgItem(BaseActivity activity, CCTransmit transmit, @NonNull ChatMsgViewData chatMsgViewData) {
		TransponderMsgItem msgItem = new TransponderMsgItem(transmit);
		// A single-image message is previewed through the local path of its thumbnail, which is
		// derived from the first span's text; any other message is previewed as its forward text.
		if (chatMsgViewData.isSingleImageMsg()) {
			ImageSpanData imageSpanData = (ImageSpanData) chatMsgViewData.getSpanList().get(0);
			String dialogImagePath = activity.getMainApp().getImagePath(ThumbImageDownloadTask.thumbFileName(imageSpanData.getText()));
			msgItem.setDialogImagePath(dialogImagePath);
		} else {
			msgItem.setDialogStr(chatMsgViewData.buildForwardText(activity));
		}
		return msgItem;
	}
}
