/*
 * Shows the personal-account index screen with three buttons and sends each tap to another screen.
 * Every tap first loads the application's history login record. If the record is missing, the
 * record is saved anyway, a retry message is shown and the tap goes no further. Otherwise the
 * record's personal-index flag is set false and saved, and then the button id picks the target
 * screen. Separately, a handler registered for command 41 copies title, description and page index
 * from an enterprise message into the day detail of the region's user setting.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PersonalIndexActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.UserViewData;

public class PersonalIndexView extends BaseView implements View.OnClickListener {
	private PersonalIndexActivity activity;
	
	private static final String TAG = "PersonalIndexView";	
	
	private Button createButton = null;
	private Button applyButton = null;	
	private Button skipButton = null;
	
	public static PersonalIndexView create(BaseActivity iActivity) {
		PersonalIndexView result = new PersonalIndexView();
		result.attachActivity(iActivity);
		return  result;
	}
	
	public PersonalIndexView() {
		setLayoutRes(R.layout.act_personal_account_index);
	}
	
    @Override
    public void attachActivity(BaseActivity iActivity) {
        super.attachActivity(iActivity);
        // The cast requires the attached activity to be a PersonalIndexActivity. Both onClick and
        // the command handler reach the application through this field.
        activity = (PersonalIndexActivity) iActivity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// rootView is only read after the base call, which provides it from the layout set in the
    	// constructor.
    	createButton = (Button)rootView.findViewById(R.id.btn_create);
    	applyButton = (Button)rootView.findViewById(R.id.btn_apply);
    	skipButton = (Button)rootView.findViewById(R.id.btn_skip);
    	
    	createButton.setOnClickListener(this);
    	applyButton.setOnClickListener(this);
    	skipButton.setOnClickListener(this);
        return rootView;
    }

	@Override
	public void onClick(View v) {
		AppLogger.logInfo("personalAccount", "PersonalIndexView(onClick): forbid guide");
		HistoryLoginUser historyLoginUser = activity.getMainApp().getHistoryUserData();
		if (historyLoginUser == null) {
			// The tap is dropped here, so the user has to press again once the record can be read.
			activity.getMainApp().saveHistoryLoginUserData();
			activity.showMessageRes(R.string.not_read_the_data_please_retry_later);
			AppLogger.logError("personalAccount","PersonalIndexView:onClick:73: historyUserData == null");
			return;
		}		
		// The flag is persisted before any navigation, so it is stored whichever button was
		// pressed, even for an id the switch does not know.
		historyLoginUser.setPersonalIndex(false);
		activity.getMainApp().saveHistoryLoginUserData();
		
		switch (v.getId()) {
		case R.id.btn_apply:
			// No enterprise is selected here. The search gets start status 2 and the create
			// screen reads the personal account, so back on either returns to the main page.
			ActivitySwitcher.switchToSearchEnterprise(activity, 2);
			break;
		case R.id.btn_create:
			ActivitySwitcher.switchToCreateCompany(activity);
			break;
		case R.id.btn_skip:
			ActivitySwitcher.switchToMainPage(activity, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(41,new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				EnterpriseProcess ep = EnterpriseProcess.fromBundle(data);
				UserViewData uvd = activity.getMainApp().getUserViewData();
				switch (ep.getSubCMD()) {
				case 5:
					boolean isVisible = ep.isVisible();
					// Only a visible entry updates the setting, and the message's page index is
					// stored as the detail's count.
					if(isVisible) {
						DayDetail dayDetail = uvd.getSetting(ep.getRegion()).getDetail();
						dayDetail.setTitle(ep.getTitle());
						dayDetail.setDescription(ep.getDescription());
						dayDetail.setCount(ep.getPageIndex());
					}
					break;
				default:
					break;
				}
			}
		});	      
	}
}
