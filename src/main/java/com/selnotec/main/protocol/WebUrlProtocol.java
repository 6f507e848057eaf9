/*
 * Serves five sub-commands (3, 7, 12, 19 and 21) over command 1395. Each static request method
 * stores its arguments in instance fields and calls sendCommand with the sub-command id, and
 * writeCommandBody writes the fields used by that id. A reply begins with the same sub-command
 * byte. It is turned into a BackgroundMessage or AppBoardMessage post, or for 12 into the list of
 * primary addresses for offline files. The reply to 7 reads requestSeq, appId, approvalFlag and
 * suffix back from the fields, so they must still hold the values from the matching requestAppUrl
 * call when it arrives. requestQuery also writes requestType and requestSeq, so a query sent in
 * between changes how that reply is handled.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.OfficeAssistant;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.AppBoardMessage;
import com.selnotec.main.processPM.BackgroundMessage;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 0x573 协议的各子命令通过此协议发送
 */
public class WebUrlProtocol extends RequestProtocol {
	/**
	 * Set only by requestAppUrl, which assigns it directly rather than through a setter.
	 */
	private int bizType = -1;
	// 3
	private String pageUrl = null;
	// 7
	private int requestType = 0;
	/**
	 * Shared by sub-commands 7 and 19; in the reply to 7, a value of 3 or 4 decides how the URLs
	 * get a suffix.
	 */
	private int requestSeq = -1;
	private int appId = -1;
	private int approvalFlag = -1;
	private String suffix = null;
	// 19
	private String queryText = null;
    // 21
    private int optionCode = -1;

	public WebUrlProtocol(CoService instance) {
		super(1395, instance);
	}

	public static void requestPageUrl(CoService CoService, String pageUrl) {
		WebUrlProtocol proto = (WebUrlProtocol) CoService.getProtocolHandler().getCCProtocol(1395);
		proto.setPageUrl(pageUrl);
		proto.sendCommand(3);
	}

    public static void requestOption(int option) {
        WebUrlProtocol protocol = (WebUrlProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1395);
        protocol.setOptionCode(option);
        protocol.sendCommand(21);
    }

	/**
	 * Only bizType, requestType and requestSeq reach the wire; appId, approvalFlag and suffix are
	 * kept locally and applied when the reply arrives.
	 */
	public static void requestAppUrl(int bizType, int requestType, int requestSeq, int appId, int approvalFlag, String suffix) {
		WebUrlProtocol protocol = (WebUrlProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(1395);
		protocol.bizType = bizType;
		protocol.setRequestType(requestType);
		protocol.setRequestSeq(requestSeq);
		protocol.setAppId(appId);
		protocol.setApprovalFlag(approvalFlag);
		protocol.setSuffix(suffix);
		protocol.sendCommand(7);
	}

	/**
	 * Sub-command 12 uses no stored fields.
	 */
	public static void requestIps(CoService CoService) {
		((WebUrlProtocol) CoService.getProtocolHandler().getCCProtocol(1395)).sendCommand(12);
	}

	public static void requestQuery(CoService CoService, int requestType, String queryText, int requestSeq) {
		WebUrlProtocol protocol = (WebUrlProtocol) CoService.getProtocolHandler().getCCProtocol(1395);
		protocol.setRequestType(requestType);
		protocol.setQueryText(queryText);
		protocol.setRequestSeq(requestSeq);
		protocol.sendCommand(19);
	}

	private void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	private void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	private void setRequestSeq(int requestSeq) {
		this.requestSeq = requestSeq;
	}

	private void setAppId(int appId) {
		this.appId = appId;
	}

	private void setApprovalFlag(int approvalFlag) {
		this.approvalFlag = approvalFlag;
	}

	private void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	private void setQueryText(String queryText) {
		this.queryText = queryText;
	}

    private void setOptionCode(int code) {
        this.optionCode = code;
    }

	@Override
	public boolean writeCommandBody(int commandId, WriteBuffer buffer) {
		int seq;
		switch (commandId) {
		case 3:
			buffer.writeUtf8String(pageUrl);
			// The current elapsed seconds serve as the sequence value; in the reply the sequence
			// is only logged.
			seq = TimeUtil.getElapsedSeconds();
			buffer.writeInt(seq);
			AppLogger.logFatal("WebBrowser", "0x573-0x3, getWPUrl, send, seq=" + seq + ", param=" + pageUrl);
			break;
		case 7:
			buffer.writeInt(bizType);
			buffer.writeInt(requestType);
			buffer.writeInt(requestSeq);
			// An empty GBK string is always written here, and the stored suffix is applied to the
			// reply instead.
			buffer.writeGbkString("");
			AppLogger.logFatal("officeAssistant", "NsGetWebUrl, onSend, 0x573-0x7, getWPUrl, type= " + requestType + ", seq= " + requestSeq);
			break;
		case 12:
			buffer.writeInt(TimeUtil.getElapsedSeconds());
			buffer.writeByte((byte)1);
			break;
		case 19:
			buffer.writeInt(requestType);
			// The query text is written as GBK, while the page URL in sub-command 3 is written as
			// UTF-8.
			buffer.writeGbkString(queryText);
			buffer.writeInt(requestSeq);
			AppLogger.logVerbose("debugTest", "NsGetWebUrl, onSend, " + StringUtils.argsToString(requestType, queryText, 0));
			break;
        case 21:
            buffer.writeInt(optionCode);
            break;
		// Ids not listed return false.
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte subCmd = buffer.readByte();
		// Unknown sub-command bytes are ignored.
		switch (subCmd) {
		case 3:
			String pageUrl = buffer.readUtf8String();
			int seq = buffer.readInt();
			AppLogger.logInfo("WebBrowser", "0x573-0x3, getWPUrl, respond, seq=" + seq + ", url=" + pageUrl);
			BackgroundMessage internalmsg = BackgroundMessage.create(4);
			internalmsg.setWebUrl(pageUrl);
			m_service.sendPm(internalmsg);
			break;
		case 7:
			byte result = buffer.readByte();
			int type = buffer.readInt();
			int seq1 = buffer.readInt();
			byte number = buffer.readByte();
			String param[] = new String[number];
			// The URLs come before seq2 and returnParam in the stream, so all of them must be read
			// before those two fields.
			for (int i = 0; i < number; i++) {
				param[i] = buffer.readUtf8String();
			}
			// accSuffix stays empty unless result is 0 and requestSeq is 3 or 4, and the same text
			// is appended to every URL below.
			String accSuffix = "";
			int seq2 = buffer.readInt();
			String returnParam = buffer.readUtf8String();
			internalmsg = BackgroundMessage.create(9);
			internalmsg.setEnterId(type);
			internalmsg.setAppType(seq1);
			internalmsg.setSuccess(result == 0 ? true : false);
			internalmsg.setUrlCount(number);
			if (result == 0) {
				// For requestSeq 3 the suffix is built from the local office assistant record for
				// this app type and appId. Type 2 uses notice keys, 1 uses vote keys and 14 uses
				// apply keys; any other type, or no record, leaves it empty.
				if (requestSeq == 3) {
					internalmsg.setAppType(seq1);
					internalmsg.setAppId(appId);
					// The approval flag is passed on only for type 14; for example, type 2 gets
					// -1.
					internalmsg.setApprovalFlag((seq1 == 14) ? approvalFlag : -1);
					OfficeAssistant office = m_service.getDataManager().getOfficeAssistantDb().getAssistantByApp(m_service, seq1, appId);
					if (office != null) {
						if(seq1 == 2){
							// Example: appId 55 with creator 7 gives
							// "&noticeid=55&createdigitid=7".
							accSuffix = "&noticeid=" + appId + "&createdigitid=" + office.getCreatorId();
						}else if(seq1 == 1){
							// Example: appId 9 with creator 4 gives "&voteid=9&createdigitid=4".
							accSuffix = "&voteid=" + appId + "&createdigitid=" + office.getCreatorId();
						}else if (seq1 == 14) {
							// Example: appId 5, creator 2 and flag 1 give
							// "&applyid=5&creatorid=2&flag=1&isSingle=1".
							accSuffix = "&applyid=" + appId + "&creatorid=" + office.getCreatorId() + "&flag=" + office.getApprovalFlag() + "&isSingle=1";							
						}
					}
				} else if (requestSeq == 4) {
					// For requestSeq 4 the caller's suffix is used as given; a null or empty
					// suffix leaves accSuffix empty.
					if(!TextUtils.isEmpty(suffix)){
						accSuffix = suffix;
					}
					internalmsg.setAppType(seq1);
					internalmsg.setAppId(appId);
				}
			}
			for (int j = 0; j < number; j++) {
				// The suffix is appended to the array entry in place, and the result is stored at
				// the same index in the message.
				param[j] += accSuffix;
				internalmsg.setUrl(j, param[j]);
				AppLogger.logFatal("debugTest", "YGD NsGetWebUrl(onRespond) : _pm.getUrl=" + internalmsg.getUrl(j));
			}
			internalmsg.setReturnParam(returnParam);
			AppLogger.logFatal("officeAssistant", "NsGetWebUrl, onRespond, 0x573-0x7, result= " + result + ", appType= " + seq1 + ", number= " + number + ", seq= " + seq2 + ", requestSeq= " + requestSeq + ", appID= " + appId + ", approvalFlag= " + approvalFlag);
			m_service.sendPm(internalmsg);
			break;
		case 12:
			byte count = buffer.readByte();
			// A count of zero or less returns early, leaving the current address list unchanged.
			if (count <= 0) {
				AppLogger.logError("protocol_info", "0x573-0xc, onRespond, no IP from net");
				return;
			}
			String ips[] = new String[count];
			for (int i = 0; i < count; i++) {
				String ip = buffer.readUtf8String();
				if(!ip.startsWith("http")){
					ip = "https://" + ip;
				}
				ips[i] = ip;
			}
            m_service.getOfflineFileManager().getAddressSelector().setPrimaryUrls(ips);
			AppLogger.logFatal("protocol_info", "0x573-0xc, onRespond, ips=" + Arrays.toString(ips));
			break;
		case 19:
			int result1 = buffer.readByte();
			int seq4 = buffer.readInt();
			int id = buffer.readInt();
			String response = buffer.readUtf8String();
            // The JSON result overrides the raw byte when it is present; for example, byte 0 with
            // JSON result 2 counts as failure.
            int jsonResult = result1;
			String resultHint = "";
			try{
				JSONObject jresult = new JSONObject(response);
                jsonResult = jresult.optInt("result", result1);
				resultHint = jresult.optString("desc", "");
			}catch(Exception e){}

			boolean state = (jsonResult == 0) ? true : false;
			AppBoardMessage pm = AppBoardMessage.ofSubCmd(8);
			pm.setOptRet(state);
			pm.setResultMsg(resultHint);
			m_service.sendPm(pm);
			// On success with a positive id the original asked the office assistant for that
			// message's status (type 3); this app has no protocol for that request, so the id is
			// only logged.
			if (state && id > 0) {
				AppLogger.logInfo("officeAssistant", "NsGetWebUrl, onRespond, status of message " + id + " not requested");
			}
			AppLogger.logVerbose("debugTest", "NsGetWebUrl, onRespond, " + StringUtils.argsToString(state, seq4, id, response));
			break;
        case 21:
            byte ret = buffer.readByte();
            int optionCode = buffer.readInt();
            byte buttonCount = buffer.readByte();
            BackgroundMessage msg = BackgroundMessage.create(10);
            msg.setOptionCode(optionCode);
            // ret 0 means success; any other value means failure.
            msg.setSuccess(ret!=0 ? false : true);
            msg.setUrlCount(buttonCount);
            AppLogger.logDebug("debugTest", "NsGetWebUrl, onRespond, SUB_GROUP_STATISTIC_OPT num = " + buttonCount);
            for (int i = 0; i < buttonCount; i++) {
                // Button URLs are read as GBK, whereas the URLs in sub-command 7 are read as
                // UTF-8.
                String url = buffer.readGbkString();
                msg.setUrl(i, url);
                AppLogger.logDebug("debugTest", "NsGetWebUrl, onRespond, SUB_GROUP_STATISTIC_OPT ,i=" + i + ",url=" + url);
            }
            m_service.sendPm(msg);
            break;
		}
	}
}
