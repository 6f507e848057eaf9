/*
 * Holds one chat message for display: bindFromPacket copies one indexed entry of a ChatRequest
 * into fields, and parseSpanData decodes the entry's byte payload into BaseSpanData objects. It
 * applies those objects to the SpannableString made from the plain text. Parsing also fills
 * derived state (quoteKind, quoteParts, faceNames, faceIds, shortVideoIds, isMarked), which the
 * is/has/can methods read to decide bubble layout and which long-press actions are offered.
 * Several builders produce decorated text; buildSpannedText, buildEditedText, getSnapChatText and
 * getRecallText keep their result in a field and reuse it on later calls. The delete methods turn
 * this message's id and sequence into a ChatRequest queued on the activity.
 */
package com.selnotec.main.viewData;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.SpanData.AppSpanData;
import com.selnotec.main.chatMsg.SpanData.AudioSpanData;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.CallSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData;
import com.selnotec.main.chatMsg.SpanData.CardSpanData2;
import com.selnotec.main.chatMsg.SpanData.CardSpanData3;
import com.selnotec.main.chatMsg.SpanData.FileSpanData;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;
import com.selnotec.main.chatMsg.SpanData.ListSpanData;
import com.selnotec.main.chatMsg.SpanData.LocationSpanData;
import com.selnotec.main.chatMsg.SpanData.ReplySpanData;
import com.selnotec.main.chatMsg.SpanData.VideoSpanData;
import com.selnotec.main.chatMsg.SpanData.VoiceSpanData;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.chatMsg.span.BoundedImageSpan;
import com.selnotec.main.chatMsg.span.ChatLinkSpan;
import com.selnotec.main.chatMsg.span.ColoredActionSpan;
import com.selnotec.main.chatMsg.span.MessageSpan;
import com.selnotec.main.chatMsg.span.OnSpanClickListener;
import com.selnotec.main.chatMsg.span.SnapchatSpan;
import com.selnotec.main.chatMsg.span.TextClickSpan;
import com.selnotec.main.chatMsg.span.UrlClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.utils.StringPadder;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatMsgViewData {
	/**
	 * Shared by every instance; setMsgTime reads it when it fills formattedTime, so a change
	 * affects only messages whose time is set afterwards.
	 */
	public static String timeFormat = "HH:mm";
	private int msgType;
	private MainApp app = null;
	
	/**
	 * Filled from getMsgTypeWithSms in bindFromPacket; isSmsMsg checks it for 1, and
	 * isBlockedState and canForward check it for 2, 4, 5 and 6.
	 */
	private int readState;
	
	private String senderId;
	private String formattedTime = "";
	/**
	 * Stays -1 until bindFromPacket or setSenderUid runs, so isSelfSent and the recall checks see
	 * a value no user index is compared equal to unless one is -1.
	 */
	private int senderUid = -1;
	
	private int readCount, totalCount;
	private String msgId = "";
	
	private int receiverUid = -1;
	private boolean isSent, isRead, isExpanded;
	
	private int msgSeq, msgTime;
	
	private boolean readOnly = false;
	
	/**
	 * Values 1 and 3 get special handling in updateActionFlags, getMenuType and both delete
	 * methods.
	 */
	private int sendingState = -1;
	private String plainText = null;
	/**
	 * Created by setPlainText and decorated by parseSpanData; resetSpanViews sets it to null so
	 * buildSpannedText rebuilds it.
	 */
	private SpannableString spannedText = null;
	private SpannableString spannedCache = null;
	/**
	 * Trimmed text built once by buildEditedText; later calls reuse it instead of trimming again.
	 */
	private SpannableString editedSpanned = null;
	/**
	 * Null until parseSpanData receives a non-null payload; it is then cleared and refilled on
	 * each parse, in payload order.
	 */
	private ArrayList<BaseSpanData> spanList = null;
	
	private int localFileKey = -1;
	
	private ArrayList<String> faceNames = new ArrayList<>();
	private ArrayList<Integer> faceIds = new ArrayList<>();
	
	private ArrayList<Integer> shortVideoIds = new ArrayList<>();
	
	private boolean isVisible = true;
	
	/**
	 * Set to 1 when a type 2 (VoiceSpanData) span is parsed and to 2 when a type 25
	 * (AudioSpanData) span is parsed; 0 means neither was seen.
	 */
	private int quoteKind = 0;
	/**
	 * Two slots: [0] holds the audio path and [1] the span text or audio length, as filled in
	 * parseSpanData.
	 */
	private String[] quoteParts;
	
	private int forwardState = 0;
	private int insertIndex = -1;
	
	private boolean isMarked = false;
	private int ackSeq = -1;
	
	private int serverSeq = -1;
	
	/**
	 * In seconds; updateActionFlags allows recall only while the elapsed time since msgTime is at
	 * most this value.
	 */
	private static int recallTimeLimit = 120;

	private SpannableString recallText;
	private SpannableString snapChatText;
	
	/**
	 * -1 together with durationSeconds -1 means no playback timing is known, in which case
	 * getPlayProgress reports 1.
	 */
	private int startTime = -1;
	private int durationSeconds = -1;
	private boolean isPlaying;
	private boolean isPlayed;
	
	private int pendingCount = 0;
	
	public ChatMsgViewData(MainApp mainApp) {
		app = mainApp;
	}

	/**
	 * Reads every field for one index of the packet. The order matters: senderUid, msgId and
	 * readOnly must already be set, and setPlainText must create spannedText, before parseSpanData
	 * runs. Parsing copies msgId into the click spans, uses readOnly to mark spans selected, and
	 * applies every span to spannedText.
	 */
	public void bindFromPacket(int packetIndex, ChatRequest packet) {
		setSenderUid(packet.getIntSlot(packetIndex));
		setReceiverUid(packet.getReceiveId(packetIndex));
		setMsgSeq(packet.getServiceId(packetIndex));
		setMsgId(packet.getStr(packetIndex));		
		setReadOnly(packet.isGroupFlagA(packetIndex));	
		setExpanded(packet.isGroupFlagB(packetIndex));			
		setSendingState(packet.getSendStatus(packetIndex));
		setPlainText(packet.getText(packetIndex));
		parseSpanData(packet.getBytes(packetIndex));	
		// The flag is read from the packet as a whole, not per index; it runs after parsing
		// because it walks the freshly built spanList.
		notifyAtSpans(packet.getFlag18());
		setVisible(packet.isMsgRead(packetIndex));
		setSenderId(packet.getPercent(packetIndex));
		setMsgType(packet.getIntSlot2(packetIndex));
		setServerSeq(packet.getResourceByKey14(packetIndex));
		setLocalFileKey(packet.getIntSlot3(packetIndex));
		setReadState(packet.getMsgTypeWithSms(packetIndex));
		setInsertIndex(packet.getSendFailType(packetIndex));
		setPendingCount(packet.getMsgResource(packetIndex));
		setPlaying(packet.getFlag14(packetIndex));
		setDurationSeconds(packet.getCount15(packetIndex));
		setStartTime(packet.getCount16(packetIndex));
		setPlayed(packet.getFlag17(packetIndex));
		setSent(packet.isAtAll(packetIndex));
		setRead(packet.isConfirmed(packetIndex));
		setReadCount(packet.getConfirmedMember(packetIndex));		
		// Also refreshes formattedTime through timeFormat.
		setMsgTime(packet.getSert(packetIndex));	
	}
	
	//counts[0] - length of the text with face tags replaced
	//counts[1] - count of type 1 spans
	//counts[2] - count of type 0 spans
	//counts[3] - count of type 4 spans
	public int[] countSpans() {
		int[] counts = new int[]{0,0,0,0};
		String text = getPlainText();
		// plainText must be non-null here, since replaceFaceTags calls replaceAll on it. The
		// length counted is that of the text with each tag replaced by its bracketed label, not
		// the raw text length.
		counts[0] = replaceFaceTags(app, text).length();			
		if (spanList != null) {
			BaseSpanData dataObj;
			for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) { 
				dataObj = iterator.next(); 
				switch (dataObj.getType()) {
				case 0:
					counts[2] ++;
					break;
				case 1:
					counts[1] ++;
					break;
				case 4:
					counts[3] ++;
					break;
				}
			}
		}
		return counts;
	}
	
	public void setSenderId(String id) {
		senderId = id;
	}
	
	public String getSenderId() {
		return senderId;
	}
	
	public void setSenderUid(int id) {
		senderUid = id;
	}
	
	public int getSenderUid() {
		return senderUid;
	}
	
	private void setReceiverUid(int id) {
		receiverUid = id;
	}
	
	public int getReceiverUid() {
		return receiverUid;
	}
	
	public void setMsgSeq(int seq) {
		msgSeq = seq;
	}
	
	public int getMsgSeq() {
		return msgSeq;
	}

	public void setPlainText(String text) {
		plainText = text;
		// Any spans applied to the previous spannedText are lost; parseSpanData or
		// buildSpannedText must run again to decorate the new one.
		spannedText = new SpannableString(text);				
	}
	
	/**
	 * @return the text
	 */
	public String getPlainText() {
		return plainText;
	}

	private void setSendingState(int state) {
		sendingState = state;
	}
	
	public int getSendingState() {
		return sendingState;
	}

	private void setStartTime(int time) {
		startTime = time;
	}

	/**
	 * Widens the stored int; -1 still means unset.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setDurationSeconds(int dura) {
		durationSeconds = dura;
	}
	
	public int getDurationSeconds() {
		return durationSeconds;
	}

	public void setPlaying(boolean b) {
		isPlaying = b;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	public boolean isPlayed() {
		return isPlayed;
	}
	
	public void setPlayed(boolean b) {
		isPlayed = b;
	}
	
	/** Sent by this user (the current user's index). */
	public boolean isSelfSent() {
		// Returns false when no current user is known.
		UserViewData me = app.getUserViewData();
		return me != null && senderUid == me.getIndex();
	}

	/** A voice message: its voice span gives the file and its text. */
	public boolean isVoiceMsg() {
		// quoteKind 1 is set only by a parsed type 2 voice span, so this matches isQuoteMsg.
		return quoteKind == 1;
	}

	/** The voice file of a voice message (null: none). */
	public String getFileName() {
		// quoteParts[0] holds the voice span's audio path when quoteKind is 1.
		return isVoiceMsg() ? quoteParts[0] : null;
	}

	/** A snapchat message ends the automatic playing of the voice messages after one. */
	public boolean shouldStopQueue() {
		// Reflects the packet flag copied into isPlaying by bindFromPacket.
		return isPlaying;
	}

	/** A short message (SMS type): its text is confirmed by the receiver. */
	public boolean isSmsMsg() {
		return readState == 1;
	}

	/** Sized to its text: short messages are. */
	public boolean isAutoWidth() {
		return isSmsMsg();
	}

	/** The text width the sender estimated ("n''..."), "" when none. */
	public String getEstimateMinWidth() {
		return "";
	}

	/** The message kind (7: a call). */
	public int getState() {
		return msgType;
	}

	/** The message's media type (msg_with_sms_type). */
	public int getFileType() {
		return readState;
	}

	/** A titled or quoted message fills its bubble. */
	public boolean isFullCover() {
		return isTitledMsg();
	}

	/** Role labels (group roles of the sender) carried by the message: none here. */
	public boolean needsRoleUpdate() {
		return false;
	}

	public int[] getRoles() {
		return new int[0];
	}

	/** What stands for "everyone" in a short message to a group. */
	public String getMentionReplacement() {
		return "@" + app.getString(R.string.all_members);
	}

	/**
	 * The longest text shown before the message is cut: the host's limit (fallback), as no message
	 * carries a limit of its own (pendingCount holds the list its pictures open from, not a length).
	 */
	public int getMaxLength(int fallback) {
		return fallback;
	}

	/** The whole long text was fetched and opened. */
	public boolean isLongTextLoaded() {
		return isExpanded;
	}

	public boolean isLongTextShown() {
		return isExpanded;
	}

	public boolean isUnplayedAudio() {
		// True only while the playing flag is set, the message is not yet played, and it is not
		// read-only.
		return (isPlaying && !isPlayed && !readOnly);
	}
	
	public double getPlayProgress() {
		// Both timing values must be positive. Example: startTime 100, elapsed clock 130,
		// durationSeconds 60 gives (130 - 100) / 60 = 0.5; the ratio is not capped, so it passes 1
		// once the duration has elapsed.
		if ( (startTime > 0) && (durationSeconds > 0)) {
			double dura = TimeUtil.getElapsedSeconds() - startTime;
			dura /= durationSeconds;
			return dura;			
		}
		
		return 1;
	}
	
	public void setSent(boolean b) {
		isSent = b;
	}

	public boolean isSent() {
		return isSent;
	}

	/**
	 * When the flag is set, each parsed voice span is passed with this message's id, its audio
	 * path and its duration to the cache's clickPlayAudio; other span types are ignored.
	 */
	private void notifyAtSpans(boolean value) {
		if (value) {
			if (spanList != null) {
				for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
					BaseSpanData data = iterator.next();
					if (VoiceSpanData.class.isInstance(data)) {
						VoiceSpanData voice = (VoiceSpanData) data;
						app.getMiscCache().clickPlayAudio(msgId, voice.getAudioPath(), voice.getDuration(), null);
					}
				}
			}
		}
	}
	
	/**
	 * Built once and then returned from the field, so later changes to the span list do not alter
	 * it.
	 */
	public SpannableString getSnapChatText() {
		if (snapChatText != null)
		{
			return snapChatText;
		}
		
		// An audio or voice message gets orange text with a bounded voice drawable over its first
		// character only, so the string resource must not be empty.
		if (isQuoteMsg() || isTitledMsg()) {
			snapChatText = new SpannableString(app.getResourceString(R.string.snap_chat_msg_audio));
			snapChatText.setSpan(
					new ForegroundColorSpan( 
							app.getResourceColor(R.color.snapchat_msg_background_orange)), 
							0, snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BoundedImageSpan imageSpan = new BoundedImageSpan(app, R.drawable.voice_receive_default_3);
			snapChatText.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if (isSingleImageMsg()) {
			snapChatText = new SpannableString(app.getResourceString(R.string.snap_chat_msg_normal));
			ImageSpan imageSpan = new ImageSpan(app, R.drawable.ic_snap_chat_image, ImageSpan.ALIGN_BOTTOM);
			snapChatText.setSpan(imageSpan, 0, snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}else {
			snapChatText = new SpannableString(app.getResourceString(R.string.snap_chat_msg_normal));
			snapChatText.setSpan(
					new ForegroundColorSpan( 
							app.getResourceColor(R.color.snapchat_msg_background_orange)), 
							0, snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		
		// All three variants end with a SnapchatSpan carrying msgId over the full text.
		SnapchatSpan snapchatSpan = new SnapchatSpan(app, msgId);
		snapChatText.setSpan(snapchatSpan, 0, snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        return snapChatText;
	
	}
	
	/**
	 * Only the variant with the re-edit action is stored in recallText. The empty result without a
	 * reply span and the plain result without a recent message are rebuilt on every call.
	 */
	public SpannableString getRecallText(final BaseActivity activity) {
		if (recallText != null) {
			return recallText;
		}
		ReplySpanData replySpan = findRecallSpan();
		if (replySpan == null) {
			return new SpannableString("");
		}
		
		ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
		
		String recallInfo = replySpan.getText();
		// With no text in the reply span, the quoted display name for the span's msgType is used
		// instead.
		if (TextUtils.isEmpty(recallInfo)) {
			int msgType = replySpan.getMsgType();
			recallInfo = "\"" + chatMsgManager.getDisplayNameWithFlags(activity, msgType, false, true) + "\"";
		}
		
		recallInfo += activity.getStringRes(R.string.recalled_a_msg);
		
		// The recalled message is looked up by this message's id; the re-edit action is added only
		// when the manager still holds it.
		ChatMsgViewData msgViewData = chatMsgManager.getRecentMsg(msgId);
		AppLogger.logFatal("msgInfo", "CCMsgViewData,getRecallMsgString, "
				+ msgId + " , " + (msgViewData == null) );
		if (msgViewData == null) {
			
			return new SpannableString(recallInfo);
		}
		recallInfo += " ";
		// Marks where the re-edit label starts, so only that label becomes clickable.
		int start = recallInfo.length();
		recallInfo += activity.getStringRes(R.string.reEdit);
		// The copy text is captured when the string is built; clicking later inserts this captured
		// text through the manager's HashKeyListener, and does nothing if no listener is set.
		final String copyText = MessageCopyHelper.getMessageCopyText(activity, msgViewData, 0);
		recallText = new SpannableString(recallInfo);
		recallText.setSpan(new ColoredActionSpan(
				activity.getColorRes(R.color.background_head_bar), new OnSpanClickListener() {
			@Override
			public void onSpanClick(View v) {
				ChatMsgManager2.HashKeyListener hashkeyListener = MainApp.getInstance().getChatMessageManager().getHashKeyListener();
				if (hashkeyListener != null) {
					hashkeyListener.onInsertText(copyText);
				}
			}
		}), start, recallText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return recallText;
	}
	
	/**
	 * The recycle flag is pushed to every span even when the stored text is returned unchanged.
	 */
	public SpannableString buildSpannedText(boolean recycleOnUse) {
		if (recycleOnUse && spanList!=null) {
			for (BaseSpanData data : spanList) {
				data.setRecycleOnUse(true);
			}
		}
		
		// Normally false, because setPlainText always creates spannedText and parseSpanData has
		// already decorated it; the rebuild runs after resetSpanViews.
		if (spannedText == null) {
			if (plainText!=null) {
				spannedText = new SpannableString(plainText);
			}
			
			if (spanList != null) {
				for (BaseSpanData data : spanList) {
					data.applySpan(app, spannedText);
				}
			}
			
			// Messages with image or file spans register themselves in the manager's cache under
			// msgId.
			if (hasFaceNames()) {
				app.getChatMessageManager().addViewDataToCache(msgId, this);
			}	
		}
		
		return spannedText;
	}
	
	public SpannableString getSpannedText() {
		return buildSpannedText(false);
	}
	
	/**
	 * Converts a position in text without spans into one in the full text by adding the lengths of
	 * spans that start before the running position. A span starting inside the last counted span
	 * is skipped as nested. Example: startPos 5, spans [2,6) and [3,5): the first adds 4 to give
	 * 9; the second starts at 3, not past 6, and is skipped, so the result is 9.
	 */
	public int shiftPositionForSpans(int startPos) {
		int skippedEnd = -1;
		int nT = startPos;
		if (spanList != null) {
			for (BaseSpanData data : spanList) {
				if (data.getSpanStart() < nT) {
					if ((skippedEnd == -1) || (data.getSpanStart() > skippedEnd)) {
						skippedEnd = data.getSpanEnd();
						// A span longer than the running position adds only that position, so nT
						// doubles; for example nT 2 with a span [0,5) gives 4.
						nT += ((data.getSpanEnd() - data.getSpanStart()) > nT) ? nT: (data.getSpanEnd() - data.getSpanStart());
					}
				}
			}
		} 
		return nT;
	}
	
	/**
	 * Returns text cut to textEndLimit with appendText added. Type 6 and 17 spans longer than
	 * trimSize are also shortened to trimSize characters plus appendText. The span flags set while
	 * trimming (visible, reversed, trimmed) are used by applySpan and are reset at the end of each
	 * call.
	 */
	public SpannableString buildEditedText(String appendText, String afterText, int textEndLimit, int trimSize) {
		SpannableString spannedCache = null;
		int trimedEnd = 0;
		if (afterText != null) {
			// When afterText is given, this local text, not the stored one, receives the spans
			// below unless editedSpanned is built in this same call; textEndLimit must not exceed
			// afterText's length.
			spannedCache = new SpannableString(afterText.substring(0, textEndLimit) + appendText);
			trimedEnd = spannedCache.length();
		}
		
		if (editedSpanned == null) {			
			String oringinal = plainText;
			if (oringinal != null) {
				int reverseOffset = 0;
				int skippedEnd = 0;
				int skippedStart = 0;
				// offset in effect before the last trimmed span
				int prevOffset = 0;
				
				StringBuilder sBuilder = new StringBuilder();
				if (spanList != null) {
					for (BaseSpanData data : spanList) {
						// After a trim, spans starting between skippedStart and skippedEnd are
						// hidden. Spans starting after skippedEnd are shifted back by the total
						// removed so far, and others are shifted by the offset in effect before
						// the last trim.
						if (reverseOffset > 0 ) {
							if (data.getSpanStart() > skippedStart && data.getSpanStart() < skippedEnd) {
								data.setVisible(false);
								continue;	
							}
							else if (data.getStart() > skippedEnd) {
								data.setReversed(true);
								data.setReverseOffset(reverseOffset);
							}else if (prevOffset != 0){
								data.setReversed(true);
								data.setReverseOffset(prevOffset);
							}
						}					

						// Only type 6 and 17 spans that start before the cut and are longer than
						// trimSize are shortened.
						if (data.getSpanStart() < textEndLimit && (data.getSpanEnd() - data.getSpanStart())> trimSize
								&& (data.getType() == 6 || data.getType() == 17 )) {
							sBuilder.setLength(0);
							if (oringinal.length() >= data.getSpanStart() + trimSize && data.getSpanStart() >= 0) {
								boolean isFiltered = (data.getSpanStart() > -1);
								if (isFiltered) {
									sBuilder.append(oringinal.substring(0, data.getSpanStart() + trimSize));
									sBuilder.append(appendText);
									sBuilder.append(oringinal.substring(data.getSpanEnd()));
									oringinal = sBuilder.toString();
									prevOffset = reverseOffset;
									// Example: span [4,24), trimSize 5, appendText "...": the text
									// becomes original[0..9] + "..." + original[24..], and 20 - 5
									// - 3 = 12 characters are added to reverseOffset.
									reverseOffset += data.getSpanEnd() - data.getSpanStart() - trimSize - appendText.length();
									
									skippedEnd = data.getEnd();
								}	
								data.setTrimmed(true);
								data.setTrimWidth(trimSize);
								if (isFiltered) {
									skippedStart = data.getSpanEnd(); 
								}
							}		
						}						
					}
				}
				
				// If the limit is past the end, the whole text is kept with no suffix. Otherwise
				// the text is cut at the limit and appendText is added, and trimedEnd excludes the
				// suffix, so spans are clipped before it.
				if (textEndLimit > oringinal.length()) {
					editedSpanned = new SpannableString(oringinal);
					trimedEnd = editedSpanned.length();
				}else {
					editedSpanned = new SpannableString(oringinal.substring(0, textEndLimit) + appendText);
					trimedEnd = editedSpanned.length() - appendText.length();
				}					
				// When editedSpanned is built in this call it replaces any afterText version. When
				// it already existed and afterText is null, spannedCache stays null and the stored
				// text is returned without reapplying spans.
				spannedCache=editedSpanned;
			}
		}

		if (spannedCache != null) {
			if (spanList != null) {
				for (BaseSpanData data : spanList) {
					if (data.isVisible()) {
						// Spans wholly inside trimedEnd are applied normally. Spans crossing it
						// are applied with their end pinned to trimedEnd, and the pin is then
						// removed.
						if (data.getSpanEnd() <= trimedEnd && data.getSpanStart() >= 0 ) {
							data.applySpan(app, spannedCache);
						}else if (data.getSpanStart() < trimedEnd && data.getSpanStart() >= 0) {
							data.setFixedPosition(true, trimedEnd);
							data.applySpan(app, spannedCache);
							data.setFixedPosition(false, trimedEnd);
						}
					}
					// Every span, hidden or not, is returned to its default flags so the next
					// build starts clean.
					data.setVisible(true);
					data.setReversed(false);
					data.setTrimmed(false);
				}				
			}
			return spannedCache;
		}
		

		return editedSpanned;
	}
	
	/**
	 * Uses the same type and length test as the trimming in buildEditedText, but without its
	 * start-position check.
	 */
	public boolean hasSpanLongerThan(int trimSize) {
		if (spanList != null) {
			for (BaseSpanData data : spanList) {
				if (data.getType() == 6 || data.getType() == 17) {
					if ((data.getSpanEnd() - data.getSpanStart()) > trimSize) {
						return true;
					}
				}					
			}
		}
		return false;
	}
	
	public SpannableString buildTextWithSpans(String text, int faceWidth) {
		return buildTextWithSpans(text, false, faceWidth);
	}
	
	/**
	 * Builds a fresh string on every call with no caching. Each span is given as padding the total
	 * width of the special type 4 spans before it. Example: special type 4, type 0, special type 4
	 * with faceWidth 20 get paddings 0, 20 and 20.
	 */
	public SpannableString buildTextWithSpans(String text, boolean recycleOnUse, int faceWidth) {
		if (recycleOnUse && spanList != null) {
			for (BaseSpanData data : spanList) {
				data.setRecycleOnUse(true);
			}
		}
		
		SpannableString spannedText = new SpannableString(text);
		int width = 0;
		if (spanList != null) {
			for (BaseSpanData data : spanList) {
				data.applySpan(app, spannedText);
				data.setPadding(width);
				if (data.getType() == 4 && data.isSpecial()) {
					width += faceWidth;
				}
			}
		}
		
		if (hasFaceNames()) {
			app.getChatMessageManager().addViewDataToCache(msgId, this);
		}
		
		return spannedText;
	}
	
	public boolean isRead() {
		return isRead;
	}
	
	public void setRead(boolean b) {
		isRead = b;
	}
	
	public int getReadCount() {
		return readCount;
	}
	
	public void setReadCount(int count) {
		readCount = count;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int count) {
		totalCount = count;
	}
	
	public String getReadProgressText() {
		// totalCount is set only through setTotalCount, not by bindFromPacket; both counts go
		// through StringPadder.padRight with width 3.
		return StringPadder.padRight(String.valueOf(getReadCount()), 3) + "/" + StringPadder.padRight(String.valueOf(getTotalCount()), 3) + " ";
	}
	
	public void setMsgTime(int time) {
		msgTime = time;
		formattedTime = TimeUtil.formatSeconds(time, timeFormat);
	}
	
	public int getMsgTime() {
		return msgTime;
	}
	
	public String getFormattedTime() {
		return formattedTime;
	}
	
	public void setMsgId(String id) {
		msgId = id;
	}
	
	public String getMsgId() {
		return msgId;
	}
	
	private void setMsgType(int type) {
		msgType = type;
	}
	
	public int getMsgType() {
		return msgType;
	}

	public void setReadOnly(boolean value) {
		readOnly = value;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	private void setExpanded(boolean b) {
		isExpanded = b;
	}

	public void setPendingCount(int count) {
		pendingCount = count;
	}
	
	public int getPendingCount() {
		return pendingCount;
	}
	
	public int getReadState() {
		return readState;
	}

	public void setReadState(int state) {
		readState = state;
	}

	/**
	 * Orders by msgTime and then msgSeq, and never returns 0. With equal times it returns -1 when
	 * its own seq is nonzero and not greater than the other's, so seq 5 vs 7 gives -1, while seq 0
	 * gives 1.
	 */
	public int compareByTime(ChatMsgViewData other) {
		int timeResult = 1;
		if (msgTime < other.getMsgTime()) {
			timeResult = -1;
		} else if (msgTime == other.getMsgTime()) {		
			if (msgSeq != 0 && msgSeq <= other.getMsgSeq()) {
				timeResult = -1;
			} else {
				timeResult = 1;
			}
		}		
		return timeResult;
	}

	/**
	 * A null payload leaves the previous spans and derived lists untouched. Otherwise the payload
	 * is a short entry count followed by, per entry, a short byte length and that many bytes.
	 * Entries that fromBytes cannot decode, or whose getSpan returns null, are dropped and update
	 * no derived state.
	 */
	public void parseSpanData(byte[] spanData) {
		if (spanData == null)
			return;

		if (spanList == null) {
			spanList = new ArrayList<BaseSpanData>();
		} else {
			spanList.clear();
		}
		SimpleBuffer buffer = new SimpleBuffer(spanData);

		BaseSpanData dataObj;
		int bytesLength;
		// Counts entries, not bytes; position is incremented once per entry.
		int sumLength = buffer.readShort();
		faceNames.clear();
		faceIds.clear();
		shortVideoIds.clear();
		this.isMarked = false;
		// shared by image and file spans
		int imgIndex = 0;
		int position = 0;
		while (position < sumLength) {
			bytesLength = buffer.readShort();
			byte[] bytes = buffer.readBytes(bytesLength);
			position++;

			dataObj = BaseSpanData.fromBytes(bytes);
			if (dataObj != null) {
				Object span = dataObj.getSpan(app);
				if (span != null) {
					// The span is applied to spannedText, so setPlainText must have run before
					// this call.
					dataObj.setSelected(readOnly);
					dataObj.applySpan(app, spannedText);
					spanList.add(dataObj);

					// A fresh two-slot array replaces quoteParts for every kept span until a type
					// 25 span sets quoteKind to 2; from then on the array is kept.
					if (quoteKind != 2) {
						quoteParts = new String[2];
					}

					int spanType = dataObj.getType();

					if (spanType == 25) {
						quoteKind = 2;
						AudioSpanData viewData = (AudioSpanData) dataObj;
						quoteParts[0] = viewData.getPath();
						quoteParts[1] = viewData.getAudioLength();
					} else if (spanType == 2) {
						quoteKind = 1;
						VoiceSpanData viewData = (VoiceSpanData) dataObj;
						quoteParts[0] = viewData.getAudioPath();
						quoteParts[1] = viewData.getSpanText();
						ChatLinkSpan linkSpan = (ChatLinkSpan) span;
						linkSpan.setUrl(msgId);
					} else if (spanType == 1) {
						ImageSpanData viewData = (ImageSpanData) dataObj;
						MessageSpan reportSpan = (MessageSpan) span;
						reportSpan.setMsgId(msgId);
						reportSpan.setIndex(imgIndex);
						imgIndex++;
						faceNames.add(viewData.getText());
						faceIds.add(viewData.getSize());
					} else if (spanType == 10) {
						this.isMarked = true;
					} else if (spanType == 24) {
						VideoSpanData viewData = (VideoSpanData) dataObj;
						shortVideoIds.add(viewData.getVideoType());
					} else if (spanType == 27) {
						FileSpanData spanData2 = (FileSpanData) dataObj;
						TextClickSpan clickSpan = (TextClickSpan) span;
						clickSpan.setHint(msgId);
						clickSpan.setIndex(imgIndex);
						imgIndex++;
						faceNames.add(spanData2.getText());
						faceIds.add(spanData2.getSize());
					} else if (spanType == 3) {
						// Source uid and chat title are attached only when the message is not
						// read-only.
						UrlClickSpan clickSpan = (UrlClickSpan) span;
						if (!readOnly) {
							clickSpan.setMsgId(senderUid);
							clickSpan.setSourceTitle(app.getChatMessageManager().getChatName());
						}
					}
				}
			}
		}
	}

	public String getQuoteSubtitle() {
		// Returns "" before any span has been kept; after that the slot may still hold null.
		if (quoteParts == null) {
			return "";
		}
		return quoteParts[1];
	}

	public ArrayList<String> getFaceNames() {
		return faceNames;
	}

	public ArrayList<Integer> getFaceIds() {
		return faceIds;
	}

	public void setVisible(boolean b) {
		isVisible = b;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public String getQuoteTitle() {
		if (quoteParts == null) {
			return "";
		}

		return quoteParts[0];
	}

	/**
	 * Returns the first CardSpanData3 in payload order, or null when none was parsed.
	 */
	public CardSpanData3 findFirstXSpan() {
		if (spanList == null)
			return null;

		for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
			BaseSpanData data = iterator.next();
			if (CardSpanData3.class.isInstance(data)) {
				return (CardSpanData3) data;
			}
		}
		return null;
	}

	public LocationSpanData findFirstLSpan() {
		if (spanList == null)
			return null;

		for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
			BaseSpanData data = iterator.next();
			if (LocationSpanData.class.isInstance(data)) {
				return (LocationSpanData) data;
			}
		}
		return null;
	}

	private ReplySpanData findRecallSpan() {
		if (spanList == null)
			return null;

		for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
			BaseSpanData data = iterator.next();
			if (ReplySpanData.class.isInstance(data)) {
				return (ReplySpanData) data;
			}
		}
		return null;
	}
	
	public ListSpanData findFirstISpan() {
		if (spanList == null)
			return null;

		for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
			BaseSpanData data = iterator.next();
			if (ListSpanData.class.isInstance(data)) {
				return (ListSpanData) data;
			}
		}
		return null;
	}
	
	public AppSpanData findFirstPSpan() {
		if (spanList == null)
			return null;

		for (Iterator<BaseSpanData> iterator = spanList.iterator(); iterator.hasNext();) {
			BaseSpanData data = iterator.next();
			if (AppSpanData.class.isInstance(data)) {
				return (AppSpanData) data;
			}
		}
		return null;
	}
	
	/**
	 * Used by updateActionFlags, canReplyTo and, with the same values, canForward.
	 */
	public boolean isBlockedState( ) {
		return readState == 2 || readState ==4 || readState ==5 || readState ==6 ;
	}
	
	public boolean isQuoteMsg( ) {
		return quoteKind == 1;
	}

	public boolean isTitledMsg( ) {
		return quoteKind == 2;
	}
	
	public boolean hasLinkSpan( ) {
		// True when any LocationSpanData was parsed; used to block copy, share and transmit and to
		// choose menu type 1.
		return (findFirstLSpan() != null);
	}
	
	public boolean hasFaceNames( ) {
		// Only image (type 1) and file (type 27) spans add names during parsing.
		return (faceNames != null && faceNames.size() != 0);
	}
	
	private boolean isSingleCustomSpan( ) {
		// Compares the exact class, so a subclass of CallSpanData does not count.
		return spanList != null && spanList.size() == 1
				&& (spanList.get(0).getClass().equals(CallSpanData.class));
	}
	private boolean isSingleSpanOfType(int type) {
		if (plainText != null && !CollectionUtils.isEmptyCollection(spanList) && spanList.size() == 1) {
			BaseSpanData span = spanList.get(0);
			// The single span must start at 0 or before and end no more than one character short
			// of the text; for a 10-character text, the end must be at least 9.
			return (span.getType() == type && span.getSpanStart() <= 0 && span.getSpanEnd() >= plainText.length() - 1);
		}		
		return false;
	}
	public boolean isSingleVideoSpan() {
		return isSingleSpanOfType(24);
	}

	/**
	 * Needs exactly one short video id; the message counts only when the manager's state for that
	 * id reports getLikes() == 6.
	 */
	public boolean isSingleShortVideoMsg(){
		boolean htl = hasSingleShortVideo();
		int itemId = htl ? shortVideoIds.get(0) : -1;
		if(itemId < 0){
			return false;
		}
		return MainApp.getInstance().getShortVideoManager().getOrCreateState(itemId).getLikes() == 6;
	}

	public boolean hasShortVideoIds() {
		return shortVideoIds.size() > 0;
	}
	public boolean hasSingleShortVideo() {
		return shortVideoIds.size() == 1;
	}

	public ArrayList<Integer> getShortVideoIds() {
		return shortVideoIds;
	}

	@Nullable
	public VideoSpanData findFirstVSpan() {
		if (spanList == null || spanList.isEmpty()) {
			return null;
		}
		// Returns null when the message carries more than one short video id, even if video spans
		// exist.
		if (shortVideoIds.size() > 1) {
			return null;
		}
		for (BaseSpanData spanData : spanList) {
			if (VideoSpanData.class.isInstance(spanData)) {
				return (VideoSpanData) spanData;
			}
		}
		return null;
	}
	
	public boolean isSingleImageMsg() {
		boolean result = false;
		if (spanList != null && spanList.size() == 1 && ((spanList.get(0).getType() == 1)
				|| (spanList.get(0).getType() == 27))) {
			int start = spanList.get(0).getSpanStart(); 
			int end = spanList.get(0).getSpanEnd();
			// plainText must be non-null here; the span must start at 0 and end at the text's
			// length or one before it.
			result = (start == 0 && (end == plainText.length() || end == plainText.length() - 1));
		}
		
		return result;	
	}
	

	/**
	 * Picks a forward summary in this order: plain text when there are no spans or only leading
	 * type 4, 20 or 3 spans; the generic "message from sender" text when spans sit among other
	 * text; a per-type label for a single span; otherwise a count label when all spans share one
	 * type.
	 */
	public String buildForwardText(BaseActivity activity) {
		String senderName = "";
		if (activity.getMainApp().getChatMessageManager() != null) {
			senderName = activity.getMainApp().getChatMessageManager().getUserViewData(senderUid).getLabel();
		}			

		String text = activity.getStringRes(R.string.transmit_msg_one) 
				+ senderName + activity.getStringRes(R.string.transmit_msg_one_suffix);
		
		if (CollectionUtils.isEmptyCollection(spanList)) {
			return plainText;
		}
		
		int i = 0;
		// Stops at the first span of another type; reaching the last span with all spans being of
		// these types returns the raw text.
		for (i=0; i<spanList.size(); i++) {
			if (CommonUtils.containsValue(spanList.get(i).getType(), 4, 20, 3)) {
				if (i == spanList.size() - 1) {
					return plainText;
				}
			}else {
				break;
			}
		}

		
		if (!hasOnlySpacedSpans()) {
			return text;
		}
		
		if (spanList.size() == 1) {
			BaseSpanData spanData = spanList.get(0);
			switch (spanData.getType()) {
			case 7:
				return activity.getStringRes(R.string.transmit_namecard) 
						+ ((CardSpanData2)spanData).getTitle();
			case 15:
				return activity.getStringRes(R.string.transmit_location) + plainText;
			case 19:
				return activity.getStringRes(R.string.transmit_groupnamecard) 
						+ ((CardSpanData)spanData).getContent();
			case 24: return activity.getStringRes(R.string.video_brief);
			default:
				return text;
			}
		}
		
		int spanType = 0;
		int spanCount = 0;
		BaseSpanData quoteSpan = null;
		// spanType 0 doubles as the not-yet-set marker, so a leading type 0 span keeps the first
		// branch running. When the first span is a type 17 quote, spans of other types ending
		// before the quote's end are treated as nested and skipped. Example: types 1, 1, 1 give
		// "3" plus the image suffix.
		for (BaseSpanData data : spanList) {
			if (spanType == 0) {
				spanType = data.getType();
				spanCount += 1;
				if (spanType == 17) {
					quoteSpan = data;
				}
				continue;
			}
			
			if (spanType != data.getType()) {
				if (quoteSpan != null) {
					if (quoteSpan.getSpanEnd() <= data.getSpanEnd()) {
						return text;
					}
					continue;
				}
				
				return text;
			}else {
				spanCount += 1;
			}
		}
		
		if (spanCount > 0 ) {
			switch (spanType) {
			case 0:
				return spanCount + activity.getStringRes(R.string.multi_transmit_face_suffix);
			case 1:
				return spanCount + activity.getStringRes(R.string.multi_transmit_image_suffix);
			case 7:
			case 19:
				return spanCount + activity.getStringRes(R.string.multi_transmit_namecard_suffix);
			case 17:
				return spanCount + activity.getStringRes(R.string.multi_transmit_quote_suffix);
			default:
				return text;
			}
		}
		
		return text;
	}

	public int getLocalFileKey() {
		return localFileKey;
	}

	private void setLocalFileKey(int key) {
		localFileKey = key;
	}

	public ArrayList<BaseSpanData> getSpanList() {
		return spanList;
	}

	public void setForwardState(int state) {
		forwardState = state;
	}

	public int getForwardState() {
		return forwardState;
	}
	
	private void setInsertIndex(int value) {
		insertIndex = value;
	}
	
	public int getInsertIndex() {
		return insertIndex;
	}

	public boolean isMarked() {
		return isMarked;
	}

	public void setAckSeq(int value) {
		ackSeq = value;
		// Also records the value in the manager keyed by msgId, so msgId should be set first.
		app.getChatMessageManager().putPosition(msgId, ackSeq);
	}
	
	public int getAckSeq() {
		return ackSeq;
	}
	
	public int getServerSeq( ) {
		return serverSeq;
	}
	
	private void setServerSeq( int serviceSeq ) {
		serverSeq = serviceSeq;
	}

	/**
	 * Replaces image, custom face and face tags in the message with their placeholder labels.
	 * @param context
	 * @param message
	 */
	public static String replaceFaceTags(Context context, String message) {
		// The first pattern needs "&" right after the single "2", so a "21&" tag is left for the
		// second pattern. Example: "hi@!#2&abc#!@" becomes "hi[" followed by the photo label and
		// "]".
		message = message.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@","["+context.getResources().getString(R.string.photo)+"]");
		message = message.replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@","["+context.getResources().getString(R.string.my_face_expression)+"]");
		message = message.replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@", "[" + context.getResources().getString(R.string.face) + "]");

		return message;
	}

	/**
	 * True when the spans cover the text apart from single-character gaps, two-character gaps
	 * whose second character is a space, and at most two trailing characters. Spans ending before
	 * the furthest end seen are skipped as nested. Example: spans [0,3) and [5,8) in an
	 * 8-character text pass if index 4 is a space.
	 */
	private boolean hasOnlySpacedSpans() {
		if (spanList != null && spanList.size() > 0) {
			int end = 0;
			boolean pass = true;
			for (BaseSpanData data : spanList) {
				int start = data.getSpanStart();
				int temp = data.getSpanEnd();
				if (temp < end) {
					continue;
				}
				if (start - end< 2) {
					end = temp;
					continue;
				}else if (start - end == 2) {
					if (plainText.charAt(end+1) == ' ') {
						end = temp;
						continue;
					}
				}				
				pass = false;
				break;
			}
			
			pass = pass && plainText.length() - end <= 2;
			return pass;
		}
		return false;
	}
	
	public boolean canForward (){
		// Types 6 and 10, blocked read states, and forwardState 1 all prevent forwarding.
		if (msgType == 6 || msgType == 10){
			return false;
		}
		switch (readState) {
		case 4:
		case 5:
		case 6:
		case 2:
			return false;
		default:
			break;
		}		
		
		return forwardState != 1;
	}
	
	/**
	 * canRecall == flags[0]
	 * canDelete == flags[1]
	 * @param flags
	 */
	public void updateActionFlags( @NonNull boolean [] flags ){
		UserViewData userViewData = app.getUserViewData();
		int currentTime = TimeUtil.getElapsedSeconds();
		String logInfo = "CCMsgViewData(isAbleRecallOrDelete) currentTime= "+ currentTime + ", msgTime= " 
				+msgTime +", currentTimeFormat= " + ", minus(s)= " + (currentTime - msgTime) + ", sendingState= " + sendingState;
		boolean sentFromMe = false, sentToAll = false, sentToSelf = false;
		// With no current user all three checks stay false, so a sent message falls to the
		// delete-only branch.
		if (userViewData != null){
			sentFromMe = senderUid == userViewData.getIndex();
			sentToAll = CommonUtils.containsValue(5, new int[]{senderUid,receiverUid});
			sentToSelf = CommonUtils.containsValue(0, new int[]{senderUid,receiverUid});
		}
		flags[2] = flags[1] = flags[0] = false;
		// State 3 allows delete only. State 1, a 0 uid on either side, a blocked state or type 10
		// allow neither. A single call span, a 5 uid on either side, another sender, or age over
		// recallTimeLimit allow delete only; otherwise recall. Example: sent by me 100 s ago can
		// recall, and at 130 s can only delete.
		if (sendingState == 3) {//canDelete = true;
			flags[1] = true;
		} else if (sendingState == 1 ||  sentToSelf || isBlockedState()
				|| getMsgType() == 10 ) {//both can not recall nor delete
		} else {
			if (isSingleCustomSpan() || sentToAll || !sentFromMe 
					|| (currentTime - msgTime > recallTimeLimit)) {
				//cannot recall but can delete
				flags[1] = true;
			}else {//can recall
				flags[0] = true;
			}
		}

		int busyStatus = userViewData != null ? userViewData.getHumanStatus(userViewData.getIndex()) : 0;
		if (busyStatus == 1) {
			flags[2] = true;
		}else if (busyStatus == 2){
			flags[2] = isReadOnly();
		}
		AppLogger.logInfo("msgInfo", logInfo + ", recall= " + flags[0] + " , delete: " + flags[1]);
	}

	/**
	 * @return msg menu type 
	 * 0--> none of the below
	 * 1--> hasLinkSpan
	 * 2--> isShortType
	 */
	public int getMenuType(){
		// Checked in priority order: audio or voice, type 8, playing, and sending states 1 or 3
		// give 0 before the link and short-type checks.
		if (isQuoteMsg() || isTitledMsg() || getMsgType() == 8 || isPlaying()){
			return 0;
		}
		if (sendingState == 3 || sendingState == 1){
			return 0;
		}
		if (hasLinkSpan()){
			return 1;
		}
		return MsgData.isShortType(getMsgType()) ? 2 : 0;
	}

	public boolean isTypeTenMsg(){
		return msgType == 10;
	}

	/**
	 * @return whether this message can copy
	 */
	public boolean canCopy(){
		// Copy, collect, share and transmit use the same conditions; a change to one usually needs
		// matching changes to the others.
		return !(isQuoteMsg() || hasLinkSpan() || isSingleCustomSpan() || hasShortVideoIds() || isPlaying() || CommonUtils.containsValue(msgType, 8, 5, 10));
	}

	public boolean canCollect(){
		return !(isQuoteMsg() || hasLinkSpan() || isSingleCustomSpan() || hasShortVideoIds() || isPlaying() || CommonUtils.containsValue(msgType, 8, 5, 10));
	}

	public boolean canShare(){
		return !(isQuoteMsg() || hasLinkSpan() || isSingleCustomSpan() || hasShortVideoIds() || isPlaying() || CommonUtils.containsValue(msgType, 8, 5, 10));
	}

	public boolean canReplyTo(){
		return !(isSingleCustomSpan() || isBlockedState() || msgType == 10);
	}

	public boolean canTransmit(){
		return !(hasLinkSpan() || isQuoteMsg() || isSingleCustomSpan() || hasShortVideoIds() || isPlaying() || CommonUtils.containsValue(msgType, 8, 5, 10));
	}

	public void resetSpanViews(){
		// Forces the next buildSpannedText to rebuild from plainText and reapply all spans; image
		// spans also release their drawables.
		spannedText = null;
		if (spanList != null) {
			for (int i = 0; i < spanList.size(); i++) {
				if (spanList.get(i).getType() == 1) {
					ImageSpanData span = (ImageSpanData) spanList.get(i);
					span.releaseDrawable();
				}
			}
		}
	}

	/**
	 * @param activity
	 * @return true if this is a file message whose local file exists.
	 */
	public boolean checkLocalFile(BaseActivity activity, boolean needDeleteFile){
		// Only type 5 messages have a local file; a key of -1 is logged and gives false without
		// touching any file.
		if (msgType != 5){
			return false;
		}else {

			if (localFileKey == -1) {
				AppLogger.logError("webFile~","CCMsgViewData(checkLocalFile) key Id error");
				return false;
			}

			WebFileListManager.FileItem webFile = activity.getMainApp().getWebFileListManager().getOrCreateItem(localFileKey);

			// The result is taken before any deletion, so it reports whether the file was in the
			// download directory at call time.
			boolean result = webFile.isInDownloadDir(activity.getMainApp());
			if (needDeleteFile){
				FileUtil.deleteFile(webFile.getLocalPath());
			}

			AppLogger.logFatal("webFile~","CCMsgViewData(checkLocalFile) : " + webFile.getLocalPath());
			return result;
		}
	}

	/**
	 * @param activity
	 * requests the thorough deletion of this message.
	 */
	public void showThoroughDeleteMenu(BaseActivity activity){
		// The local file of a type 5 message is removed before the network check, even when no
		// request ends up being queued.
		checkLocalFile(activity, true);
		ChatRequest packet = null;
		// Sending states 1 and 3 use sub-command 75 whatever the network state; otherwise 87 is
		// used only while the network is ready.
		if (this.sendingState == 1 || this.sendingState == 3){
			packet = ChatRequest.newBySubCmd(75);
		}else {
			if (activity.isNetworkReady()) {
				packet = ChatRequest.newBySubCmd(87);
			}
		}
		if (packet == null){
			return;
		}

		// The request carries the manager's last hash key plus one-element lists holding this
		// message's id and sequence.
		packet.setPlainText(activity.getMainApp().getChatMessageManager().getLastHashKey());
		ArrayList<String> msgIdList = new ArrayList<>();
		ArrayList<Integer> msgSeqList = new ArrayList<>();
		msgIdList.add(this.msgId);
		msgSeqList.add(this.msgSeq);
		AppLogger.logFatal("msgInfo", "MsgLongClickMenu(thoroughDeleteMsg) : " + this.msgSeq + " , " + this.msgId);
		packet.setFps(msgIdList);
		packet.setMsgServiceIds(msgSeqList);
		activity.addTask(packet);
	}

	/**
	 * @param activity
	 * @param withFileCheck whether we still need to check local file.
	 */
	public void showDeleteMenu(BaseActivity activity, boolean withFileCheck){
		// The file check runs only when asked; otherwise the choice of request matches
		// showThoroughDeleteMenu, with 46 in place of 87.
		if (withFileCheck) {
			checkLocalFile(activity, true);
		}
		ChatRequest packet = null;
		if (this.sendingState == 1 || this.sendingState == 3){
			packet = ChatRequest.newBySubCmd(75);
		}else {
			if (activity.isNetworkReady()) {
				packet = ChatRequest.newBySubCmd(46);
			}
		}
		if (packet == null){
			return;
		}

		packet.setPlainText(activity.getMainApp().getChatMessageManager().getLastHashKey());
		ArrayList<String> msgIdList = new ArrayList<>();
		ArrayList<Integer> msgSeqList = new ArrayList<>();
		msgIdList.add(this.msgId);
		msgSeqList.add(this.msgSeq);
		AppLogger.logFatal("msgInfo", "MsgLongClickMenu(deleteMsg) : " + this.msgSeq + " , " + this.msgId);
		packet.setFps(msgIdList);
		packet.setMsgServiceIds(msgSeqList);
		activity.addTask(packet);
	}
	
}
