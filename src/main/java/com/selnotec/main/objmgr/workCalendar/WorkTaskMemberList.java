/*
 * Holds the member view data for one task's repeat calendar and applies info replies to it.
 * Members are MonthViewData keyed by ChatTarget hash keys. showMember queues a member as pending
 * and asks the activity to run an info request for its key. The cmd 2 handler installed by
 * registerHandlers fills in labels, URLs and days for members already in the map. While a remind
 * is still being created, the handler also toggles the calendar's completed state for pending
 * members. A separate checked-id set tracks selection.
 */
package com.selnotec.main.objmgr.workCalendar;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.RemindRepeatData;

import java.util.Hashtable;

public class WorkTaskMemberList extends ListenerHolder {

	public interface MemberListener {
		void onValueChanged(String newValue);
	}

	/**
	 * Keyed by the same hash-key string that reply entries carry in getText, which is how the
	 * handler matches replies to members.
	 */
	private Hashtable<String, MonthViewData> members = null;
	private MemberListener listener;

	private RemindRepeatData calendar = null;
	private UniqueList<Integer> taskIds = null;
	private UniqueList<Integer> checkedIds = null;
	private int taskId = 0;

	/**
	 * Created by the first showMember call. Only members listed here can be set back through
	 * updateMemberForCreate.
	 */
	private HashList<Integer, MonthViewData> pendingMembers = null;

	private boolean dirty = false;

	public WorkTaskMemberList(int id, RemindRepeatData data) {

		members = new Hashtable<>();
		checkedIds = new UniqueList<>();

		calendar = data;
		// taskIds comes from the calendar's completed list. getTaskCount and getMemberAt index it,
		// and onMemberDelete removes from it.
		taskIds = data.getCompleted();
		taskId = id;
	}

	public void setListener(MemberListener listener) {
		this.listener = listener;
	}

	public int getTaskId() {
		return taskId;
	}

	public RemindRepeatData getCalendar() {
		return calendar;
	}

	public MonthViewData getMember(int mbrId) {

		// The task's own id gets type 99 and every other id type 0, so the same number as task or
		// as member yields different keys. The method never returns null.
		String oid = ChatTarget.makeHashKey(mbrId == taskId ? 99 : 0, mbrId);

		MonthViewData ret = members.get(oid);
		if (ret == null) {
			ret = new MonthViewData(oid);
			members.put(oid, ret);
		}
		return ret;
	}

	public void clearPending() {
		if (pendingMembers != null) {
			pendingMembers.clear();
		}
	}

	/**
	 * The request's reply is only applied if registerHandlers has been called on an activity that
	 * receives cmd 2.
	 */
	public void showMember(final BaseActivity parent, int mbrId) {

		if (pendingMembers == null) {
			pendingMembers = new HashList<>();
		}

		MonthViewData member = getMember(mbrId);

		member.markDirty();
		pendingMembers.putLast(mbrId, member);

		parent.addTask(ObjectInfoMessage.createWithTextAndFlag(5,
				member.getKey(), true));
	}

	public int getTaskCount() {
		return taskIds.size();
	}

	/**
	 * A null id at the index gives null; range checking is left to UniqueList.
	 */
	public MonthViewData getMemberAt(int index) {

		Integer id = taskIds.get(index);
		if (id != null) {
			return getMember(id);
		}
		return null;
	}

	public void requestRefresh() {
		notifyDataChanged("2/");
	}

	public void onMemberDelete(String oid) {
		// Only the id list changes; the member's entry in the map stays.
		taskIds.remove(ChatTarget.parseId(oid));
	}

	public void setDirty(boolean flag) {
		this.dirty = flag;
	}

	public boolean isDirty() {
		return dirty;
	}

	public UniqueList<Integer> getCheckedIds() {
		return checkedIds;
	}

	public boolean isChecked(int id) {
		return checkedIds.contains(id);
	}

	/**
	 * Adding or removing is left to UniqueList, so repeated calls with the same flag do not change
	 * the set further.
	 */
	public void setChecked(int id, boolean checked) {
		if (checked) {
			checkedIds.add(id);
		} else {
			checkedIds.remove(id);
		}
	}

	public void registerHandlers(BaseActivity parent) {

		parent.registerHandler(2, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {

				ObjectInfoMessage pm = ObjectInfoMessage
						.fromBundle(msg.getData());

				// Only sub-command 3 is handled. Entries whose key was never created through
				// getMember are skipped.
				if (pm.getSubCMD() == 3) {

					int len = pm.getLevel();
					boolean needSave = false;

					MonthViewData data = null;

					for (int i = 0; i < len; i++) {

						data = members.get(pm.getText(i));
						if (data == null) {
							continue;
						}

						data.setLabel(pm.getTitle(i));
						data.setTitle(pm.getRemark(i));

						data.setUrl(pm.getUrl(i));
						data.setHeadUrl(pm.getImageUrl(i));
						data.setMemo(pm.getIconUrl(i));

						// Only primary replies carry the day list. Each sub value is a time used
						// to fetch or create a day, which then takes the matching sub label.
						if (pm.getPrimaryFlag()) {

							int subLen = pm.getCapacity(i);
							for (int j = 0; j < subLen; j++) {

								int time = pm.getSubValue(i, j);
								DayViewData day = data
										.getOrCreateDay(time);
								day.setTitle(pm.getSubLabel(i, j));
							}

							data.setLoaded(true);

							// The listener fires only for the member whose index equals the
							// calendar interval. It gets that member's day name at the selected
							// index, shortened to 30 characters.
							if (calendar.getInterval() == data.getIndex()
									&& listener != null) {
								listener.onValueChanged(StringUtils.ellipsize(
										data.getDayName(calendar
												.getSelectedIndex()), 30));
							}

							// needSave is kept across primary entries, so any entry in the reply
							// can make listeners fire.
							needSave = updateMemberForCreate(i, pm) || needSave;
							// Even without a create-time change, the reply counts as a change when
							// the calendar already has this member completed.
							if (!needSave) {
								needSave = calendar.isCompleted(data
										.getIndex());
							}
						}
					}

					// "1/" is sent first, then "2/" through requestRefresh.
					if (needSave) {
						notifyDataChanged("1/");
						requestRefresh();
					}
				}
			}
		});
	}

	/**
	 * Returns true only when it changed the calendar. It scans the entry's sub values for the
	 * calendar's selected index, and pos == count means not found. Example: selected 5 with sub
	 * values [3, 5, 8] stops at pos 1. Then a not-completed, pending member gets
	 * setCompleted(mbrId, false). When not found and the member is completed, markCompleted is
	 * called instead.
	 */
	private boolean updateMemberForCreate(int index, ObjectInfoMessage pm) {

		// only applies while the remind is still being created
		if (calendar.getRemindId() != -1) {
			return false;
		}

		int selected = calendar.getSelectedIndex();

		AppLogger.logFatal("workCalendar~",
				"WorkTaskMemberListFG(updateMemberForCreate) : "
						+ pm.getPrimaryFlag());

		int pos = 0;
		int count = pm.getCapacity(index);
		for (; pos < count; pos++) {
			if (selected == pm.getSubValue(index, pos)) {
				break;
			}
		}

		// The member id is read from the entry's height field, not parsed from its key.
		int mbrId = pm.getHeight(index);

		AppLogger.logFatal("workCalendar~",
				"WorkTaskMemberListFG(updateMemberForCreate) : " + pos + " , "
						+ count + " , " + mbrId + " , "
						+ calendar.isCompleted(mbrId));

		if (pos < count) {

			if (!calendar.isCompleted(mbrId)) {
				if (pendingMembers != null && pendingMembers.containsKey(mbrId)) {

					calendar.setCompleted(mbrId, false);

					return true;
				}
			}

		} else if (calendar.isCompleted(mbrId)) {

			calendar.markCompleted(mbrId);

			return true;
		}

		return false;
	}
}
