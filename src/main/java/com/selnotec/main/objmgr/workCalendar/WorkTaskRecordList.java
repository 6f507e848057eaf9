/*
 * Loads one member's records for the selected day of a remind, page by page, and keeps them sorted
 * by member count. loadRecords sends a TopicRequest for page seq + 1. The cmd 34 handler accepts
 * only the reply that matches that page, remind and member, then advances seq or ends the list. It
 * merges new rows without duplicates. The cmd 2 handler fills in member view data already in the
 * map and notifies listeners when a primary entry arrives.
 */
package com.selnotec.main.objmgr.workCalendar;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskRecordActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.WorkTaskRecord;

import java.util.Hashtable;

public class WorkTaskRecordList extends ListenerHolder {

	private Hashtable<String, MonthViewData> members = null;
	private HashList<String, WorkTaskRecord> records = null;
	/**
	 * 0 before the first page, -1 once the list has ended (see isInvalid), otherwise the last
	 * accepted page number.
	 */
	private int seq = 0;
	private RemindRepeatData calendar = null;
	private int memberId = 0;

	public WorkTaskRecordList() {

		members = new Hashtable<>();
		records = new HashList<>();
	}

	public void loadRecords(WorkTaskRecordActivity parent) {

		// setCalendar must be called first. The request carries the remind id, member id, selected
		// day and next page number.
		TopicRequest pm = TopicRequest.ofPair(calendar.getRemindId(), memberId);
		pm.setValue62(calendar.getSelectedIndex());
		pm.setValue61(seq + 1);
		parent.addTask(pm);

		notifyDataChanged("1/");
	}

	public MonthViewData getMember(int mbrId) {

		// Every key uses type 0 here; there is no special case for a task id.
		String oid = ChatTarget.makeHashKey(0, mbrId);
		if (members.containsKey(oid)) {
			return members.get(oid);
		}

		MonthViewData ret = new MonthViewData(oid);
		members.put(oid, ret);

		return ret;
	}

	public RemindRepeatData getCalendar() {
		return calendar;
	}

	public void setCalendar(RemindRepeatData data) {
		calendar = data;
	}

	public int getCalendarId() {
		return calendar.getSelectedIndex();
	}

	public boolean isInvalid() {
		return seq < 0;
	}

	public void setMemberId(int mbrId) {
		memberId = mbrId;
	}

	public int getRecordCount() {
		return records.size();
	}

	public WorkTaskRecord getRecord(int index) {
		// Returns null past the end; a negative index goes straight to getAt.
		if (index >= getRecordCount()) {
			return null;
		}
		return records.getAt(index);
	}

	public void registerHandlers(BaseActivity parent) {

		parent.registerHandler(34, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {

				TopicRequest pm = TopicRequest.fromBundle(msg.getData());

				if (pm.getSubCMD() == 12) {

					int calId = pm.getLimit(0);
					int memId = pm.getStart();

					int seqId = pm.getValue61();

					// Late replies for an earlier page, remind or member are dropped here, so a
					// member switch mid-load cannot mix in old rows.
					if (seqId != (seq + 1) || calendar.getRemindId() != calId
							|| memberId != memId) {

						AppLogger.logInfo("workCalendar~",
								"WorkTaskRecordFG(onBackGroundMsg) : " + seqId
										+ " , " + seq + " , " + calId + " , "
										+ calendar.getRemindId() + " , "
										+ memId + " , " + memberId);
						return;
					}

					int len = pm.getValue32();

					// a count that isn't a multiple of 10 ends the list
					if (len == 0 || len % 10 != 0) {
						seq = -1;
					} else {
						// After the first full page seq becomes 2, not the reply's 1, so the next
						// request asks for page 3. Later full pages store seqId directly.
						if (seq == 0) {
							seq = 2;
						} else {
							seq = seqId;
						}
					}

					int stateCode = 0;
					int sortIndex = 0;
					int memberCount = 0;

					// One builder is reused; it is emptied after each key is read.
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len; i++) {

						stateCode = pm.getSlot33(i);
						sortIndex = pm.getSlot34(i);
						memberCount = pm.getSlot37(i);

						sb.append(stateCode);
						sb.append("&");
						sb.append(sortIndex);
						sb.append("&");
						sb.append(memberCount);

						// The key joins state, sort index and member count. For example, 2, 7 and
						// 15 give "2&7&15", so a row delivered twice is added once.
						String key = sb.toString();
						sb.delete(0, sb.length());

						if (!records.containsKey(key)) {

							WorkTaskRecord record = new WorkTaskRecord();
							record.setStateCode(stateCode);
							record.setSortIndex(sortIndex);
							record.setMemberCount(memberCount);
							record.setRemark(pm.getText35(i));
							record.setExtraData(pm.getText36(i));

							int cnt = records.size();
							int j = 0;

							// The new record goes before the first one with a smaller member
							// count, keeping counts in descending order. Example: counts [9, 5, 5]
							// plus a new 6 inserts at index 1. A new 5 finds no smaller count and
							// is appended.
							for (; j < cnt; j++) {
								if (records.getAt(j).getMemberCount() < memberCount) {

									records.insert(key, j, record);
									break;
								}
							}

							if (j == cnt) {
								records.putLast(key, record);
							}
						}
					}

					// Fires for every accepted reply, even when no new record was added.
					notifyDataChanged("1/");
				}
			}
		});

		parent.registerHandler(2, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {

				ObjectInfoMessage pm = ObjectInfoMessage
						.fromBundle(msg.getData());

				if (pm.getSubCMD() == 3) {

					int len = pm.getLevel();

					boolean needSave = false;

					MonthViewData data = null;

					for (int i = 0; i < len; i++) {

						// Same matching as the member list, but any matched primary entry counts
						// as a change, with no calendar checks.
						data = members.get(pm.getText(i));
						if (data == null) {
							continue;
						}

						data.setLabel(pm.getTitle(i));
						data.setTitle(pm.getRemark(i));

						data.setUrl(pm.getUrl(i));
						data.setHeadUrl(pm.getImageUrl(i));
						data.setMemo(pm.getIconUrl(i));

						if (pm.getPrimaryFlag()) {

							int subLen = pm.getCapacity(i);
							for (int j = 0; j < subLen; j++) {

								int time = pm.getSubValue(i, j);
								DayViewData day = data
										.getOrCreateDay(time);
								day.setTitle(pm.getSubLabel(i, j));
							}

							data.setLoaded(true);
							needSave = true;
						}
					}

					if (needSave) {
						notifyDataChanged("1/");
					}
				}
			}
		});
	}
}
