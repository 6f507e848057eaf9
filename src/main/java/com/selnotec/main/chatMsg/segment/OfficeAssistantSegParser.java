/*
 * Parses one office-assistant segment whose payload is a UTF-8 JSON string. Payloads with a header
 * version of 3 or more are handed to WidgetParser. Otherwise an app type, position and title code
 * are looked up from the office database by the message fingerprint. The JSON is read into an
 * AppSpanData according to that type; approvals are further split by "pattern". The span covers
 * the raw JSON text appended to the message, and the message content becomes a bracketed type
 * prefix plus a per-type summary. The reader and service live in static fields that every call
 * overwrites.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.AppSpanData;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

class OfficeAssistantSegParser extends MsgParserBase
{
	private static ReadBuffer netClient;
	private static CoService coService;

	public static void parse(MsgBuffer msgbuf, MsgData md, int start, ChatMessage cmsg)
	{
		// The reader is created once and reused; setData rebinds it to each new payload.
		if (netClient == null)
			netClient = new ReadBuffer(null);
		netClient.setData(msgbuf.getPayload());
		String jTxt = netClient.readUtf8String();
		String appMsg = "";
		coService=cmsg.getService();
		// A payload that is not valid JSON is not rejected here. The exception is swallowed and
		// parsing falls through to the legacy path below.
		try{
			final JSONObject header=new JSONObject(jTxt);
			int _version=header.optInt("version",0);
			if(_version>=3){
				WidgetParser.parse(msgbuf, md, start, cmsg);
				return;
			}
		}catch (Exception e){}
		// All three stay -1 when there is no database or no record. An mId of -1 then reaches the
		// final else branch, which logs an error.
		int mId = -1, mPosition = -1, title =-1;
		if(coService!=null && coService.getDataManager().getOfficeAssistantDb()!=null){
			int[] wgtParams=coService.getDataManager().getOfficeAssistantDb().getAppTypeStateEnterprise(cmsg.getFingerprint());
			if(wgtParams!=null){
				mId=wgtParams[0];
				mPosition=wgtParams[1];
				title=wgtParams[2];
				// A name is looked up from the object manager only when the title code is above 2;
				// otherwise appMsg stays "".
				if(title>2)appMsg=coService.getObjectManager().getExtra(title).getName();
			}
		}
		AppSpanData ds = new AppSpanData();
		ds.setAppType(mId);
		ds.setAppWidth(mPosition);
		ds.setResult(title, appMsg);
		String url = "";
		String title1 = "";
		String nick = "";
		// Any missing key or bad value throws and stops filling at that point. Fields already set
		// are kept, and content is still built from whatever title1 and nick hold by then.
		try {
			JSONObject jo = new JSONObject(jTxt);
			AppLogger.logVerbose("OfficeAssistantSegParser, appType= "
					+ mId + ", appState= " + mPosition
					+ ", obj= " + jo);
			int detail_id = jo.getInt("id");
			title1 = jo.getString("title");
			String subTitle = jo.getString("creator");
			ds.setAppHeight(detail_id);
			ds.setIconUrl(title1);
			ds.setIconPath(subTitle);
			if (mId == 1) {
				ds.setIconState(jo.getInt("end_time"));
				nick = jo.getString("nick");
				ds.setTitle(nick);
			} else if (mId == 2) {
				ds.setSubtitle(jo.getString("detail"));
			} else if (mId == 14) {
				// flag and type arrive as strings and are parsed here. A missing or non-numeric
				// type falls back to 3.
				int process_id = Integer.valueOf(jo.getString("flag"));
				ds.setColorStart(process_id);
				int approvalType=3;
				try{
					approvalType = Integer.valueOf(jo.getString("type"));
				}catch (Exception e){}
				ds.setColorEnd(approvalType);
				int pattern = jo.getInt("pattern");
				ds.setTextSize(pattern);
				if (pattern == 0) {
					String action_type = jo.getString("content");
					String approval_title = jo.getString("detail");
					ds.setFontName(action_type);
					ds.setFontPath(approval_title);
				} else if (pattern == 1) {
					int holiday_type = jo.getInt("holiday_type");
					int begin_time = jo.getInt("begin_time");
					int end_time = jo.getInt("end_time");
					int days = jo.getInt("days");
					String detail = jo.getString("detail");
					ds.setLineCount(holiday_type);
					ds.setLineSpacing(begin_time);
					ds.setGravity(end_time);
					ds.setAlignment(days);
					ds.setLabel(detail);
				} else if (pattern == 2) {
					// Amounts are summed. A single entry's texts are used as they are, while
					// several entries are each joined with a trailing ";" when non-empty. For
					// example, ("100","A","x") and ("50","B","") give 150 plus the currency label,
					// "A;B;" and "x;".
					JSONArray arr = jo.getJSONArray("money_arr");
					int mlen = arr.length();
					StringBuilder s_apply_type = new StringBuilder();
					StringBuilder s_detail = new StringBuilder();
					int total_money = 0;
					for (int x = 0; x < mlen; x++) {
						JSONObject mtemp = arr.getJSONObject(x);
						int money = Integer.valueOf(mtemp.getString("money"));
						total_money += money;
						StringBuilder z_detail = s_detail;
						StringBuilder z_apply_type = s_apply_type;
						String apply_type = mtemp.getString("apply_type");
						String detail = mtemp.getString("detail");
						if (mlen == 1) {
							z_apply_type = new StringBuilder(apply_type);
							z_detail = new StringBuilder(detail);
						} else {
							if (!apply_type.isEmpty()) {
								z_apply_type.append(apply_type).append(";");
							}
							if (!detail.isEmpty()) {
								z_detail.append(detail).append(";");
							}
						}
						s_apply_type = z_apply_type;
						s_detail = z_detail;
					}
					ds.setHint(total_money + coService.getResources().getString(R.string.yuan));
					ds.setPlaceholder(s_apply_type.toString());
					ds.setSecondaryIcon(s_detail.toString());
				} else if (pattern == 3) {
					// A single trip gives one location and one date range. With several trips each
					// location is inserted at the front, so "P" then "Q" gives "Q;P;", and each
					// date range becomes its own line. days and detail are optional, defaulting to
					// -1 and "".
					JSONArray arr = jo.getJSONArray("trip_arr");
					int mlen = arr.length();
					StringBuilder s_apply_type=new StringBuilder();
					StringBuilder s_detail=new StringBuilder();
					for (int x = 0; x < mlen; x++) {
						JSONObject mtemp = arr.getJSONObject(x);
						String apply_type = mtemp.getString("location");
						int apply_time = mtemp.getInt("begin_time");
						int detail = mtemp.getInt("end_time");
						if (mlen == 1) {
							s_apply_type.append(apply_type);
							s_detail.append(TimeUtil.formatSeconds(apply_time,"yyyy-MM-dd")
							+ " 至 " + TimeUtil.formatSeconds(detail,"yyyy-MM-dd") );
						} else {
							if (!apply_type.isEmpty()) {
								s_apply_type.insert(0, apply_type + ";");
							}
							s_detail.append(TimeUtil.formatSeconds(apply_time,"yyyy-MM-dd"));
							s_detail.append(" 至 ");
							s_detail.append(TimeUtil.formatSeconds(detail,"yyyy-MM-dd"));
							s_detail.append("\n");
						}
					}
					int atimes = -1;
					try{
						atimes = jo.getInt("days");}catch (Exception e){}
					String adetail ="";
					try{adetail=jo.getString("detail");}catch (Exception e){}

					ds.setIconName(s_apply_type.toString());
					ds.setImageName(s_detail.toString());
					ds.setMargin(atimes);
					ds.setBadge(adetail);
				} else if (pattern == 4) {
					int apply_time = jo.getInt("begin_time");
					int detail = jo.getInt("end_time");
					int days = jo.getInt("hour");
					String status = jo.getString("detail");

					ds.setBadgeCount(apply_time);
					ds.setRank(detail);
					ds.setRowIndex(days);
					ds.setDesc(status);
				}
			} else if (mId == 20) {
				JSONObject eObj;
				// starttime is read from the nested "extra" object when there is one, else from
				// the top level. uid and count default to 0.
				if ((eObj=jo.optJSONObject("extra"))!=null)
				{
					url=eObj.optString("starttime");
					ds.setFlags(eObj.optInt("firstValid"));
				}
				else url=jo.optString("starttime");
				if (!TextUtils.isEmpty(url))
					ds.setDetail(url);
				subTitle = jo.optString("task", "");
				ds.setTag(subTitle);

				detail_id=jo.optInt("uid");
				ds.setLevel(detail_id);
				detail_id=jo.optInt("count",0);
				ds.setDepth(detail_id);
			} else if (mId == 12) {
				JSONArray user_list = jo.getJSONArray("targets");
				int notice_time = jo.getInt("notify_time");
				ds.setExtra(user_list.toString());
				ds.setOrder(notice_time);
			} else if (mId == 16) {
				// The title string is converted into a status line and a body, and the status line
				// replaces title1 for the content summary.
				String[] status=buildDownloadStatus(coService,title1);
				title1=status[0];//get status description text
				ds.setIconUrl(status[0]);
				ds.setBody(status[1]);
			}
			else if(mId == 11){
				title1 = jo.optString("new_title",title1);
				ds.setIconUrl(title1);
			}
			else {
				if (mId == -1)
					AppLogger.logError("officeAssistant", "OfficeAssistantSegParser,OfficeAssistantSegParser _appType error !");
				final int model_id = jo.getInt("model_id");
				ds.setPosition(model_id);
				detail_id= jo.getInt("id");
				title1 = jo.getString("title");
				ds.setIconUrl(title1);
				url=jo.getString("content");
				ds.setUrl(url);
				String text=jo.getString("arg");
				ds.setRemark(text);
				// model 2 carries a media url
				if(model_id==2){
					text=jo.getString("media");
					ds.setCustomImageUrl(text);
					cmsg.setCustomImageUrl(text);
				}
			}
		} catch (Exception e) {
			AppLogger.logInfo("officeAssistant", "OfficeAssistantSegParser, JSON exception.");
		}
		// The span is placed from start across the full JSON length, and the JSON text itself is
		// appended as the message text.
		ds.setRange(start, start + jTxt.length());
		md.addSpan(ds);
		appendText(jTxt, md);

		String data = "";
		// Types 1, 2, 11 and 12 add a fixed phrase between the prefix and the title. Types 1 and 2
		// use nick or the announcement wording; all other types use the prefix and title1 alone.
		switch (mId) {
			case 1:
				data = getTypePrefix(mId) + nick + "发起投票：" + title1;
				break;
			case 2:
				data = getTypePrefix(mId) + "您收到新的公告：" + title1;
				break;
			case 14:
				data = getTypePrefix(mId) + title1;
				break;
			case 16:
				data = getTypePrefix(mId) + title1;
				break;
			case 11:
				data = getTypePrefix(mId) + "备忘录提醒：" + title1;
				break;
			case 12:
				data = getTypePrefix(mId) + "定时提醒已发出：" + title1;
				break;
			default:
				data = getTypePrefix(mId) + title1;
				break;
		}

		md.setContent(data);
	}
	/**
	 * Splits on "|" and needs at least five fields; otherwise it returns the input as status and
	 * "" as body. Field 4 is cut at its first "*", and field 2, when it parses as a positive size,
	 * is appended in parentheses. Field 0 equal to "1" picks the success string and anything else
	 * the failure one. Field 3 has its "FILENAME" placeholder replaced by the built name, giving
	 * the body.
	 */
	private static String[] buildDownloadStatus(CoService mService,String str){
		String[] mFileInfo={str,""};
		if (TextUtils.isEmpty(str))
			return mFileInfo;
		String fileNameStr="FILENAME";
		String [] ipfsStatus=str.split("\\|");
		if (ipfsStatus==null || ipfsStatus.length<5)
			return mFileInfo;
		String fileName=ipfsStatus[4];
		if (fileName.contains("*"))
			fileName=fileName.substring(0,fileName.indexOf("*"));
		try{
			long fileSize=Long.valueOf(ipfsStatus[2]);
			if (fileSize>0)
				fileName+="("+ SizeUtils.formatSize
					(fileSize,"0.0")+")";
		}catch (Exception e){

		}

		mFileInfo[0]= mService.getResources().getString("1".
						equals(ipfsStatus[0])?
					R.string.offline_download_task_success:R.string.offline_download_task_fail);
		mFileInfo[1]= ipfsStatus[3].replace(fileNameStr, fileName);
		return mFileInfo;
	}

	/**
	 * A name registered with the object manager wins. Otherwise types 1, 2, 11, 12, 14, 16 and 20
	 * have fixed fallback labels. Any other type yields "" with no brackets, and a non-empty label
	 * becomes "[label] " with a trailing space.
	 */
	private static String getTypePrefix(int type)
	{
		String data=null;
		if(coService!=null && coService.getObjectManager().containsExtra(type)){
			data=coService.getObjectManager().getExtra(type).getName();
		}
		if(TextUtils.isEmpty(data)){
			switch (type) {
				case 1:
					data = "投票";
					break;
				case 2:
					data = "公告";
					break;
				case 20:
					data = "工作日历";
					break;
				case 14:
					data = "审批";
					break;
				case 16:
					data = "云桥盘";
					break;
				case 11:
					data = "备忘录";
					break;
				case 12:
					data = "定时提醒";
					break;

				default:
					data = "";
					break;
			}
		}
		return TextUtils.isEmpty(data)?"":("[" + data + "] ");
	}
}
