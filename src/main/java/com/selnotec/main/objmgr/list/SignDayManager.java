/*
 * Keeps, for one calendar owner id (spId), the members listed as normal or special on each date,
 * and shows one date's list through currentRecords. The caller sets spId, date and special,
 * registers the handlers, then calls sendSignRequest. The list reply refills both maps for the
 * reply's date with shared per-member MonthViewData objects. The info reply later fills those same
 * objects in place, and listeners get "1/" when the shown list or a member's data changes.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.Hashtable;

public class SignDayManager extends ListenerHolder {
	
	/**
	 * 所有用户,key=userCode.
	 */
	private Hashtable<String, MonthViewData> usersByName = null;
	/**
	 * key=date
	 */
	private HashList<Integer, HashList<String, MonthViewData>> recordsNormal = null;
	/**
	 * key=date
	 */
	private HashList<Integer, HashList<String, MonthViewData>> recordsSpecial = null;
	/**
	 * 当前日期记录
	 */
	private HashList<String, MonthViewData> currentRecords = null;
	/**
	 * 当前日期，按特殊记录、普通记录分类
	 */
	private boolean special = false;
	/**
	 * 需要显示的日期
	 */
	private int date = 0;
	/**
	 * 日历主体ID
	 */
	private int spId = -1;

	public SignDayManager() {
		usersByName = new Hashtable<>();
		recordsNormal = new HashList<>();
		recordsSpecial = new HashList<>();
		currentRecords = new HashList<>();
	}
	/**
	 *读取当天刷卡记录 
	 */
	public void sendSignRequest(BaseActivity activity) {
		// The value getPosition gives for spId is sent as the request length; zero or less sends
		// no request at all.
		int length = activity.getMainApp().getFriendGroupManager().getPosition(spId);
		if (length <= 0)
			return;

		activity.addTask(
				ItemListRequest.createWithValues(
						spId,
						length,
						date));
	}
	public boolean getSpecial() {
		return special;
	}
	public void setSpecial(boolean special) {
		this.special = special;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public int getSpId() {
		return spId;
	}
	public void setSpId(int spId) {
		this.spId = spId;
	}
	public HashList<String, MonthViewData> getCurrentRecords() {
		return currentRecords;
	}
	/**
	 * Points currentRecords at the stored map for the current date and kind; call it after setDate
	 * or setSpecial, since the list reply only does it for the date shown.
	 */
	public void refreshCurrentRecords(){
		if(special)
			currentRecords = recordsSpecial.get(date);
		else
			currentRecords = recordsNormal.get(date);
	}
	/**
	 * Adds an empty map at the end for a date that has none, so the reply handler always has a map
	 * to fill.
	 */
	private HashList<String, MonthViewData> getRecordMap(int date, boolean special) {
		if (special) {
			if (!recordsSpecial.containsKey(date))
				recordsSpecial.putLast(date, new HashList<String, MonthViewData>());
			return recordsSpecial.get(date);
		}
		if (!recordsNormal.containsKey(date))
			recordsNormal.putLast(date, new HashList<String, MonthViewData>());
		return recordsNormal.get(date);
	}
	/**
	 * Every MonthViewData in the date maps comes from here, so one member key gives one object
	 * shared across all dates and both kinds, created and kept in usersByName on first sight.
	 */
	private MonthViewData onMemberDelete(String codeKey) {
		MonthViewData d = usersByName.get(codeKey);
		if (d == null) {
			d = new MonthViewData(codeKey);
			usersByName.put(codeKey, d);
		}
		return d;
	}
	
	public void registerListeners(BaseActivity activity) {

		// ItemListRequest
		activity.registerHandler(29,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						ItemListRequest r = ItemListRequest
								.fromBundle(msg.getData());
						
						switch (r.getSubCMD()) {
						 case 0: {// SUB_GET_DE_SIGN_LIST
							int i;
							int userId;
							// The reply carries the owner id in its mode field; a reply for
							// another owner, such as one sent before spId changed, is logged and
							// dropped.
							int replySpId = r.getMode();
							
							if (spId != replySpId) {
								AppLogger.logDebug(
												"sign~",
												"SignReadDeRecordFG(SUB_GET_DE_SIGN_LIST) : "
														+ spId
														+ " , " + replySpId);
								break;
							}
							int replyDate = r.getCount();// 日期
						
							// Both maps for the reply date are emptied before refilling, so a
							// member no longer listed does not linger from an older reply.
							HashList<String, MonthViewData> normalRecords =
							getRecordMap(replyDate, false);// 普通
							if (normalRecords.size() > 0)
								normalRecords.clear();
							HashList<String, MonthViewData> specialRecords =
							getRecordMap(replyDate, true);// 特殊
							if (specialRecords.size() > 0)
								specialRecords.clear();
							
							int myId = -1;
							UserViewData myProfile = activity.getMainApp().getUserViewData();
							if (myProfile != null)
								myId = myProfile.getIndex();
							String codeKey;
							int num = r.getValueAt(0);
							for (i = 0; i < num; i++) {
								userId = r.getEntry(0, i);

								// The app's own user gets a key built with 99 instead of 0: with
								// myId 7, entry 7 maps to makeHashKey(99, 7) and entry 8 to
								// makeHashKey(0, 8). With no profile, myId stays -1 and every
								// entry uses 0.
								if (myId != userId)
									codeKey = ChatTarget.makeHashKey(
											0, userId);
								else
									codeKey = ChatTarget.makeHashKey(
											99, userId);
								normalRecords.putLast(codeKey,
									onMemberDelete(codeKey));
							
							}
							
							// 分析特殊记录
							num = r.getValueAt(1);
							for (i = 0; i < num; i++) {
								userId = r.getEntry(1, i);

								if (myId != userId)
									codeKey = ChatTarget.makeHashKey(
											0, userId);
								else
									codeKey = ChatTarget.makeHashKey(
											99, userId);
								specialRecords.putLast(codeKey,
									onMemberDelete(codeKey));
								
							}
							
							// 更新
							if (date == replyDate) {
								// Maps for any date are kept, but only a reply for the shown date
								// swaps currentRecords and notifies; others are only logged.
								refreshCurrentRecords();
								notifyDataChanged("1/");
							}
							else
								AppLogger.logFatal(
										"sign~",
										"SignReadDeRecordFG,notCurrentDate");
							
							break;
						 }
						}		
						
					
					}
				});

		// ObjectInfoMessage
		activity.registerHandler(2,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						ObjectInfoMessage request = ObjectInfoMessage
								.fromBundle(msg.getData());

						int subCMD = request.getSubCMD();
						if (subCMD != 3)
							return;

						String codeKey;
						int i;
						int hasNew = 0;
						int num = request.getLevel();
						for (int j = 0; j < num; j++) {
							codeKey = request.getText(j);

							MonthViewData u = usersByName
									.get(codeKey);
							// Keys not in usersByName, that is members never seen in a list reply,
							// are skipped.
							if (u != null) {
								u.setLabel(request
										.getTitle(j));
								u.setCustomText(request
										.getRemark(j));
								u.setSubtitle(request.getUrl(j));
								u.setTitle(request.getImageUrl(j));
								u.setMemo(request
										.getIconUrl(j));

								// With the flag set, each of the entry's capacity sub values
								// becomes a day of the member titled with the matching sub label,
								// and the member is marked loaded; only these count toward the
								// notify.
								if (request.getPrimaryFlag()) {// 刷新
									int capacity = request.getCapacity(j);
									for (i = 0; i < capacity; i++) {
										u.getOrCreateDay(request
												.getSubValue(
														j,
														i))
												.setTitle(request
														.getSubLabel(
																j,
																i));// label
									}
									u.setLoaded(true);
									hasNew++;
								}
							}
						}

						// One notify after the loop, however many members changed.
						if (hasNew > 0) {
							notifyDataChanged("1/");
						}
					}
				});

	}
}
