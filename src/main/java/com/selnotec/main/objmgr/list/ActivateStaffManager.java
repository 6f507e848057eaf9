/*
 * Keeps the staff list shown on an activation screen and updates it from staff-management replies
 * routed through the activity. registerCallbacks must be called with the activity that owns the
 * view. Its listener fills or updates the shared staffs list and asks the adapter given to
 * setAdapter to redraw. Without an adapter the list still changes, but nothing is redrawn.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.staff.ActivateStaffAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.view.addStaff.ActivateStaffView;
import com.selnotec.main.widget.ccenum.BooleanExtended;

public class ActivateStaffManager {

	private ActivateStaffAdapter adapter;

	private HashList<Integer, Contact> staffs;

	public ActivateStaffManager() {
		staffs = new HashList<Integer, Contact>();
	}

	public void setAdapter(ActivateStaffAdapter _adapter) {
		adapter = _adapter;
	}

	public HashList<Integer, Contact> getStaffs() {
		return staffs;
	}

	public void registerCallbacks(BaseActivity _activity) {
		// Every reply under command 31 is decoded as a StaffManageMessage and dispatched on its
		// sub-command; sub-commands other than 1, 3 and 4 only dismiss the loading.
		_activity.registerHandler(31,
				new CmdRouter.CmdListener() {

					@Override
					public void onMessage(Message msg) {
						StaffManageMessage temp = StaffManageMessage
								.fromBundle(msg.getData());
						switch (temp.getSubCMD()) {
						case 1: {
							_activity
									.showMessage(_activity.getString(R.string.fail_to_connect_net));
						}
							break;

						case 3: {
							int num = temp.getStaffSize();
							// Each listed staff member becomes a Contact with -1 and an unchecked
							// state, appended under its uid. A staff size of 0 adds nothing but
							// still redraws.
							for (int i = 0; i < num; i++) {
								int uid = temp.getStaffUid(i);
								Contact dt = new Contact(uid,
										temp.getStaffName(i),
										temp.getStaffPhone(i), -1,
										BooleanExtended.FALSE);
								staffs.putLast(uid, dt);
							}
							notifyAdapter();
						}
							break;

						case 4: {
							int result = temp.getStaffResult();
							// Result 2 warns that a message was already sent today and result 0
							// passes silently; both then go on to the update below.
							switch (result) {
							case 2:
								_activity
										.showMessage(_activity.getString(R.string.today_already_send_msg));
								break;

							case 0:
								break;

							default:
								_activity
										.showMessage(_activity.getString(R.string.net_error_please_retry_later));
								// Returning here skips the state update, so the loading is
								// dismissed first.
								if (_activity.getBaseView() instanceof ActivateStaffView) {
									((ActivateStaffView) _activity.getBaseView())
											.dismissLoading();
								}
								return;
							}
							int num = temp.getStaffSize();
							for (int i = 0; i < num; i++) {
								int uid = temp.getStaffUid(i);
								Contact dt = staffs.get(uid);
								// Uids not held in staffs are skipped, so a reply naming unknown
								// staff changes no row.
								if (dt != null) {
									dt.setCheckState(BooleanExtended.UNDEFINE);
								}
							}
							notifyAdapter();
						}
							break;

						default:
							break;
						}
						// Reached after every sub-command except the error return above, so the
						// loading indicator closes once per reply.
						if (_activity.getBaseView() instanceof ActivateStaffView) {
							((ActivateStaffView) _activity.getBaseView())
									.dismissLoading();
						}
					}
				});
	}

	private void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void clearStaffs() {
		staffs.clear();
	}

}
