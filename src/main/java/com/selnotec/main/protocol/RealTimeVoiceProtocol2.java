/*
 * Drives one real-time voice call through a single shared handler found with getCCProtocol(0x850).
 * The static helpers store values in its fields and call sendCommand with a sub-command number,
 * and writeCommandBody serializes those fields for that sub-command. Fields persist between sends,
 * so a helper that sets only some of them reuses the values left by earlier calls. onRespond reads
 * a sub-command byte, parses its body and drives RealTimeVoiceMgr, sometimes sending a follow-up
 * state or info packet. When needClose is set, it ends the call with a message after the switch.
 * Failed call requests are handed to delayedExecutor, which ends the call 3000 ms later.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;
import com.selnotec.main.utils.DeviceNotifyStatus;
import com.selnotec.main.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeVoiceProtocol2 extends RequestProtocol {

	/**
	 * Sent as an int by sub-commands 1, 10 and 25, and passed to delayedExecutor when a call
	 * request fails; requestCall fills it.
	 */
	private int pendingChannel = -1;
	private int callUid = -1;
	private int callType = 0;
	/**
	 * Read by sub-command 25 to decide whether pendingChannel is also written; set by
	 * sendCallState.
	 */
	private byte stateCode = -1;
	private byte phoneState = 0;
	private int channelNo = 0;
	private byte operatorType = 3;
	/**
	 * Delays error handling for a failed call request so the tip and call end happen 3000 ms after
	 * the failure reply.
	 */
	private MessageDispatcher delayedExecutor = null;
	private RealTimeVoiceMgr rtvManager;
	private int voiceMode;
	private String infoJson;

	public RealTimeVoiceProtocol2(CoService svc) {
		super(0x850, svc);
		delayedExecutor = new MessageDispatcher();
		rtvManager = m_service.getRealTimeVoiceMgr();
		// para1 is the uid given to addLocalTip and para2 is the failure code that picks the
		// message. onRespond sends pendingChannel and the result byte here.
		delayedExecutor.register(new IndexedDataCallback() {

			@Override
			public void onItemEvent(final int para1, final int para2, Object para3) {

				delayedExecutor.postDelayed(new Runnable() {

					@Override
					public void run() {
						String szNetError = "";
						int chatType = 16;
						// Codes 4 and 3 also change the tip's chat type from 16 to 18 and 17. Any
						// unlisted code falls back to the generic please-recall text.
						switch (para2) {
						case 8:
							szNetError = m_service.getString(R.string.rtv_other_inject);
							break;
						case 10:
							szNetError = m_service.getString(R.string.rtv_other_in_warning);
							break;
						case 7:
							szNetError = m_service.getString(R.string.rtv_other_in_black_list);
							break;
						// Code 9 passes a literal key instead of a localized resource string.
						case 9:
							szNetError = "record_fail_need_appeal";
							break;
						case 4:
							szNetError = m_service.getString(R.string.rtv_opp_speaking);
							chatType = 18;
							break;
						case 3:
							szNetError = m_service.getString(R.string.rtv_other_terminal_speaking);
							chatType = 17;
							break;
						default:
							szNetError = m_service.getString(R.string.rtv_exception_please_recall);
							break;
						}
						// The tip is added before endCall, and sendCallMsg shows the message for
						// 1500 ms.
						m_service.getChatMsgManager().addLocalTip(true, true, para1, chatType, null);
						rtvManager.endCall();
						rtvManager.sendCallMsg(1500, szNetError);
					}
				}, 3000);

			}
		});
	}

	/**
	 * The callUid argument is stored in pendingChannel and cId in callUid. Sub-command 1 then
	 * writes cId as a short, followed by the callUid argument as an int.
	 */
	public static void requestCall(CoService service, int cId, int callUid, int callType) {
		RealTimeVoiceProtocol2 ccProtocol = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		ccProtocol.setPendingChannel(callUid);
		ccProtocol.setCallUid(cId);
		ccProtocol.setCallType(callType);

		ccProtocol.sendCommand(1);
	}

	/**
	 * For state codes 1 and 3, the current elapsed seconds are saved with setSavedAgId before
	 * sending. sendCallInfo later reports that value as opt_time.
	 */
	public static void sendCallState(CoService service, byte stateCode, int channelNo, byte operatorType) {
		RealTimeVoiceProtocol2 ccProtocol = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		if (stateCode == 1 || stateCode == 3)
			ccProtocol.m_service.setSavedAgId(TimeUtil.getElapsedSeconds());
		ccProtocol.setStateCode(stateCode);
		ccProtocol.setChannelNo(channelNo);
		ccProtocol.setOperatorType(operatorType);
		ccProtocol.sendCommand(5);
	}

	/**
	 * Sub-command 7 carries no body.
	 */
	private static void sendHangup(CoService service) {
		RealTimeVoiceProtocol2 test = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		test.sendCommand(7);
	}

	/**
	 * A channelNo of 0 makes sub-command 9 send the manager's previous state instead. If that
	 * state is also 0, writeCommandBody returns false.
	 */
	public static void sendChannelCheck(CoService service, int channelNo) {
		RealTimeVoiceProtocol2 newProtocol = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		newProtocol.setChannelNo(channelNo);
		newProtocol.sendCommand(9);
	}

	/**
	 * Sub-command 10 pairs the phoneState with whatever pendingChannel the last requestCall left.
	 */
	public static void sendPhoneState(CoService service, byte phoneState) {
		RealTimeVoiceProtocol2 ccProtocol = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		ccProtocol.setPhoneState(phoneState);
		ccProtocol.sendCommand(10);
	}

	private void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	private void setOperatorType(byte operatorType) {
		this.operatorType = operatorType;
	}

	private void setPendingChannel(int channel) {
		pendingChannel = channel;
	}

	private void setCallUid(int uid) {
		callUid = uid;
	}

	private void setCallType(int callType) {
		this.callType = callType;
	}

	private void setStateCode(byte stateCode) {
		this.stateCode = stateCode;
	}

	private void setPhoneState(byte phoneState) {
		this.phoneState = phoneState;
	}

	/**
	 * Every listed sub-command returns true except sub-command 9 with nothing to check. An
	 * unlisted sub-command writes no body and still returns true.
	 */
	@Override
	public boolean writeCommandBody(int SubCMD, WriteBuffer p) {
		// Collects a summary that is logged only after the switch; the early return in case 9
		// skips the log.
		String s = "realTimeVoice 0x850 onSend _subCMD=" + SubCMD;
		switch (SubCMD) {
		case 1:
			p.writeShort(callUid);
			p.writeInt(pendingChannel);
			p.writeInt(m_service.getSessionState().msgKey);
			p.writeInt(callType);
			p.writeUtf8String(buildClientInfo().toString());
			break;
		case 5:
			p.writeInt(channelNo);
			p.writeByte(stateCode);
			p.writeByte(operatorType);
			break;

		// pendingChannel sits between stateCode and channelNo only when stateCode is 1, so the
		// body is 9 bytes in that case and 5 otherwise.
		case 25:
			p.writeByte(stateCode);
			if (stateCode == 1) {
				p.writeInt(pendingChannel);
			}
			p.writeInt(channelNo);
			break;
		case 7:

			break;
		case 9:
			if (channelNo == 0) {
				// The previous state is reset right after being written, so a second check with
				// channelNo 0 sends nothing unless a new state was recorded.
				int tempState = m_service.getRealTimeVoiceMgr().getPrevState();
				if (tempState != 0) {
					p.writeInt(tempState);
					m_service.getRealTimeVoiceMgr().resetPrevState();
				} else {
					return false;
				}
			} else {
				p.writeInt(channelNo);
			}

			break;
		case 10:
			p.writeInt(pendingChannel);
			s += ",m_phoneState=" + phoneState;
			p.writeByte(phoneState);
			break;
		// voiceMode and infoJson are filled by sendCallInfo just before it sends this sub-command.
		case 11:
			p.writeInt(channelNo);
			p.writeInt(voiceMode);
			p.writeUtf8String(infoJson);
			break;

		}
		AppLogger.logDebug(s);
		return true;
	}

	/**
	 * Builds the device description shared by call requests and call-info reports. On a
	 * JSONException the stack trace is printed and whatever keys were already added are returned.
	 */
	private JSONObject buildClientInfo() {
		JSONObject json = new JSONObject();

		try {
			json.put("client_version", VersionUtil.getVersionName(m_service.getApplicationContext()));
			json.put("device_type", SystemUtil.getDeviceModel());
			json.put("sys_version", SystemUtil.getOsVersion());
			int networkType = NetWorkStateMgr.getNetworkCode();
			int networkVersion = -1;
			// Network code 1 maps to 3, and codes 2 to 4 map to 2. Any other code leaves the value
			// at -1, so the network key is omitted.
			switch (networkType) {
			case 1:
				networkVersion = 3;
				break;
			case 2:
			case 3:
			case 4:
				networkVersion = 2;
				break;
			}
			if (networkVersion != -1)
				json.put("network", networkVersion);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void onRespond(ReadBuffer b) {
		// The first byte selects the sub-command; each case must consume its body in the exact
		// order the fields arrive.
		byte cmd = b.readByte();
		String s = "realTimeVoice 0x850 onRespond cmd=" + cmd;
		AppLogger.logTrace("NsSingleAudioControl", "onRespond1: logInfo： " + s);
		int tempChannelID;
		String szNetError = null;
		// When set by any case, the end of the method calls endCall and shows szNetError for 1500
		// ms; szNetError may still be null.
		boolean needClose = false;
		switch (cmd) {
		case 1:
			// The first int is read only to skip it.
			b.readInt();
			byte result = b.readByte();
			tempChannelID = b.readInt();
			s += "_result =" + result + ",channelID=" + tempChannelID;
			// A state of -1 means the call is already ended, so the reply is dropped without
			// logging.
			if (rtvManager.getState() == -1) {
				AppLogger.logInfo("mirror_zh", "NsSingleAudioControl:onRespond:247:");
				return;
			}
			// A nonzero result is not handled here; it goes through delayedExecutor, which shows
			// the tip and ends the call 3000 ms later.
			if (result != 0) {
				delayedExecutor.sendMessage(0, pendingChannel, result, null);
				break;
			}
			rtvManager.setChannelId(tempChannelID);
			rtvManager.startCallingStateListener();
			// Reporting state 1 through sendCallState also stamps the saved elapsed-seconds value
			// used later as opt_time.
			sendCallState(m_service, (byte) 1, tempChannelID, (byte) 3);
			break;
		case 4:
			int channelID = b.readInt();
			int cUid = b.readInt();
			int closeUID = b.readInt();
			byte reason = b.readByte();
			String time = CoService.getInstance().getRealTimeAudioEngine().getTimerStatus();
			s += ",channelID=" + channelID + ",createUID=" + cUid + ",_closeUID=" + closeUID + ",_reason=" + reason + ",duration=" + time;
			// Close notices for another channel, or while the manager type is not 0, are ignored.
			if (channelID != rtvManager.getChannelId() || rtvManager.getType() != 0)
				break;
			if (rtvManager.getState() == 1) {
				if (reason > 0 && reason < 4) {
					// For reason 2, an unset saved value of -1 is replaced with 0 before the info
					// report, so opt_time is never sent as -1 in that case.
					if (reason == 2 && m_service.getSavedAgId() == -1)
						m_service.setSavedAgId(0);
					sendCallInfo(m_service);
				}

			}
			switch (reason) {
			// The timeout text is only chosen in state 0; in other states the call still closes,
			// but with a null message.
			case 1:
				if (rtvManager.getState() == 0)
					szNetError = m_service.getString(R.string.rtv_time_out);
				needClose = true;
				break;
			case 3:

				// A non-null timer status is treated as a running call. It ends immediately with a
				// 5000 ms message and a tone, without going through needClose.
				if (time != null) {
					szNetError = m_service.getString(R.string.rtv_opp_stop_calling);
					rtvManager.endCall();
					rtvManager.sendCallMsg(5000, szNetError);
					CoService.getInstance().getSoundManager().playCallTone();
				} else {
					if (rtvManager.getState() == 0)
						szNetError = m_service.getString(R.string.rtv_opp_refuse);
					else if (rtvManager.getState() == 1)
						szNetError = m_service.getString(R.string.rtv_opp_cancel);
					needClose = true;
				}
				break;
			}
			break;
		case 25:
			byte operator = b.readByte();
			int _operatorUid = b.readInt();
			int _channelID = b.readInt();
			s += "_operate =" + operator + ", _channelID =" + _channelID + ",_operatorUid=" + _operatorUid;
			if (_channelID == rtvManager.getChannelId()) {
				needClose = true;
				szNetError = m_service.getString(R.string.rtv_opp_stop_calling);
			}
			break;
		// If the manager already has a valid state on a different channel, the incoming channel is
		// answered with state 4. Otherwise it is taken as a new incoming call.
		case 2:
			channelID = b.readInt();
			int createUID = b.readInt();
			s += ",channelID=" + channelID + ",createUID=" + createUID;
			if (rtvManager.hasValidState() && channelID != rtvManager.getChannelId()) {
				sendCallState(m_service, (byte) 4, channelID, (byte) 3);
			} else {
				// Reaching here in state 1 means a call is already ringing, so the notice is
				// dropped.
				if (rtvManager.getState() == 1) {
					AppLogger.logTrace("mirror_zh", "NsSingleAudioControl:onRespond:273:");
					return;
				}
				// Saved values are cleared and the media flag set before anything else, so a later
				// sendCallInfo reports this call's values and not stale ones.
				m_service.clearSaved();
				m_service.saveMediaOn();

				RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(1);
				pm.setPriority(0);
				pm.setRange(0, createUID);
				m_service.sendPmForced(pm);
				AppLogger.logTrace("NsSingleAudioControl", "onRespond: changeTypeAndState SUB_RTV_CHANNEL_NOTIFY");
				// The type and state are set before the channel and peer, and the notification
				// reads the state afterwards, so it sees state 1.
				rtvManager.changeTypeAndState(0, 1);
				rtvManager.startCallingStateListener();
				rtvManager.setChannelId(channelID);
				rtvManager.setPeerId(createUID);
				m_service.getRealTimeAudioEngine().startEngine(0);
				m_service.getSoundManager().playMsgSound();
				AppLogger.logTrace("NsSingleAudioControl", "SUB_RTV_CHANNEL_NOTIFY");
				String title = rtvManager.getDisplayName(createUID);
				NotifyManager.showRealtimeVoice(m_service, title, rtvManager.getState());
			}
			break;
		case 3:
			// The two ints and the byte are read only to consume the body.
			b.readInt();
			b.readInt();
			b.readByte();
			break;
		case 5:
			channelID = b.readInt();
			byte operateType = b.readByte();
			byte res = b.readByte();
			s += ",channelID=" + channelID + ",operator=" + operateType + ",res=" + res;
			// For operate types other than 1, only type 4 with a known peer acts. It ends the call
			// with the same opponent-speaking tip as the delayed handler's code 4.
			if (operateType != 1) {
				if (operateType == 4 && rtvManager.getPeerId() != -1) {
					m_service.getChatMsgManager().addLocalTip(true, true, rtvManager.getPeerId(), 18, null);
					rtvManager.endCall();
					rtvManager.sendCallMsg(1500, m_service.getString(R.string.rtv_opp_speaking));
				}
			} else {
				if (rtvManager.getState() == -1) {
					AppLogger.logInfo("mirror_zh", "NsSingleAudioControl:onRespond:351:");
					return;
				}
				if (res != 0) {
					AppLogger.logInfo("mirror_zh", "NsSingleAudioControl:onRespond:377:res=" + res + ",channelID=" + channelID + ",channel2=" + rtvManager.getChannelId());
					// Result 3 for the current channel is ignored; any other nonzero result closes
					// the call.
					if (res == 3 && channelID == rtvManager.getChannelId()) {
						return;
					}
					needClose = true;
					szNetError = "进入语音通话失败，请重拨";
					break;
				}
				// On success the body continues with the session key, a second id, a time, then
				// addrCount entries. Each entry holds an address, a skipped short and a port
				// short, and a version byte follows them.
				String channelKey = b.readUtf8String();
				tempChannelID = b.readInt();
				int contactsLastTime = b.readInt();
				int addrCount = b.readShort();
				rtvManager.setSessionParams(channelKey, tempChannelID, contactsLastTime);
				rtvManager.setChannelId(channelID);

				String[] voiceAddress = new String[addrCount];
				int[] voicePorts = new int[addrCount];
				for (int i = 0; i < addrCount; i++) {
					voiceAddress[i] = b.readUtf8String();
					b.readShort();
					int port = b.readShort();
					voicePorts[i] = port;

				}
				byte ver = b.readByte();
				rtvManager.setAudioVersion(ver);
				rtvManager.setRTVAddresses(voiceAddress, voicePorts);
			}
			break;
		case 6:
			channelID = b.readInt();
			createUID = b.readInt();
			s += ",channelID=" + channelID + ",createUID=" + createUID + ",curChannel = " + rtvManager.getChannelId();
			AppLogger.logTrace("NsSingleAudioControl", "onRespond: SUB_RTV_CHANNEL_SUCCESS: " + s);
			// A success notice counts only for the current channel while the call is live; in
			// state 1 the info report goes out before startCall.
			if (rtvManager.getState() == -1 || channelID != rtvManager.getChannelId())
				return;
			if (rtvManager.getState() == 1) {
				sendCallInfo(m_service);
			}
			rtvManager.startCall();
			break;
		case 7:
			channelID = b.readInt();
			String channelKey = b.readUtf8String();
			tempChannelID = b.readInt();
			int sTime = b.readInt();
			int addrCount = b.readShort();
			// The address list has the same layout as in case 5, but here a flag byte precedes the
			// version byte.
			String[] voiceAddress = new String[addrCount];
			int[] voicePorts = new int[addrCount];
			for (int i = 0; i < addrCount; i++) {
				voiceAddress[i] = b.readUtf8String();
				b.readShort();
				int port = b.readShort();
				voicePorts[i] = port;
			}
			byte flag = b.readByte();
			byte ver = b.readByte();
			rtvManager.setAudioVersion(ver);
			rtvManager.setChannelId(channelID);

			rtvManager.setRTVAddresses(voiceAddress, voicePorts);
			rtvManager.setSessionParams(channelKey, tempChannelID, sTime);
			s += ",channelID=" + channelID + ",flag=" + flag + ",state=" + rtvManager.getState();
			// Flag 1 starts the call in states 0 or 2, or reports state 2 and ends it in state -1.
			// Flag 0 only reports state 3, and only in state -1.
			if (flag == 1) {
				if (rtvManager.getState() == 0 || rtvManager.getState() == 2) {
					rtvManager.startCall();
				} else if (rtvManager.getState() == -1) {
					sendCallState(m_service, (byte) 2, channelID, (byte) 3);
					rtvManager.endCall();
				}
			} else if (flag == 0) {
				if (rtvManager.getState() == -1) {
					sendCallState(m_service, (byte) 3, channelID, (byte) 3);
				}
			}
			// The hangup is sent after every case-7 notice, whatever the flag.
			sendHangup(m_service);
			break;
		case 8:
			b.readInt();
			b.readInt();
			// Flag 1 means the call was accepted elsewhere: the saved value is reset to 0 and
			// reported before closing. Flag 3 only sets the refused text. Every flag closes the
			// call.
			flag = b.readByte();
			if (flag == 1) {
				m_service.setSavedAgId(0);
				sendCallInfo(m_service);
				szNetError = m_service.getString(R.string.rtv_other_terminal_accept);
			} else if (flag == 3) {
				szNetError = m_service.getString(R.string.rtv_other_terminal_refuse);
			}
			needClose = true;
			break;
		case 9:
			channelID = b.readInt();
			byte code = b.readByte();
			s += ",code=" + code + ",channel=" + channelID;
			switch (code) {
			case 1:
				// Only code 1 with a nonzero channel acts. In state -1 it logs an error and closes
				// with a null message.
				if (channelID == 0)
					break;
				if (rtvManager.getState() == -1) {
					AppLogger.logError("realTimeVoice ", "NsNewSingleAudioControl(onRespond) : SUB_RTV_CHANNEL_CHECK_ISEXIST error");
				} else if (rtvManager.getState() == 1)
					szNetError = m_service.getString(R.string.rtv_opp_cancel);
				else
					szNetError = m_service.getString(R.string.rtv_exception_please_recall);
				// For manager type 1, the text also goes to the UI directly, in addition to the
				// close message.
				if (rtvManager.getType() == 1)
				{
					m_service.sendTextToUi(szNetError);
				}
				needClose = true;
				break;
			}
			break;
		case 10:
			int uid = b.readInt();
			byte state = b.readByte();
			s += ",_rid=" + uid + ",state=" + state;
			// State 0 clears the floating text, and states 2 and 3 both show off-hook. Any other
			// state passes null to sendFloatText.
			switch (state) {
			case 0:
				szNetError = "";
				break;

			case 2:
				szNetError = m_service.getString(R.string.rtv_phone_offhook);

				break;
			case 3:
				szNetError = m_service.getString(R.string.rtv_phone_offhook);

				break;
			}
			rtvManager.sendFloatText(szNetError);
			break;
		}
		AppLogger.logDebug(s);
		if (needClose) {
			rtvManager.endCall();
			rtvManager.sendCallMsg(1500, szNetError);
		}
	}
	/**
	 * Reports call-time details on the manager's current channel by appending saved timings and
	 * notification settings to buildClientInfo. It then sends sub-command 11 with the peer id as
	 * voiceMode.
	 */
	public static void sendCallInfo(CoService service) {
		RealTimeVoiceProtocol2 ccProtocol = (RealTimeVoiceProtocol2) service.getProtocolHandler().getCCProtocol(0x850);
		ccProtocol.setChannelNo(ccProtocol.rtvManager.getChannelId());
		JSONObject json = ccProtocol.buildClientInfo();
		try {
			// find_time is omitted when the saved value is -1.
			int time = service.getSavedTid();
			if (time != -1)
				json.put("find_time", time);
			json.put("opt_time", service.getSavedAgId());
			// The media flag set on an incoming notice becomes 1; otherwise 2.
			json.put("user_state", service.isSavedMediaOn() ? 1 : 2);
			DeviceNotifyStatus notifyStatus = DeviceNotifyStatus.getInstance(service.getApplicationContext());
			json.put("push_open", notifyStatus.areNotificationsEnabled(service.getApplicationContext()) ? 1 : 0);
			String ringSetting = notifyStatus.getChannelSettingsJson();
			// Empty settings and the literal "{}" are both left out.
			if (!TextUtils.isEmpty(ringSetting) && !ringSetting.equals("{}"))
				json.put("push_setting", ringSetting);
			int ringVolume = notifyStatus.getVolumePercent();
			if (ringVolume != -1)
				json.put("voice", ringVolume);
			int vibrate = notifyStatus.getRingerMode();
			boolean shake = false;
			// Ringer mode 0 gives no vibration and mode 1 gives vibration. Any other mode defers
			// to the vibrate-on-ringing setting, and silence is 1 only for mode 0.
			switch (vibrate) {
			case 0:
				shake = false;
				break;
			case 1:
				shake = true;
				break;
			default:
				shake = notifyStatus.isVibrateOnRinging();
				break;
			}
			json.put("shake_open", shake ? 1 : 0);
			json.put("silence", vibrate == 0 ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ccProtocol.infoJson = json.toString();

		ccProtocol.voiceMode = ccProtocol.rtvManager.getPeerId();
		ccProtocol.sendCommand(11);
	}
}
