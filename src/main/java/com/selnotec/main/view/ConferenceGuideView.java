/*
 * Shows a one-button guide screen. Pressing the button saves that the first guide was seen, opens
 * the main page at index 0 and plays a zoom transition.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.environment.AppInfoPrefs;

public class ConferenceGuideView extends BaseView implements View.OnClickListener {
	private Button knownButton = null;

	public ConferenceGuideView() {
		setLayoutRes(R.layout.act_start_guide);
	}

	public static ConferenceGuideView newInstance(BaseActivity activity) {
		ConferenceGuideView view = new ConferenceGuideView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.knownButton = (Button) this.rootView.findViewById(R.id.btn_known);
		this.knownButton.setOnClickListener(this);
		return this.rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_known: {
				AppInfoPrefs.getInstance(activity).markFirstGuide();
				ActivitySwitcher.switchToMainPage(activity, 0);
				// overridePendingTransition applies to the activity switch just started, so it
				// must come after switchToMainPage.
				activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	}
}
