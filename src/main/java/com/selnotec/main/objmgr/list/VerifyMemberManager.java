/*
 * Holds the pending verification rows for two modes and keeps them current from server replies.
 * requestVerifyList and sendVerifyDecision queue requests on the activity. The handlers installed
 * by registerCallbacks decode replies for commands 31, 26, 3 and 2, fill or update members and
 * applicants, re-sort members by reply time and call notifyDataChanged with "notify_member_list".
 * setMode must be called first: several handlers check mode, and while it is -1 sendVerifyDecision
 * sends nothing. The loading flag is set by callers and cleared when a type-2 invite page or an
 * apply page arrives.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.verifyMember.VerifyMemberActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.VerifyReplyData;

public class VerifyMemberManager extends ListenerHolder {

	/**
	 * Rows shown in either mode, keyed by apply id in mode 0 and by code id in mode 1; the last
	 * entry supplies the paging cursor for the next request.
	 */
	private HashList<Integer, VerifyReplyData> members;

	/**
	 * Mode-1 rows keyed by each entry's reply number. The same objects are also held in members,
	 * so a status set through this map shows in members too.
	 */
	private HashList<Integer, VerifyReplyData> applicants;

	private boolean loading;

	// 0 works on the staff invite list, 1 on the apply list
	private byte mode = -1;

	public VerifyMemberManager() {
		members = new HashList<Integer, VerifyReplyData>();
		applicants = new HashList<Integer, VerifyReplyData>();
	}

	public void requestVerifyList(BaseActivity _activity, int _mode,
			boolean _more) {
		// All three cursor values stay 0 while members is empty, which asks for the first page;
		// otherwise they come from the last entry held, the oldest one after sorting.
		int count = 0;
		int applyTime = 0;
		int seqNo = 0;
		if (members != null && members.getLastValue() != null) {
			count = members.getLastValue().getCount();
			applyTime = members.getLastValue().getReplyTime();
			seqNo = members.getLastValue().getReplySeq();
		}
		AppLogger.logFatal("realTimeVoice ",
				"测试 VerifyMemberListFG(onBackGroundMsg) : " + "applyTime="
						+ applyTime + ",id=" + count + ",type=" + _mode);
		int limit = 10;
		switch (_mode) {
		case 0:
			StaffManageMessage msg = StaffManageMessage
					.ofSubCmd(8);
			msg.setStatusType(2);
			// A first request (_more false) asks for 20 rows, a load-more asks for 10.
			msg.setStaffSize(!_more ? 20 : limit);
			msg.setApplyId(count, 0);
			msg.setApplyTime(applyTime, 0);
			msg.setCompanyId(seqNo, 0);
			_activity.addTask(msg);
			break;

		case 1:
			GroupSettingProcess msg2 = GroupSettingProcess
					.ofSubCmd(3);
			msg2.setValueThree(0);
			// Mode 1 pages by reply time alone; the count and seqNo read from the cursor are not
			// sent.
			msg2.setValueSix(0, applyTime);
			msg2.setValueTwo(!_more ? 20 : limit);
			_activity.addTask(msg2);
			break;
		}
	}

	/**
	 * Queues an accept or refuse for one row, passing _type through unchanged as the status byte.
	 * The branch follows the mode field rather than a parameter, so a null row or mode -1 sends
	 * nothing.
	 */
	public void sendVerifyDecision(BaseActivity _activity, VerifyReplyData _dt,
			byte _type) {
		AppLogger.logFatal("realTimeVoice ",
				"测试 VerifyMemberListFG(notifyBGVerifyOpt) : mType=" + _type);
		if (_dt == null) {
			return;
		}
		StaffManageMessage msg;
		GroupSettingProcess msg2;
		switch (mode) {
		case 0:
			msg = StaffManageMessage
					.ofSubCmd(9);
			msg.setApplyId(_dt.getCount(), 0);
			msg.setCompanyId(_dt.getReplySeq(), 0);
			msg.setStaffStatus(_type, 0);
			_activity.addTask(msg);
			break;

		case 1:
			msg2 = GroupSettingProcess
					.ofSubCmd(2);
			msg2.setValueOne(0, _dt.getCount());
			msg2.setFid(0, _dt.getReplyCode());
			msg2.setByteEight(0, _type);
			_activity.addTask(msg2);
			break;
		}
	}

	/**
	 * Clears members and loading but leaves applicants and mode as they are, then calls the
	 * inherited release.
	 */
	public void reset() {
		members.clear();
		loading = false;
		super.release();
	}

	public HashList<Integer, VerifyReplyData> getMembers() {
		return members;
	}

	public void registerCallbacks(BaseActivity _activity) {
		_activity.registerHandler(31,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						StaffManageMessage temp = StaffManageMessage
								.fromBundle(msg.getData());
						switch (temp.getSubCMD()) {
						case 8: {
							int i, count;
							int type = temp.getStaffType();
							count = temp.getStaffSize();
							AppLogger.logFatal("realTimeVoice ",
									"测试 VerifyMemberListFG(onBackGroundMsg) SUB_GET_INVITE_STATUS: _type="
											+ type + ",num=" + count);
							// Only status-type 2 pages are stored, matching the setStatusType(2)
							// that requestVerifyList sends in mode 0.
							if (type == 2) {
								for (i = 0; i < count; i++) {
									int t_id;
									VerifyReplyData t_siData = new VerifyReplyData(
											t_id = temp.getApplyId(i));
									t_siData.setCount(t_id);
									t_siData.setDigitId(temp.getDigitId(i));
									t_siData.setLabel(temp.getStaffName(i));
									t_siData.setStatus(temp.getStaffStatus(i));
									t_siData.setPhone(temp.getStaffPhone(i));
									t_siData.setIconId(temp.getStaffIconId(i));
									t_siData.setIconFile(temp
											.getStaffIconFile(i));
									t_siData.setReplyTime(temp.getApplyTime(i));
									t_siData.setReplySeq(temp
											.getCompanyId(i));
									t_siData.setExtra(temp.getCompanyName(i));
									t_siData.setReplyText(temp.getApplyInfo(i));
									members.putLast(t_id, t_siData);
								}
								sortMembers();
								loading = false;
								// Unlike the apply-list handler, an empty page here still notifies
								// listeners.
								if (count >= 0) {
									notifyDataChanged("notify_member_list");
								}
							}
						}
							break;

						case 9: {
							if (mode == 0) {
								// A failed reply shows the error and leaves every row untouched.
								if (!temp.getStatusResult()) {
									_activity
											.showMessageRes(R.string.add_staff_failed);
									break;
								}
								int applyId = temp.getApplyId(0);
								int state = temp.getStaffStatus(0);
								if (members.containsKey(applyId)) {
									// The reply status maps to the row status: 0 stays 0, 2
									// becomes 1 and any other value becomes 3. For example, a
									// reply status of 2 marks the row 1 and shows the reject text.
									switch (state) {
									case 0:
										state = 0;
										break;

									case 2:
										state = 1;
										break;

									default:
										state = 3;
										break;
									}
									members.get(applyId).setStatus(state);
									notifyDataChanged("notify_member_list");
								}
								// Shown even when the row is not held; in that case the raw reply
								// status picks the text, with 0 meaning admitted.
								_activity
										.showMessageRes(state == 0 ? R.string.staff_admit
												: R.string.staff_reject);
							}
						}
							break;

						case 1: {
							if (_activity instanceof VerifyMemberActivity) {
								_activity
										.showMessage(_activity.getString(R.string.net_error_please_check));
							}
						}
							break;
						}
					}
				});

		_activity.registerHandler(26,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						GroupSettingProcess temp = GroupSettingProcess
								.fromBundle(msg.getData());
						switch (temp.getSubCMD()) {
						case 4: {
							int applyId = temp.getFid(0);
							byte res = temp.getResult();
							// The reply's fid is looked up in applicants, and only in mode 1.
							if (applicants.containsKey(applyId)
									&& mode == 1) {
								VerifyReplyData dt = applicants.get(applyId);
								int status = 0;
								// Result 0 of a refusal (which carries its request id,
								// AddFriendVerifyProtocol2 sub 3) gives status 1, of an accept
								// status 0 (added); result 2 gives status 5; any other leaves 0.
								switch (res) {
								case 0:
									status = temp.getValueOne(0) != 0 ? 1 : 0;
									break;

								case 2:
									status = 5;
									break;

								default:
									break;
								}
								dt.setStatus(status);
								notifyDataChanged("notify_member_list");
							}
						}
							break;

						case 3: {
							int i, total;
							total = temp.getValueTwo();
							AppLogger.logFatal("realTimeVoice ",
									"测试 VerifyMemberListFG(onBackGroundMsg) : SUB_GET_APPLY_LIST num="
											+ total);
							// Each entry goes into both maps as one shared object: into applicants
							// under its reply number and into members under its code id.
							for (i = 0; i < total; i++) {
								int codeId = temp.getValueOne(i);
								int applyId = temp.getFid(i);
								int applyNumber = temp.getValueFifteen(i);
								VerifyReplyData t_siData = new VerifyReplyData(
										applyId);
								t_siData.setReplyCode(applyId);
								t_siData.setCount(codeId);
								t_siData.setLabel(temp.getTextTen(i));
								t_siData.setDigitId(temp.getTextFour(i));
								t_siData.setIconId(temp.getTextNine(i));
								t_siData.setNote(temp.getTextEleven(i));
								t_siData.setReplyText(temp.getTextSeven(i));
								t_siData.setReplyTime(temp.getValueSix(i));
								t_siData.setStatus(temp.getByteEight(i));
								t_siData.setReplyNumber(applyNumber);
								t_siData.setReplyFlag(temp.getValueSixteen(i));
								applicants.putLast(applyNumber, t_siData);
								members.putLast(codeId, t_siData);
							}

							sortMembers();
							loading = false;
							// An empty apply page clears loading but sends no notification.
							if (total > 0) {
								notifyDataChanged("notify_member_list");
							}
						}
							break;
						default:
							break;
						}
					}
				});
		_activity.registerHandler(3,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						FriendSpMessage temp = FriendSpMessage.fromBundle(msg
								.getData());
						switch (temp.getSubCMD()) {
						case 1:
							// An accepted friend id found in applicants is marked 0; unknown ids
							// return without notifying.
							if (mode == 1) {
								int id_accept = temp.getFriendId();
								if (!applicants.containsKey(id_accept)) {
									return;
								}
								VerifyReplyData dt = applicants.get(id_accept);
								dt.setStatus(0);
								notifyDataChanged("notify_member_list");
							}
							break;
						}
					}
				});

		_activity.registerHandler(2,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						ObjectInfoMessage temp = ObjectInfoMessage
								.fromBundle(msg.getData());
						switch (temp.getSubCMD()) {
						case 3: {
							// getLevel gives the entry count and getHeight gives each id. Only ids
							// held in applicants get their icon and note fields and are marked
							// checked, but listeners are notified even when none matched.
							int size = temp.getLevel();
							for (int i = 0; i < size; i++) {
								int id = temp.getHeight(i);
								VerifyReplyData dt = null;
								if (applicants.containsKey(id)) {
									dt = applicants.get(id);
									dt.setIconId(temp.getUrl(i));
									dt.setNote(temp.getImageUrl(i));
									dt.setIconFile(temp.getIconUrl(i));
									dt.setChecked(true);
								}
							}
							notifyDataChanged("notify_member_list");
						}
							break;
						}
					}
				});
	}

	private void sortMembers() {
		members.sortByValue(new ObjectComparator<VerifyReplyData>() {

			@Override
			public int compare(VerifyReplyData _prev, VerifyReplyData _next) {
				int ida = _prev.getReplyTime(), idb = _next.getReplyTime();
				// Orders the newest reply time first: times 300 and 100 compare to -1, so 300
				// sorts ahead; equal times compare to 0.
				return ida == idb ? 0 : (ida > idb ? -1 : 1);
			}
		});
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean _loading) {
		this.loading = _loading;
	}

	public void setMode(byte _mode) {
		this.mode = _mode;
	}

	public byte getMode() {
		return mode;
	}
}
