/*
 * Holds two lists of group-join applications, type 0 and type 1, and refreshes them from
 * command-23 replies. requestList queues a request for 20 entries of one type, starting from
 * minId. The handler installed by registerCallbacks rebuilds the matching list, sorts it newest
 * first and notifies under the key "0" or "1" with whether the list is non-empty. It then tells
 * the OnListUpdateListener. A decision reply (sub-command 9) updates the flags of one type-0 row.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.viewData.ItemDetail;

public class VerifyNorgroupManager extends ListenerHolder {

	/**
	 * Time cursor sent as the minimum apply time; it starts at 0 and each stored type-0 row can
	 * only lower it.
	 */
	private int minId;

	private boolean groupLoaded;

	private boolean otherLoaded;

	private OnListUpdateListener listener;

	private HashList<Integer, ItemDetail> groupItems, otherItems;

	public interface OnListUpdateListener {
		public void onListUpdated(int _type);
	}

	public VerifyNorgroupManager() {
		minId = 0;
		groupItems = new HashList<Integer, ItemDetail>();
		otherItems = new HashList<Integer, ItemDetail>();
	}

	public void requestList(BaseActivity _activity, int _type) {
		GroupApplyPM msg = GroupApplyPM.create(7);
		msg.setApplyType(_type);
		msg.setApplyMinTime(minId);
		msg.setApplyNum(20);
		_activity.addTask(msg);
	}

	/**
	 * Also drops the list listener, so setListener must be called again after a reset.
	 */
	public void reset() {
		groupItems.clear();
		otherItems.clear();
		listener = null;
		groupLoaded = false;
		otherLoaded = false;
		super.release();
	}

	public HashList<Integer, ItemDetail> getGroupItems() {
		// Recreates the list if it is null, so callers always get a non-null list.
		if (groupItems == null) {
			groupItems = new HashList<Integer, ItemDetail>();
		}
		return groupItems;
	}

	public HashList<Integer, ItemDetail> getOtherItems() {
		if (otherItems == null) {
			otherItems = new HashList<Integer, ItemDetail>();
		}
		return otherItems;
	}

	public void setListener(OnListUpdateListener _listener) {
		this.listener = _listener;
	}

	public void registerCallbacks(BaseActivity _activity) {
		_activity.registerHandler(23, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				GroupApplyPM temp = GroupApplyPM.fromBundle(msg.getData());
				switch (temp.getSubCMD()) {
				case 7: {
					int type = temp.getApplyType();
					int i, count;
					count = temp.getApplyNum();
					AppLogger.logDebug("apply_group", "VerifyNorgroupListFG num=" + count + ",_type=" + type);
					if (type == 0) {
						groupLoaded = true;
						// Each page replaces the whole list, so the lookup below only finds a row
						// when the same apply id repeats within one page; the later entry's fields
						// then win.
						groupItems.clear();
						for (i = 0; i < count; i++) {
							int tid = temp.getApplyIdAt(i);
							int uid = temp.getApplyUidAt(i);
							ItemDetail dt = groupItems.get(tid);
							if (dt == null) {
								dt = new ItemDetail(uid);
								groupItems.putLast(tid, dt);
							}
							dt.setTypeId(tid);
							dt.setSortKey(uid);
							dt.setGroupKey(temp.getApplyGidAt(i));
							dt.setSubtitle2(temp.getApplyGroupNameAt(i));
							dt.setFlags(temp.getApplyStatusAt(i));
							dt.setSizeIndex(temp.getApplyManagerIdAt(i));
							dt.setRevision(temp.getEnterpriseIdAt(i));
							dt.setRowIndex(temp.getApplyTimeAt(i));
							dt.setExtra(temp.getApplyInfoAt(i));
							dt.setHeadUrl(temp.getApplyDigitIdAt(i));
							dt.setDescription(temp.getApplyNickAt(i));
							// The applicant's head is loaded from its address (the memo).
							dt.setMemo(temp.getApplyIconFileUrlAt(i));
							// Keeps the smaller of minId and the row's apply time; for example,
							// with minId 0 a time of 500 leaves minId at 0.
							minId = (dt.getRowIndex() > minId ? minId : dt.getRowIndex());
						}
						sortItems(groupItems);
						notifyDataChanged(String.valueOf(0), groupItems.size() > 0);
					} else if (type == 1) {
						otherLoaded = true;
						otherItems.clear();
						// Type-1 rows take the host name as their link, get no sort key, head or
						// nickname, and do not move minId.
						for (i = 0; i < count; i++) {
							int tid = temp.getApplyIdAt(i);
							int uid = temp.getApplyUidAt(i);
							ItemDetail dt = otherItems.get(tid);
							if (dt == null) {
								dt = new ItemDetail(uid);
								otherItems.putLast(tid, dt);
							}
							dt.setTypeId(tid);
							dt.setGroupKey(temp.getApplyGidAt(i));
							dt.setSubtitle2(temp.getApplyGroupNameAt(i));
							dt.setFlags(temp.getApplyStatusAt(i));
							dt.setSizeIndex(temp.getApplyManagerIdAt(i));
							dt.setRowIndex(temp.getApplyTimeAt(i));
							dt.setExtra(temp.getApplyInfoAt(i));
							dt.setRevision(temp.getEnterpriseIdAt(i));
							dt.setLink(temp.getApplyHostNameAt(i));
						}
						sortItems(otherItems);
						notifyDataChanged(String.valueOf(1), otherItems.size() > 0);
					}
					// Called for any type, including one other than 0 or 1 that left both lists
					// unchanged.
					if (listener != null) {
						listener.onListUpdated(type);
					}
				}
					break;

				case 9: {
					int tid = temp.getApplyIdAt(0);
					byte res = temp.getApplyRes();
					ItemDetail dt;
					// Only type-0 rows are updated by a decision, and the result byte becomes the
					// row flags; an id not in groupItems is ignored.
					if (groupItems.containsKey(tid)) {
						dt = groupItems.get(tid);
						dt.setFlags(res);
						notifyDataChanged(String.valueOf(0), groupItems.size() > 0);
					}
				}
					break;

				default:
					break;
				}
			}
		});
	}

	private void sortItems(HashList<Integer, ItemDetail> _items) {
		_items.sortByValue(new ObjectComparator<ItemDetail>() {

			@Override
			public int compare(ItemDetail _prev, ItemDetail _next) {
				int ida = _prev.getRowIndex(), idb = _next.getRowIndex();
				// Newest apply time first: 500 sorts before 200, and equal times tie.
				return ida == idb ? 0 : (ida > idb ? -1 : 1);
			}
		});
	}
}
