/*
 * Holds the sign records of one bound member under one calendar owner (spId): for each date, the
 * list of OptionGroupData entries, each shared through usersById. The caller binds a member with
 * onMemberDelete, sets spId and date, registers the handlers and calls sendUserSignRequest. The
 * list reply fills that date's list, a detail reply fills the entries, and an info reply fills the
 * bound member's MonthViewData.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.OptionGroupData;

import java.util.Hashtable;

public class SignUserManager extends ListenerHolder {
	
	
	private Hashtable<Integer, OptionGroupData> usersById = null;
	/**
	 * key=date
	 */
	private HashList<Integer,HashList<Integer, OptionGroupData>> recordsByDate = null;
	/**
	 * 记录绑定的当前用户
	 */
	private MonthViewData currentUser = null;
	/**
	 * 需要显示的日期
	 */
	private int date = 0;
	private String userCode ="";
	/**
	 * 日历主体ID
	 */
	private int spId = -1;

	public SignUserManager() {
		usersById = new Hashtable<>();
		recordsByDate = new HashList<>();
		
	}


	public int getSpId() {
		return spId;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}


	@Override
	public void release() {
		spId = -1;
		recordsByDate.clear();
		usersById.clear();
		currentUser = null;
		date = 0;
		userCode = "";
		super.release();
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	/**
	 * 这个MonthViewData实际上是bind到最后一个设置的userCode.
	 */
	public void onMemberDelete(String userCode) {
		if(this.userCode.equals(userCode))
			return;
		this.userCode = userCode;
		currentUser = new MonthViewData(this.userCode);
	}
	/**
	 *发送获取月某一天签到请求 
	 */
	public void sendUserSignRequest(BaseActivity activity){
		// The member id is parsed from the bound code, so a member must be bound first; the reply
		// is matched on this id, on spId and on date.
		activity.addTask(ItemListRequest.createWithSlots(
				spId,
				ChatTarget.parseId(userCode),
				date));
	}

	/**
	 *获取绑定的成员某一天的签到记录 
	 */
	public HashList<Integer, OptionGroupData> getDayRecords() {
		// Gives the list stored for the current date by the last matching reply; no request is
		// sent.
		return recordsByDate.get(date);
	}
	/**
	 * Creates an entry on first sight of an id, tied to whichever member is bound at that moment.
	 */
	private OptionGroupData getOrCreateUser(int codeKey) {
		OptionGroupData d = usersById.get(codeKey);
		if (d == null) {
			d = new OptionGroupData(codeKey, currentUser);
			usersById.put(codeKey, d);
		}
		return d;
	}
	public OptionGroupData getUser(int codeKey) {
		return usersById.get(codeKey);
	}
	private HashList<Integer, OptionGroupData> getOrCreateDayRecords(int date) {
		HashList<Integer, OptionGroupData> r = recordsByDate.get(date);
		if (r == null) {
			r = new HashList<>();
			recordsByDate.putLast(date,r);
		}
		return r;
	}
	

	public void registerListeners(BaseActivity activity) {

		// ItemListRequest
		activity.registerHandler(29,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						ItemListRequest r = ItemListRequest.fromBundle(msg
								.getData());
						int i;
						int codeKey;
						int num;
						switch (r.getSubCMD()) {
						case 1: {// SUB_GET_USER_SIGN_LIST
							int replySpId = r.getMode();
							
							if (spId != replySpId) {
								AppLogger.logDebug(
										"sign~",
										"SignReadUserRecordFG(SUB_GET_USER_SIGN_LIST) : "
												+ spId + " , " + replySpId);
								break;
							}
							int replyDate = r.getCount();// 日期
							// The reply's id must equal the bound member's id, so a late reply for
							// a member bound earlier is dropped.
							codeKey = r.getId();

							// 检查有效性
							if (codeKey != ChatTarget.parseId(userCode)) {
								break;
							}

							
							// The date's list is cleared and rebuilt so it holds exactly this
							// reply's ids, in reply order.
							HashList<Integer, OptionGroupData> dayRecords = getOrCreateDayRecords(replyDate);
							if (dayRecords.size() > 0)
								dayRecords.clear();
							
							num = r.getValueAt(0);
							for (i = 0; i < num; i++) {
								codeKey =r.getEntry(0, i);
								OptionGroupData u = getOrCreateUser(codeKey);
								dayRecords.putLast(codeKey, u);
								
							}
							
							// 更新
							if (date == replyDate) {
								notifyDataChanged("1/");
							} else
								AppLogger.logFatal("sign~",
										"SignReadDeRecordFG,notCurrentDate");
							
							break;
						}
						// Detail reply: fills entries already known by id; ids without an entry
						// are skipped.
						case 2:
							String text, label;
							num = r.getSize();
							
							for (i = 0; i < num; i++) {								
								codeKey= r.getScore(i);
								OptionGroupData u = usersById.get(codeKey);

								if (u != null) {
									u.setCount(r.getWeight(i));
									u.setTitle(r.getLabel(i));
									u.setSubtitle(r.getNote(i));
									
									// The URL count is capped at 4, so a rank of 6 reads only
									// cells 0 to 3; zero or less leaves both arrays untouched.
									int len = r.getRank(i);// capacity
									
									if (len > 4)
										len = 4;
									if (len > 0) {
										String[] urls = u.getNames();
										String[] thumbs = u.getIds();
										// Stored arrays are reused when long enough: with a stored
										// length of 2 and len 3, new arrays of 3 are made. In a
										// reused longer array, slots past len keep their old
										// values.
										if (urls == null || urls.length < len) {
											urls = new String[len];
										}
										if (thumbs == null || thumbs.length < len) {
											thumbs = new String[len];
										}
										for (int j = 0; j < len; j++) {
											label = r.getCell(i, j);// URL
											
											// The thumbnail URL is derived from the raw cell
											// before normalizing, because label is overwritten
											// next.
											text = ThumbImageDownloadTask
													.toThumbUrl(label);
											label = UrlUtils.normalizeUrl(label);
											urls[j] = label;
											thumbs[j] = text;
										}

										u.setNames(urls);
										u.setIds(thumbs);
									}
									u.setSelectable(true);
									// Listeners are told once per entry, with its id as text, not
									// once for the whole reply.
									notifyWithText("1/",
											String.valueOf(codeKey));

								}
							}
							
							break;
						}
					}
				});

		// ObjectInfoMessage
		activity.registerHandler(2,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						int num,i;
						ObjectInfoMessage request = ObjectInfoMessage
								.fromBundle(msg.getData());
						num = request.getLevel();
						// With no bound member there is nothing to fill, so every info message is
						// ignored.
						if(currentUser == null)
							return;
						switch (request.getSubCMD()) {
						case 3:
								int hasNew = 0;
								for (int j = 0; j < num; j++) {
									// Only the entry whose key equals the bound member's key is
									// applied; with the flag set, its sub values become days
									// titled by their sub labels and the member is marked loaded.
									if (currentUser.getKey().equals(
											request.getText(j))) {
										currentUser
										.setLabel(request
												.getTitle(j));
										currentUser
										.setCustomText(request
												.getRemark(j));
										currentUser.setSubtitle(request.getUrl(j));
										currentUser.setTitle(request.getImageUrl(j));
										currentUser.setMemo(request
												.getIconUrl(j));

										if (request.getPrimaryFlag()) {// 刷新
											int capacity = request.getCapacity(j);
											for (i = 0; i < capacity; i++) {
												int t = request
														.getSubValue(
																j,
																i);
												currentUser.getOrCreateDay(t).setTitle(
														request
														.getSubLabel(
																j,
																i));// label
											}
											currentUser.setLoaded(true);
											hasNew++;
										}
									}
								}

								if (hasNew > 0) {
									notifyDataChanged("1/");
								}
							break;
						}
						
					}
				});

	}

}
