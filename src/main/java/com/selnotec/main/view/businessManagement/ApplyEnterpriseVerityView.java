/*
 * Shows a form for sending a verification message about one enterprise. The factory stores the
 * enterprise id and then binds the host activity, which must be an ApplyEnterpriseVerityActivity,
 * and onCreateView finds the message input. Choosing the first menu item queues an
 * EnterpriseProcess with subcommand 1 that carries the id and the typed text. The reply arrives on
 * handler 41 and is shown as a message, and a rank of 0 in that reply also opens the enterprise
 * search flow.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SearchEnterpriseActivity;
import com.selnotec.main.activity.businessManagement.ApplyEnterpriseVerityActivity;
import com.selnotec.main.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

public class ApplyEnterpriseVerityView extends BaseView {

	/**
	 * The id is stored before the activity is attached, so the view returned here already holds
	 * everything the send step needs.
	 */
	public static ApplyEnterpriseVerityView newInstance(BaseActivity activity, int enterpriseId) {
		
		final ApplyEnterpriseVerityView view = new ApplyEnterpriseVerityView();
		view.getHeadLoader(enterpriseId);
		view.attachActivity(activity);
	    return view;
	}
	
	private ApplyEnterpriseVerityActivity verifyActivity;
	
	private int enterpriseId;
	
	private EditText verifyMsgInput;
	
	public ApplyEnterpriseVerityView() {
		setLayoutRes(R.layout.act_apply_enterprise_verity);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		
		// The cast throws ClassCastException for any other host type, and the menu handler and
		// reply handler both use this reference.
		this.verifyActivity = (ApplyEnterpriseVerityActivity) activity;
	}
	
	private void getHeadLoader(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		verifyMsgInput = (EditText) rootView.findViewById(R.id.et_verify_msg);
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.item_first:
			final String ext = verifyMsgInput.getText().toString();
			
			// TextUtils.isEmpty is true only for null or zero-length text, so empty input shows a
			// message and queues nothing, while text made only of spaces is still sent.
			if (!TextUtils.isEmpty(ext)) {
				final EnterpriseProcess process = EnterpriseProcess.ofSubCmd(1);
				
				process.setRegion(enterpriseId);
				process.setSource(ext);
				
				verifyActivity.addTask(process);
			} else {
				verifyActivity.showMessage(verifyActivity.getStringRes(R.string.the_check_content_cannot_be_null));
			}
			
			break;
		case android.R.id.home:
			verifyActivity.onBackClicked();
			break;
		default:
			break;
		}
		// True is returned for every item, including ids not handled above, so each selection is
		// reported as consumed.
		return true;
	}
	
	@Override
	protected void registerCallbacks() {

		registerHandler(41, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {

				final Bundle bundle = msg.getData();
				
				EnterpriseProcess process = EnterpriseProcess.fromBundle(bundle);
				
				final int sub_cmd = process.getSubCMD();
				
				switch (sub_cmd) {
				case 1:
					// A rank of 0 opens the search flow before the reply text is shown; any other
					// rank only shows the text.
					if (process.getRank() == 0) {
						
						openEnterpriseSearch();
					}
					
					verifyActivity.showMessage(process.getReturnString());
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	private void openEnterpriseSearch() {
		
		// The filter accepts the two search activities by class name, and showWidget gets it
		// before the switch to enterprise main type 1.
		verifyActivity.showWidget(new ActivityFilter() {
			
			@Override
			public boolean accept(String activityName) {
				return SearchEnterpriseDetailActivity.class.getName().equals(activityName) ||
						SearchEnterpriseActivity.class.getName().equals(activityName);
			}
		});
		
		ActivitySwitcher.switchToEnterpriseMainType(verifyActivity, 1);
	}
}
