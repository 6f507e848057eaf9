/*
 * Shows the app version, the current year's company line, links to the service terms, privacy
 * policy, version notes and open-source notes, and an update item whose text follows the update
 * state. The update state lives in the app-wide StatusInfo: handler 17 writes it when download
 * replies arrive, onResumeView redraws the item from it, and the update click reads it to install,
 * start a download or ask the user to wait. At creation a ConfigRequest with sub-command 2 is
 * sent; handler 58 takes its reply, storing the current day limit and deciding whether the version
 * text takes clicks. When it does, three quick taps open a dialog that sends the chosen day limit
 * back as a sub-command 1 request.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.misc.config.SelnoTecConfig;
import com.selnotec.main.objmgr.StatusInfo;
import com.selnotec.main.processPM.ConfigRequest;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
@ViewLayoutId(R.layout.about)
public class AboutView extends BaseView{
	private TextView versionCodeView, serverTermView, concealPolicyView;
	private CommonViewRL versionUpdateItem = null;
	private CommonViewRL openDescriptionItem = null;
	private CommonViewRL versionDescriptionItem = null;

	/**
	 * currentDayLimit holds the last kind value from a config reply and marks the selected dialog
	 * row; devClickCount counts taps on the version text that each came less than a second after
	 * the one before.
	 */
	private int currentDayLimit, devClickCount;
	/**
	 * Parallel to dayOptionValues: the label at index i stands for the value at index i (0, 3, 7,
	 * 30).
	 */
	private String[] dayOptionLabels;
	private List<Integer> dayOptionValues;
	private long lastClickTime;

	public static AboutView newInstance(BaseActivity activity) {
		AboutView aboutView = new AboutView();
		aboutView.attachActivity(activity);
		return aboutView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		versionCodeView = rootView.findViewById(R.id.textView_version_code); // 查找界面的text view，代码中修改其文字
		versionCodeView.setText(VersionUtil.getVersionName(rootView.getContext()));
		versionUpdateItem = rootView.findViewById(R.id.cvVersionUpdate);
		versionDescriptionItem = rootView.findViewById(R.id.cvVersionDescription);
		openDescriptionItem = rootView.findViewById(R.id.cvOpenDescription);
		serverTermView = rootView.findViewById(R.id.tvServerTerm);
		concealPolicyView = rootView.findViewById(R.id.tvConcealPolicy);
		TextView tvCompanyInfo = rootView.findViewById(R.id.tvCompanyInfo);
		// Formats the elapsed-time clock's date with %tY to a four-digit year string and parses it
		// back to an int for the company line.
		int curYear = Integer.parseInt(String.format("%tY", new Date(TimeUtil.updateElapsedMillis())));
		tvCompanyInfo.setText(activity.getString(R.string.our_company_information, curYear));
		PullToRefreshScrollView about_pull = rootView.findViewById(R.id.about_pull);
		// Makes the scroll content stretch to the full viewport height even when it is shorter
		// than the screen.
		about_pull.getRefreshableView().setFillViewport(true);

		// Asks for the config whose reply (handler 58, sub-command 2) enables the version-text tap
		// and sets currentDayLimit.
		requestInitialData();
		bindClickListeners();

		// Built after the listeners are bound; this is safe because the arrays are only read when
		// the dialog opens on a later click.
		dayOptionLabels = new String[]{
				activity.getStringRes(R.string.special_delete_all),
				activity.getStringRes(R.string.special_account_three),
				activity.getStringRes(R.string.special_account_week),
				activity.getStringRes(R.string.special_account_month)
		};

		dayOptionValues = new ArrayList<>();
		dayOptionValues.add(0);
		dayOptionValues.add(3);
		dayOptionValues.add(7);
		dayOptionValues.add(30);
		return rootView;
	}

	private void requestInitialData() {
		activity.addTask(ConfigRequest.create(2));
	}

	private void showDayLimitDialog() {
		new CommonDialog.Builder(activity)
				.setCancelType(2)
				.setSelectedItemSafe(dayOptionValues.indexOf(currentDayLimit), dayOptionLabels)
				.setTipStringRes(R.string.special_prompt_message)
				.setSelectionListener(new CommonDialog.SelectionListener() {
					@Override
					public void onSelectionChanged(int[] selectedIndices) {
						// Only the first selected index is used; an empty selection sends nothing.
						if (selectedIndices.length > 0) {
							int selectedValue = dayOptionValues.get(selectedIndices[0]);
							// Picking the value already in force sends no request.
							if (selectedValue != currentDayLimit) {
								// The reply to this request comes back on handler 58 as
								// sub-command 1, and only then is currentDayLimit updated.
								ConfigRequest config = ConfigRequest.create(1);
								config.setUrl(HashUtil.md5(""));
								config.setKind(selectedValue);
								activity.addTask(config);
							}
						}
					}
				})
				.show();
	}

	private void bindClickListeners() {
		// three quick clicks on the version text open the day limit dialog
		versionCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps at 0, 400 and 800 ms make the count 1, 2, 3, which opens the dialog and
				// resets it to 0; a gap of 1000 ms or more restarts the count at 1.
				long clickTime = new Date().getTime();
				if (clickTime - lastClickTime < 1000) {
					devClickCount++;
					if (devClickCount == 3) {
						devClickCount = 0;
						showDayLimitDialog();
					}
				} else {
					devClickCount = 1;
				}
				lastClickTime = clickTime;
			}
		});

		// Must follow setOnClickListener, which on Android makes a view clickable; taps stay
		// ignored until the config reply enables them.
		versionCodeView.setClickable(false);

		serverTermView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivitySwitcher.switchToWebBrowser(activity,
						"https://portal.example/protocol.html?" + "&v=1.0.10&equipment",
						activity.getStringRes(R.string.service_term),
						0,
						false,
						false);
			}
		});

		concealPolicyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivitySwitcher.switchToWebBrowser(activity,
						"https://portal.example/privacy.html?" + "&v=1.0.10&equipment",
						activity.getStringRes(R.string.conceal_policy),
						0,
						false,
						false);
			}
		});

		versionUpdateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.reportCount(10002, 0);

				StatusInfo statusInfo = activity.getMainApp().getStatusInfo();
				// State 1 holds a downloaded file path in the status text; states 2 and 4 start a
				// download; state 3 means one is already running.
				switch (statusInfo.getState()) {
					case 1:
						String filePath = statusInfo.getText();
						AppLogger.logTrace("update_check", "AboutView:onClick:111: path=" + filePath);
						// A null or empty path skips the install.
						if (filePath != null && !"".equals(filePath)) {
							FileUtils.installApk(activity, new File(filePath));
						}
						break;
					case 2:
					case 4:
						activity.addTask(FileUploadMessage.ofSubCmd(1));
						// The state is set to 3 before any reply, so a second tap while
						// downloading only shows the wait message.
						statusInfo.setState(3);
						showDownloading();
						break;
					case 3:
						activity.showMessage(activity.getStringRes(R.string.downloading_update_and_wait));
						break;
					default:
						break;
				}
			}
		});

		versionDescriptionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.reportCount(10001, 0);
				String baseUrl = ServerUrls.dmBaseUrl;
				// isOutTest is checked first, so if both flags were set the secondary URL would
				// win; with neither set the dm base URL stays.
				if (SelnoTecConfig.isOutTest()) {
					baseUrl = ServerUrls.secondaryBaseUrl;
				} else if (SelnoTecConfig.isInner()) {
					baseUrl = ServerUrls.tertiaryBaseUrl;
				}
				// Appends to the base URL the version-notes path, "&", the version key with the
				// version name, "&", and the type key with 2, all from string resources.
				String url = new StringBuilder(baseUrl)
						.append(activity.getStringRes(R.string.version_descriptions))
						.append("&")
						.append(activity.getStringRes(R.string.version_is))
						.append(VersionUtil.getVersionName(rootView.getContext()))
						.append("&")
						.append(activity.getStringRes(R.string.type_is))
						.append("2").
						toString();
				ActivitySwitcher.switchToWebBrowser(activity, url, activity.getStringRes(R.string.version_description), 0, false, false);
			}
		});

		openDescriptionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToOpenSourceDescription(activity);
			}
		});
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again does nothing, so the base attach runs only once per
		// activity.
		if(this.activity == activity){
			return;
		}
		super.attachActivity(activity);
	}
	
	@Override
	public void onResumeView() {
		// Redraws the update item from the shared state, so a change recorded while this view was
		// hidden shows on return.
		StatusInfo statusInfo = activity.getMainApp().getStatusInfo();
		switch (statusInfo.getState()) {
			case 1:
				showUpdateToInstall();
				break;
			case 2:
				showUpdateToDownload();
				break;
			case 3:
				showDownloading();
				break;
			case 4:
				showDownloadFailed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(17, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message message) {
				FileUploadMessage request = FileUploadMessage.fromBundle(message.getData());
				StatusInfo statusInfo = activity.getMainApp().getStatusInfo();
				// Sub-command 0 stores the file path and moves to state 1 (install), 1 moves to
				// state 2 (download), 2 moves to state 4 (failed); the state is written before the
				// redraw so later clicks see it.
				switch (request.getSubCMD()) {
					case 0:
						String filePath = request.getFilePath();
						statusInfo.setState(1);
						statusInfo.setText(filePath);
						showUpdateToInstall();
						break;
					case 1:
						statusInfo.setState(2);
						showUpdateToDownload();
						break;
					case 2:
						statusInfo.setState(4);
						showDownloadFailed();
						break;
					default:
						break;
				}
			}
		});

		registerHandler(58, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message message) {
				ConfigRequest request = ConfigRequest.fromBundle(message.getData());
				switch (request.getSubCMD()) {
					case 1:
						// A reply to a day-limit change is shown only while this activity is in
						// front; otherwise it is dropped and currentDayLimit keeps its old value.
						if (activity.isCurrentActivity()) {
							// On success the config is requested again and the new kind stored;
							// otherwise the reply body is shown as the message.
							if (request.isVisible()) {
								activity.showMessageRes(R.string.setting_success);
								requestInitialData();
								currentDayLimit = request.getKind();
							} else {
								activity.showMessage(request.getBody());
							}
						}
						break;
					case 2:
						// The reply's enabled flag decides whether the version text reacts to
						// taps.
						versionCodeView.setClickable(request.isEnabled());
						currentDayLimit = request.getKind();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Each of the four show methods turns on the red dot and differs only in the right-hand text.
	 */
	private void showUpdateToInstall() {
		versionUpdateItem.setRedPointHintVisible(true);
		versionUpdateItem.setRightContentText(R.string.new_version_click_to_update);
	}

	private void showUpdateToDownload() {
		versionUpdateItem.setRedPointHintVisible(true);
		versionUpdateItem.setRightContentText(R.string.new_version_click_to_download);
	}

	private void showDownloading() {
		versionUpdateItem.setRedPointHintVisible(true);
		versionUpdateItem.setRightContentText(R.string.downloading_update);
	}

	private void showDownloadFailed() {
		versionUpdateItem.setRedPointHintVisible(true);
		versionUpdateItem.setRightContentText(R.string.new_version_fail_to_download);
	}
}
