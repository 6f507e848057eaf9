/*
 * Shows and edits three sign-in options for one sign record: whether local images may be chosen,
 * whether the location may be changed, and how far it may be changed, in meters. The activity
 * calls setSettings to load the values, and onResumeView copies them into the check boxes and the
 * range row when the view is reusable. Each user change checks the network state, updates its
 * field and writes it into UserViewData for signId. saveSettings then queues one ItemListRequest
 * carrying all three values. handleKey reports whether a key equals signId.
 */
package com.selnotec.main.view.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignSettingActivity;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 签到设置界面：是否可选本地图片、是否可修改位置及可修改范围
 */

public class SignSettingView extends BaseView {
	/**
	 * Set in attachActivity by casting, so this view only works inside a SignSettingActivity.
	 */
	private SignSettingActivity settingActivity = null;


	private RelativeLayout localImgRow = null;
	private ItemSelectedImageCheckBox localImgCheckBox = null;

	private RelativeLayout locationRow = null;
	private ItemSelectedImageCheckBox locationCheckBox = null;
	private RelativeLayout rangeRow = null;
	private TextView rangeText = null;

	private boolean couldSelectLocalImg = false;
	private boolean couldModifyLocation = false;
	/**
	 * -1 means no range is set yet; turning the location check box on replaces it with 500.
	 */
	private int range = -1;
	/**
	 * Stays -1 until setSettings is called; it is the key for every UserViewData write and every
	 * request.
	 */
	private int signId = -1;

	public SignSettingView() {
		super();
		setLayoutRes(R.layout.act_sign_modify_range);
	}

	public static SignSettingView create(BaseActivity activity) {
		SignSettingView sV = new SignSettingView();
		sV.attachActivity(activity);
		return sV;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Cast before super.attachActivity; any other activity type throws ClassCastException
		// here.
		this.settingActivity = (SignSettingActivity) activity;
		super.attachActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		localImgRow = (RelativeLayout) rootView.findViewById(R.id.rl_could_select_local_img);
		localImgCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_could_select_local_img);
		locationRow = (RelativeLayout) rootView.findViewById(R.id.rl_could_modify_location);
		locationCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_could_modify_location);
		rangeRow = (RelativeLayout) rootView.findViewById(R.id.rl_modify_range);
		rangeText = (TextView) rootView.findViewById(R.id.tv_modify_range);

		// Runs after every widget lookup, because the listeners use localImgCheckBox,
		// locationCheckBox, rangeRow and rangeText.
		bindListeners();

		return rootView;
	}

	/*
	 * 设置签到配置的初始值
	 */

	public void setSettings(int signId, boolean couldSelectLocalImg, boolean couldModifyLocation, int range) {
		// Only stores the values. The widgets pick them up in onResumeView, so call this before
		// the view resumes.
		this.signId = signId;
		this.couldSelectLocalImg = couldSelectLocalImg;
		this.couldModifyLocation = couldModifyLocation;
		this.range = range;
	}

	@Override
	public boolean handleKey(int key) {
		// Before setSettings, signId is -1, so a key of -1 would match.
		return signId == key;
	}

	private void bindListeners() {
		localImgRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking anywhere on the row clicks the check box, so the check listener below
				// does the work.
				localImgCheckBox.performClick();
			}
		});
		localImgCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox baseCheck, boolean isChecked) {
				// A network state of 0 is treated as offline: the message is shown and nothing is
				// stored or sent.
				if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				// The field changes before the UserViewData check, so if that data is null the new
				// value stays local and no request is sent.
				couldSelectLocalImg = isChecked;
				UserViewData userViewData = settingActivity.getMainApp().getUserViewData();
				if (userViewData == null) {
					settingActivity.showMessage(settingActivity.getStringRes(R.string.not_get_enterprise_info));
					return;
				}

				userViewData.setSignLocalFlag(
						signId,
						couldSelectLocalImg);
				saveSettings();
			}
		});

		locationRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationCheckBox.performClick();
			}
		});

		locationCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox baseCheck, boolean isChecked) {
				if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				couldModifyLocation = isChecked;

				if (couldModifyLocation) {
					rangeRow.setVisibility(View.VISIBLE);
					// Example: range is -1 and the box is turned on, so range becomes 500 and the
					// row shows 500 formatted with n_meter.
					if (range == -1) {
						range = 500;
					}
					rangeText.setText(String.format(settingActivity.getStringRes(R.string.n_meter), range));
				} else {
					rangeRow.setVisibility(View.GONE);
				}
				UserViewData userViewData = settingActivity.getMainApp().getUserViewData();
				if (userViewData == null) {
					settingActivity.showMessage(settingActivity.getStringRes(R.string.not_get_enterprise_info));
					return;
				}

				userViewData.setSignModifyFlag(
						signId,
						couldModifyLocation);
				saveSettings();
			}
		});

		rangeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
					settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
					return;
				}
				// The five entries follow the order in indexToRange, so entry i is indexToRange(i)
				// meters.
				String[] items = new String[] {
						String.format(settingActivity.getStringRes(R.string.n_meter), 50),
						String.format(settingActivity.getStringRes(R.string.n_meter), 100),
						String.format(settingActivity.getStringRes(R.string.n_meter), 500),
						String.format(settingActivity.getStringRes(R.string.n_meter), 1000),
						String.format(settingActivity.getStringRes(R.string.n_meter), 1500),
				};
				// The current range picks the preselected entry. A range outside the five values
				// (such as -1) preselects index 3, which is 1000 meters.
				new CommonDialog.Builder(settingActivity).setCancelType(2)
						.setSingleChoice(new int[] { rangeToIndex(range) }, items, 1).setSelectionListener(new CommonDialog.SelectionListener() {
							@Override
							public void onSelectionChanged(int[] selected) {
								int selectedRange = indexToRange(selected[0]);
								// Picking the range already set does nothing, so no request is
								// queued.
								if (range == selectedRange) {
									return;
								}

								range = selectedRange;
								rangeText.setText(String.format(settingActivity.getStringRes(R.string.n_meter), range));
								UserViewData userViewData = settingActivity.getMainApp().getUserViewData();
								if (userViewData == null) {
									settingActivity.showMessage(settingActivity.getStringRes(R.string.not_get_enterprise_info));
									return;
								}
								userViewData.setModifyRange(
										signId,
										range);
								saveSettings();

							}
						}).show();

			}
		});
	}

	private void saveSettings() {
		// Every change sends all four values, not just the one that changed.
		settingActivity.addTask(ItemListRequest.createWithOptions(signId, couldSelectLocalImg, couldModifyLocation, range));
	}

	@Override
	public void onResumeView() {
		// When the view is not reusable, the widgets are left as they are.
		if (isReusable()) {
			if (couldModifyLocation) {
				locationCheckBox.setChecked(true);
				rangeRow.setVisibility(View.VISIBLE);
				rangeText.setText(String.format(settingActivity.getStringRes(R.string.n_meter), range));
			} else {
				locationCheckBox.setChecked(false);
				rangeRow.setVisibility(View.GONE);
			}

			localImgCheckBox.setChecked(couldSelectLocalImg);
		}

		super.onResumeView();
	}

	/**
	 * Turns a dialog index into meters: 0 to 4 give 50, 100, 500, 1000 and 1500, and any other
	 * index gives 500.
	 */
	private static int indexToRange(int index) {
		switch (index) {
		case 0:
			return 50;
		case 1:
			return 100;
		case 2:
			return 500;
		case 3:
			return 1000;
		case 4:
			return 1500;
		default:
			return 500;
		}
	}

	/**
	 * The inverse of indexToRange for the five listed ranges; any other value gives index 3.
	 */
	private static int rangeToIndex(int range) {
		switch (range) {
		case 50:
			return 0;
		case 100:
			return 1;
		case 500:
			return 2;
		case 1000:
			return 3;
		case 1500:
			return 4;
		default:
			return 3;
		}

	}
}
