/*
 * Collects a new department's name, parent and note and sends the create request. When the view is
 * created, the draft is taken from SelectionHolder, or made and stored there if none exists, and
 * refreshViews copies it into the three rows on each resume. Pressing create checks the id, the
 * name and the parent, shows a wait dialog and queues a packet with subcommand 34. The reply on
 * handler 11 closes the dialog, shows any text and goes back on a zero result. Handler 2 fills the
 * draft from object-info replies, and release clears the shared draft.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.CreateDepartmentActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.organization.SelectionHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.serialization.selectDepartment.SelectCreatingParentDepartItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.dialog.WaitDialogManager;

/**
 * Form for creating a department. The draft lives in a GroupNode shared through SelectionHolder.
 * Its label is the name, errorCode and errorMsg are the parent id and parent name, and getNote is
 * the note.
 */
public class CreateDepartmentView extends BaseView implements View.OnClickListener {

	public static CreateDepartmentView newInstance(BaseActivity activity) {

		CreateDepartmentView view = new CreateDepartmentView();
		view.attachActivity(activity);
		return view;
	}

	private CreateDepartmentActivity createActivity = null;

	private CommonViewRL nameView = null;
	private CommonViewRL parentView = null;
	private CommonViewRL noteView = null;

	private WaitDialogManager loadingDialog = null;

	private GroupNode departmentData = null;

	/**
	 * Stays -1 until getHeadLoader is called; the note and create actions refuse to run while it
	 * is -1. A newly made draft also takes this value as its extra, so the id should be set before
	 * onCreateView.
	 */
	private int departmentId = -1;

	public CreateDepartmentView() {
		setLayoutRes(R.layout.act_create_department);
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		
		this.createActivity = (CreateDepartmentActivity) activity;
	}

	public void getHeadLoader(int departmentId) {
		this.departmentId = departmentId;
	}

	@Override
	public boolean handleKey(int key) {

		return departmentId == key;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		nameView = (CommonViewRL) rootView.findViewById(R.id.cvDepartName);
		parentView = (CommonViewRL) rootView.findViewById(R.id.cvDepartParent);
		noteView = (CommonViewRL) rootView.findViewById(R.id.cvDepartNote);
		
		nameView.setOnClickListener(this);
		parentView.setOnClickListener(this);
		rootView.findViewById(R.id.btn_create_depart).setOnClickListener(this);
		noteView.setOnClickListener(this);

		initDepartmentData();
		
		return rootView;
	}

	/**
	 * A draft already held by this view is kept first, then one from the holder. A new
	 * GroupNode(-1) is made only when both are missing; it is tagged with the current id and
	 * stored in the holder.
	 */
	private void initDepartmentData() {
		
		final SelectionHolder holder = createActivity.getMainApp().getSelectionHolder();

		if (departmentData == null) {
			
			departmentData = holder.getDepartmentViewData();
		}
		
		if (departmentData == null) {
			
			departmentData = new GroupNode(-1);
			departmentData.setExtra(departmentId);
			
			holder.setDepartmentViewData(departmentData);
		}
	}

	private void refreshViews() {
		
		final String name = departmentData.getLabel();
		nameView.setRightContentText(name);
		
		final String parent = departmentData.getErrorMsg();
		final int errorCode = departmentData.getErrorCode();
		// Parent ids -2, -1 and 0 count as unset, as in the create check, and the parent row then
		// keeps its previous text.
		if (errorCode != -2 && errorCode != -1 && errorCode != 0) {
			
			parentView.setRightContentText(parent);
		}
		
		final String note = departmentData.getNote();
		noteView.setRightContentText(note);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cvDepartName:
			
			ActivitySwitcher.switchToModifyNickName(createActivity, 2, departmentData.getLabel());
			break;
			
		case R.id.cvDepartParent:
			
			// The selector is given the current id and the draft's current parent id.
			ActivitySwitcher.switchToSelectDepartment(createActivity, new SelectCreatingParentDepartItem(departmentId, departmentData.getErrorCode()));
			break;
			
		case R.id.cvDepartNote:
			
			if (departmentId == -1) {
				createActivity.showMessageRes(R.string.enterprise_data_error_exit_and_try_again);
				return;
			}
			
			ActivitySwitcher.switchToModifyCoGroupMaterial(createActivity, null, departmentData.getNote(), true, 2, departmentId);
			break;
			
		case R.id.btn_create_depart:

			if (departmentId == -1) {
				createActivity.showMessageRes(R.string.enterprise_data_error_exit_and_try_again);
				return;
			}
			final int parentId = departmentData.getErrorCode();
			
			final String name = departmentData.getLabel();
			
			if (TextUtils.isEmpty(name)) {
				createActivity.showMessage(createActivity.getStringRes(R.string.depart_name_is_null));
				return;
			}
			
			// The unset parent values match refreshViews; for example, a parent id of 0 shows the
			// select-parent message and sends nothing.
			if (parentId == -2 || parentId == 0 || parentId == -1) {
				
				createActivity.showMessage(createActivity.getStringRes(R.string.please_select_parent_depart));
				return;
			}

			setLoading(true);
			
			final ProcessPacket processPacket = ProcessPacket.createMemberQuery(34);
			final String remarks = departmentData.getNote();
			
			processPacket.setValue44(0, departmentId);
			
			processPacket.setText25(name);
			processPacket.setTargetId(parentId);
			// A missing note is sent as empty text instead of null.
			processPacket.setText40(remarks == null ? "" : remarks);

			createActivity.addTask(processPacket);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResumeView() {
		
		if (isReusable() && departmentData != null) {
			
			// On reuse, info for the draft's parent is requested (the new draft's own key, id -1,
			// names no department: its empty reply overwrote the typed name). The command 2
			// handler applies ObjectInfoMessage replies to the draft.
			createActivity.addTask(ObjectInfoMessage.createWithText(0, ChatTarget.makeHashKey(3, departmentData.getErrorCode())));
		}
		
		refreshViews();
		
		super.onResumeView();
	}
	
	@Override
	public void onReleaseView() {

		super.onReleaseView();
		// Clearing the holder means the next create screen's initDepartmentData makes a fresh
		// draft instead of reusing this one.
		createActivity.getMainApp().getSelectionHolder().setDepartmentViewData((GroupNode) null);
		createActivity = null;
		nameView = null;
		parentView = null;
		departmentData = null;
		
		if (loadingDialog != null) {
			setLoading(false);
			loadingDialog = null;
		}
	}

	/**
	 * When showing, one dialog is reused and nothing happens if it is already up. When hiding,
	 * nothing happens if there is no dialog or it is not showing.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			
			if (loadingDialog == null) {
				
				loadingDialog = new WaitDialogManager(createActivity);
			}
			
			if (loadingDialog.isShowing()) {
				
				return;
			}
			
			// The wait dialog uses a 10000 ms timeout, and its guard returns true on every check.
			loadingDialog.showTiming(createActivity.getStringRes(R.string.creating_please_wait), 10000, 
					new WaitDialogManager.TimeoutGuard() {
						
						@Override
						public boolean canStop() {
							
							return true;
						}
					});
		} else {
			
			if (loadingDialog == null) {
				
				return;
			}
			
			if (!loadingDialog.isShowing()) {
				
				return;
			}
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void registerCallbacks() {

		registerHandler(11, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {
				
				final Bundle bundle = msg.getData();
				
				ProcessPacket processPacket = ProcessPacket.fromBundle(bundle);
				
				final int sub_cmd = processPacket.getSubCMD();
				
				switch (sub_cmd) {
				case 34:

					// The dialog is closed before the null check. After release the activity is
					// null and the reply goes no further.
					setLoading(false);
					if (createActivity == null) {
						
						return;
					}
					final String info = processPacket.getText();
					
					if (!TextUtils.isEmpty(info)) {
						
						createActivity.showMessage(info);
					}

					// A result byte of 0 leaves the screen; any other value keeps the form open,
					// and the server text has already been shown.
					final int ret = processPacket.getByte();
					if (ret == 0) {

						createActivity.onBackClicked();
					}
					
					break;
				default:
					break;
				}
			}
		});

		registerHandler(2, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {
				
				if (departmentData == null) {
					
					return;
				}

				final Bundle bundle = msg.getData();
				
				final ObjectInfoMessage om = ObjectInfoMessage.fromBundle(bundle);
				
				final int level = om.getLevel();
				
				switch (om.getSubCMD()) {
				case 3:
					
					// level is the item count. Only items whose first field is 3 are used, the
					// same value passed to makeHashKey in the info requests.
					for (int i = 0; i < level; i++) {
						
						final int enterpriseId = om.getItemWidth(i);
						
						final int departmentId = om.getItemHeight(i);
						
						final int parentId = om.getLimit(i);
						
						if (enterpriseId != 3) {
							
							continue;
						}
						
						// An item for the current parent only stores the parent's name. Otherwise
						// only an item matching the draft's own index copies its fields, and any
						// other item is skipped.
						if (departmentId == departmentData.getErrorCode()) {
							
							departmentData.setError(departmentId, om.getTitle(i));
						} else {
							
							if (departmentId != departmentData.getIndex()) {
								
								continue;
							}
							
							departmentData.setLabel(om.getTitle(i));
							departmentData.setSubtitle(om.getUrl(i));
							departmentData.setMsgHintFlag(om.getWeight(i));
							departmentData.setViewType(om.getStatus(i));

							departmentData.setLoading(om.isEnabled(i));
							departmentData.setDisabled(om.isChecked(i));
							departmentData.setEnabled(om.isRead(i));
							departmentData.setChildIndex(om.getPriority(i));

							// parent changed or its name is still unknown: reset it and request its info
							if (parentId != departmentData.getErrorCode() || TextUtils.isEmpty(departmentData.getErrorMsg())) {

								departmentData.setError(parentId, "");
								
								createActivity.addTask(ObjectInfoMessage.createWithText(0, ChatTarget.makeHashKey(3, parentId)));
							}
							
							departmentData.setSelected(true);
						}
						
						// Views refresh after each matching item, so a reply with several matches
						// redraws once for each of them.
						refreshViews();
					}
					
					break;
				default:
					break;
				}
			}
		});
	}
}
