/*
 * Detail page for one application to join an enterprise. loadApply looks up the item by applyId in
 * the manager's group items (viewType 0) or other items (viewType 1) and reports whether it
 * exists. For viewType 0, every resume fills the page from that ItemDetail, and admit or reject
 * sends a GroupApplyPM with sub-command 8. For viewType 1, a reusable resume queues
 * ProcessMessage.create(0), and the page is filled when handler 8 delivers sub-command 0. Handler
 * 23 with sub-command 9 updates the stored flag and the shown state for the matching apply id.
 */
package com.selnotec.main.view.verifyNorgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ItemDetail;
import com.selnotec.main.viewData.UserViewData;

/**
 * 本类实现加入企业的详情页
 * 
 */
public class VerifyNorgroupDetailView extends BaseView {

	private VerifyNorgroupDetailActivity detailActivity = null;
	private ImageView headImage = null;
	private TextView userNameText;
	private LinearLayout refuseRow;
	private TextView refuseAdmitText;
	private TextView departmentText;
	private TextView postText;
	private TextView groupNameText;
	private TextView applyTimeText;
	private TextView applyInfoText;
	private TextView resultText;
	private Button admitButton;
	private Button rejectButton;
	private RelativeLayout applyUserRow = null;
	/**
	 * Set by loadApply; handler 23 compares incoming results against it.
	 */
	private int applyId = -1;
	/**
	 * 0 for an application this user reviews, 1 for the user's own application; it picks the item
	 * list, the resume path and where the applicant row leads.
	 */
	private int viewType = -1;
	private ItemDetail applyData = null;

	public VerifyNorgroupDetailView() {
		super();
		setLayoutRes(R.layout.verify_norgroup_detail);
	}

	public static VerifyNorgroupDetailView create(BaseActivity activity) {
		VerifyNorgroupDetailView sV = new VerifyNorgroupDetailView();
		sV.attachActivity(activity);
		return sV;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		refuseRow = (LinearLayout) rootView.findViewById(R.id.otherAdminRefuse);
		refuseAdmitText = (TextView) rootView.findViewById(R.id.otherAdminRefuseAdmit);
		userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
		departmentText = (TextView) rootView.findViewById(R.id.tv_departments);
		postText = (TextView) rootView.findViewById(R.id.tv_postname);
		groupNameText = (TextView) rootView.findViewById(R.id.tv_group_name);
		applyTimeText = (TextView) rootView.findViewById(R.id.tv_apply_time);
		applyInfoText = (TextView) rootView.findViewById(R.id.tv_apply_info);
		applyUserRow = (RelativeLayout) rootView.findViewById(R.id.rl_apply_user);
		admitButton = (Button) rootView.findViewById(R.id.admit);
		rejectButton = (Button) rootView.findViewById(R.id.reject);
		resultText = (TextView) rootView.findViewById(R.id.tv_res);

		View.OnClickListener clickLst = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reject button gives result 0. The admit button and the refuse-row text both
				// give 1.
				byte applyRes = v.getId() == rejectButton.getId() ? (byte) 0 : 1;

				// Needs applyData loaded. The group key is the target, the sort key is the
				// applicant uid in slot 0, and the type id is the apply id in slot 0.
				GroupApplyPM pm = GroupApplyPM.create(8);
				pm.setId(applyData.getGroupKey());
				pm.setApplyUidAt(0, applyData.getSortKey());
				pm.setApplyOpt(applyRes);
				pm.setApplyIdAt(0, applyData.getTypeId());
				detailActivity.addTask(pm);
			}
		};

		admitButton.setOnClickListener(clickLst);
		rejectButton.setOnClickListener(clickLst);
		refuseAdmitText.setOnClickListener(clickLst);

		applyUserRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewType == 0) {
					// viewType 0 opens the applicant's friend detail, built from type 0 and the
					// sort key; viewType 1 opens the user's own profile page.
					ActivitySwitcher.switchToFriendDetail(detailActivity, ChatTarget.makeHashKey(0, applyData.getSortKey()));
				} else if (viewType == 1) {// 去到自己的个人信息页面
					ActivitySwitcher.switchToMyInformation(detailActivity);
				}
			}
		});

		return rootView;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again does nothing, so the base attach is not repeated.
		if (detailActivity == activity) {
			return;
		}
		super.attachActivity(activity);
		detailActivity = (VerifyNorgroupDetailActivity) activity;
	}

	/**
	 * Needs attachActivity first. For a viewType other than 0 or 1, applyData keeps its previous
	 * value, and that value decides the result.
	 */
	public boolean loadApply(int viewType, int applyId) {
		this.applyId = applyId;
		this.viewType = viewType;

		if (this.viewType == 0) {
			applyData = detailActivity.getMainApp().getVerifyNorgroupManager().getGroupItems().get(this.applyId);
		} else if (this.viewType == 1) {
			applyData = detailActivity.getMainApp().getVerifyNorgroupManager().getOtherItems().get(this.applyId);
		}

		if (applyData == null) {
			return false;
		} else {
			return true;
		}
	}

	private void onApplyPush(ProcessMessage pm) {
		// Reads the other-items list and shows the current user's own head image, because this
		// path serves the user's own application.
		ItemDetail itemData = detailActivity.getMainApp().getVerifyNorgroupManager().getOtherItems().get(applyId);
		if (itemData == null) {
			return;
		}
		UserViewData userViewData = detailActivity.getMainApp().getUserViewData();
		if (userViewData == null) {
			return;
		}

		userViewData.loadImage(detailActivity, headImage);
		// Buttons are always hidden here. Flags 0, 1 and 2 map to waiting, agreed and rejected;
		// any other flag leaves the old text.
		admitButton.setVisibility(View.GONE);
		rejectButton.setVisibility(View.GONE);
		resultText.setVisibility(View.VISIBLE);

		switch (itemData.getFlags()) {
		case 0:
			resultText.setText(detailActivity.getStringRes(R.string.apply_wait_for_admin));
			break;
		case 1:
			resultText.setText(detailActivity.getStringRes(R.string.admin_agree_apply));
			break;
		case 2:
			resultText.setText(detailActivity.getStringRes(R.string.admin_reject_apply));
			break;
		default:
			break;
		}

		groupNameText.setText(itemData.getSubtitle2());
		applyTimeText.setText(TimeUtil.formatSeconds(itemData.getRowIndex(), "yyyy.MM.dd"));
		applyInfoText.setText(itemData.getExtra());

		// Name and departments come from the push message. One department is shown as is, and
		// several are each followed by ";", so {"A","B"} gives "A;B;".
		userNameText.setText(pm.getUserName());
		String[] userDepartments = pm.getDepartments();
		StringBuilder sb = new StringBuilder();
		if (userDepartments != null && userDepartments.length > 0) {
			if (userDepartments.length == 1) {
				sb.append(userDepartments[0]);
			} else {
				for (String item : userDepartments) {
					sb.append(item);
					sb.append(";");
				}
			}
		}

		departmentText.setText(detailActivity.getStringRes(R.string.department) + "：" + sb);
		// Only the label is shown; no job name is appended on this path.
		postText.setText(detailActivity.getStringRes(R.string.job) + "：");
	}

	private void fillFromData() {
		// Needs applyData to be non-null, which means loadApply returned true.
		showApplyState(applyData.getFlags());

		applyData.loadImage(detailActivity, headImage);
		userNameText.setText(applyData.getDescription());
		// The labels fill the department line, joined the same way as in onApplyPush.
		String[] applyUserPostNames = applyData.getLabels();
		StringBuilder departmentNames = new StringBuilder();
		if (applyUserPostNames != null && applyUserPostNames.length > 0) {
			if (applyUserPostNames.length == 1) {
				departmentNames.append(applyUserPostNames[0]);
			} else {
				for (String item : applyUserPostNames) {
					departmentNames.append(item);
					departmentNames.append(";");
				}
			}
		}


		departmentText.setText(detailActivity.getStringRes(R.string.department) + "：" + departmentNames);
		postText.setText(detailActivity.getStringRes(R.string.job) + "：" + applyData.getNote());
		groupNameText.setText(applyData.getSubtitle2());
		applyTimeText.setText(TimeUtil.formatSeconds(applyData.getRowIndex(), "yyyy.MM.dd"));
		applyInfoText.setText(applyData.getExtra());

	}

	// 根据申请状态显示操作按钮、结果文字或拒绝行
	private void showApplyState(int state) {
		// Everything starts hidden, and each state shows at most one group: 0 shows the buttons, 1
		// and 3 show agreed, 2 shows rejected, 4 shows the refuse row, 6 shows no permission, and
		// any other state hides all.
		int refuseRowVisible = View.GONE;
		int showResultRow = View.GONE;
		int showOptButtons = View.GONE;
		String resultDescription;

		switch (state) {
			case 0:
				// need show buttons
				showOptButtons = View.VISIBLE;
				resultDescription = "";
				break;

			case 1:
			case 3:
				resultDescription = detailActivity.getStringRes(R.string.admin_agree_apply);
				showResultRow = View.VISIBLE;
				break;

			case 2:
				resultDescription = detailActivity.getStringRes(R.string.admin_reject_apply);
				showResultRow = View.VISIBLE;
				break;

			case 4:
				refuseRowVisible = View.VISIBLE;
				resultDescription = "";
				break;

			case 6:
				resultDescription = detailActivity.getStringRes(R.string.admin_not_have_premission);
				showResultRow = View.VISIBLE;
				break;

			default:
				resultDescription = "";
				break;
		}

		admitButton.setVisibility(showOptButtons);
		rejectButton.setVisibility(showOptButtons);
		resultText.setVisibility(showResultRow);
		refuseRow.setVisibility(refuseRowVisible);
		// The text is set even while hidden, so a later state change does not show stale text.
		resultText.setText(resultDescription);
	}

	@Override
	public void onResumeView() {
		// viewType 1 requests fresh data only on a reusable resume, while viewType 0 refills from
		// stored data on every resume.
		if (isReusable() && viewType == 1) {
			ProcessMessage pushMessage = ProcessMessage.create(0);
			detailActivity.addTask(pushMessage);
		}

		if (viewType == 0) {
			fillFromData();
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(8, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message message) {
				// Only sub-command 0 fills the page; other sub-commands on command 8 are ignored.
				ProcessMessage pushmessage = ProcessMessage.fromBundle(message.getData());
				if (pushmessage.getSubCMD() == 0) {
					onApplyPush(pushmessage);
				}
			}
		});

		registerHandler(23, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message message) {
				GroupApplyPM applyPM = GroupApplyPM.fromBundle(message.getData());
				if (applyPM.getSubCMD() == 9) {
					int applyId = applyPM.getApplyIdAt(0);
					byte flag = applyPM.getApplyRes();

					// Results for other applications are ignored. The stored flag is updated so
					// the page keeps the result when it is filled again.
					if (applyId == VerifyNorgroupDetailView.this.applyId) {
						ItemDetail itemDetail = detailActivity.getMainApp().getVerifyNorgroupManager().getGroupItems().get(applyId);
						itemDetail.setFlags(flag);
						showApplyState(flag);
					}
				}
			}
		});
	}
}
