/*
 * Lets the user choose a gender, where one row selects 1, the other selects 2 and 0 means none
 * set, and sends the choice when it differs from the starting value. getHeadLoader sets both the
 * starting and the selected value; it must run before onCreateView for the initial check mark to
 * show. setTargetId chooses the target: 0 sends an own-profile message, and any other id updates
 * that user's staff record. Row clicks update selectedGender and the check icons, and the confirm
 * menu item compares and sends.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyGenderActivity;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.DetailViewData;

public class ModifyGenderView extends BaseView {

	private ModifyGenderActivity genderActivity = null;
	/**
	 * Starting value, compared with selectedGender on confirm to detect a change.
	 */
	private int originalGender = 0;
	private int selectedGender = 0;
	/**
	 * 0 means the user's own profile; any other value is the uid of the staff member to update.
	 */
	private int targetId = 0;
	private RelativeLayout manLayout = null;
	private ImageView manCheck = null;
	private RelativeLayout womanLayout = null;
	private ImageView womanCheck = null;

	public ModifyGenderView() {
		super.setLayoutRes(R.layout.modify_gender);
	}

	public static ModifyGenderView newInstance(ModifyGenderActivity activity) {
		ModifyGenderView view = new ModifyGenderView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		if (genderActivity == activity)
			return;
		super.attachActivity(activity);
		genderActivity = (ModifyGenderActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		manLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gender_man);
		manCheck = (ImageView) rootView.findViewById(R.id.iv_gender_man);
		womanLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gender_woman);
		womanCheck = (ImageView) rootView.findViewById(R.id.iv_gender_woman);

		bindClickListeners();
        updateCheckState(selectedGender);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_first:
			//性别没有改变或者仍然未设置,则直接返回
			if (originalGender == selectedGender) {
				// An unchanged value of 0 shows a prompt and keeps the screen open; an unchanged
				// non-zero value just closes it.
				if (selectedGender == 0)
					genderActivity.showMessage(genderActivity.getStringRes(R.string.please_set_your_gender));
				else
					genderActivity.onBackClicked();
				break;
			}

			//查询网络是否正常,并给出提示
			if (genderActivity.getMainApp().getNetworkMonitor().getState() == 0)
				genderActivity.showMessage(genderActivity.getStringRes(R.string.net_error_please_check));
			else {
				// For another user, the cached staff view data gets the new value through setRank
				// before the staff message for targetId is queued.
				if(targetId==0){
					ProcessMessage msg = ProcessMessage.create(8);
					msg.setGender(selectedGender);
					genderActivity.addTask(msg);
				}else{
					DetailViewData data = genderActivity.getMainApp().getSelectionHolder().getStaffViewData();
					if(data!=null) data.setRank(selectedGender);
					StaffManageMessage message = StaffManageMessage.ofSubCmd(13);
					message.setStaffUid(targetId,0);
					message.setStaffGender(selectedGender,0);
					genderActivity.addTask(message);
				}
			}
			// The screen closes after a change even when the network is down and nothing was sent.
			genderActivity.onBackClicked();
			break;
		case android.R.id.home:
			genderActivity.onBackClicked();
			break;
		default:
			break;
		}
		return true;
	}

	private void bindClickListeners() {
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 1;
                updateCheckState(selectedGender);
            }
        });
        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 2;
                updateCheckState(selectedGender);
            }
        });
    }

	/**
	 * Any value other than 1 or 2 hides both check icons.
	 */
	private void updateCheckState(int gender) {
        switch (gender){
            case 1:
                manCheck.setVisibility(View.VISIBLE);
                womanCheck.setVisibility(View.GONE);
                break;
            case 2:
                manCheck.setVisibility(View.GONE);
                womanCheck.setVisibility(View.VISIBLE);
                break;
            default:
                manCheck.setVisibility(View.GONE);
                womanCheck.setVisibility(View.GONE);
                break;
        }
    }

	/**
	 * Sets both the starting and the selected value, so the view opens with no pending change.
	 */
	public void getHeadLoader(int originalGender) {
		this.originalGender = originalGender;
		this.selectedGender = originalGender;
	}

	public void setTargetId(int uid){
		targetId = uid;
	}

}
