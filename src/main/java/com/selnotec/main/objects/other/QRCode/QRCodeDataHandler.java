/*
 * Acts on a parsed QRCodeData inside a BaseActivity. handle checks the field each type needs, then
 * either switches screens at once or queues a server request with activity.addTask and shows a
 * 5-second cancelable wait dialog. Replies come back through the listeners the constructor
 * registers for command numbers 31, 46, 11, 26 and 41. Each listener checks the reply against the
 * stored qrCodeData, dismisses the dialog, and navigates or shows an error. The optional Callback
 * hears onLoading when the dialog opens or closes and onFinish on error paths. Each handle call
 * overwrites qrCodeData, so a late reply whose group id, company id or single code no longer
 * matches is ignored.
 */
package com.selnotec.main.objects.other.QRCode;

import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PhotoAlbumActivity;
import com.selnotec.main.activity.PhotoPreviewActivity;
import com.selnotec.main.activity.PhotoSelectActivity;
import com.selnotec.main.activity.QRCodeScanActivity;
import com.selnotec.main.activity.SendFriendApplyActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeZallaRixYunCommonPlatformLoginItem;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeLoginEnterpriseItem;
import com.selnotec.main.objects.other.QRCode.QRCodeLogin.QRCodeLoginItem;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.serialization.ReportState;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

/**
 * 类描述：处理二维码
 * 功能详细描述：处理二维码
 */
public class QRCodeDataHandler
{
	private BaseActivity activity;
	private WaitDialogManager loadingDialog = null;
	/**
	 * Shared between handle and the reply listeners; the listeners read it to tie a reply to the
	 * latest scan.
	 */
	private QRCodeData qrCodeData;
	private Callback listener;

	public QRCodeDataHandler(BaseActivity activity, Callback listener)
	{
		this.activity = activity;
		this.listener = listener;
		// Listeners are registered once per handler, so every reply for these commands on this
		// activity reaches this instance.
		registerListeners(activity);
	}

	public QRCodeDataHandler(BaseActivity activity)
	{
		this(activity, null);
	}

	/**
	 * Returns false when the network is not ready or the required field is empty or negative.
	 * Otherwise it returns true, including for unknown types, which do nothing.
	 */
	public boolean handle(QRCodeData data)
	{
		// Stored before the network check, so the listeners compare replies against the latest
		// scan even when this call returns false.
		qrCodeData = data;
		if (!activity.isNetworkReady())
			return false;
		ProcessPacket p;
		switch (data.getType())
		{
			case 0:
				if (TextUtils.isEmpty(data.getToken()))
				{
					activity.showMessageRes(R.string.qr_code_invalid);
					return false;
				}
				// When the UI is already loaded, it goes straight to the login screen with a
				// cancel item and sends no request. Otherwise the reply arrives on command 46, sub
				// 3.
				if (activity.getMainApp().getUiManager().getLoaded())
				{
					activity.clearRecentActivity();
					ActivitySwitcher.switchToQRCodeLogin(activity, new QRCodeCancelLoginItem());
					activity.finish();
				}
				else
				{
					showLoading(true);
					activity.addTask(QrCodeMessage.createResultThree(data.getToken()));
				}
				break;
			case 1:
				if (TextUtils.isEmpty(data.getToken()))
				{
					activity.showMessageRes(R.string.qr_code_invalid);
					return false;
				}
				showLoading(true);
				// The reply arrives on command 46, sub 5, which opens the enterprise login item
				// with this same token.
				activity.addTask(QrCodeMessage.createResultFive(data.getToken()));
				break;
			case 2:
				if (TextUtils.isEmpty(data.getSingleCode()))
				{
					activity.showMessageRes(R.string.qr_code_invalid);
					return false;
				}
				showLoading(true);
				// The reply arrives on command 26, sub 6, and is matched by comparing
				// getTextTen(0) to this single code.
				activity.addTask(GroupSettingProcess.ofString(data.getSingleCode()));
				break;
			case 3:
				AppLogger.logVerbose("jdoe QRCodeDataHandler handle  id=" + data.getId());
				if (data.getId() < 0)
				{
					activity.showMessageRes(R.string.qr_code_invalid);
					return false;
				}
				showLoading(true);
				// The reply arrives on command 11, sub 13, carrying the group id back in param1.
				p = ProcessPacket.createRequestTypeOne(13);
				p.setParam1(data.getId());
				activity.addTask(p);
				break;
			case 4:
				if (data.getId() < 0)
				{
					activity.showMessageRes(R.string.enterprise_info_error);
					return false;
				}
				showLoading(true);
				EnterpriseProcess t;
				// The company id travels as the region; the reply comes as command 41, sub 7
				// (details) or sub 18 (not found).
				t = EnterpriseProcess.ofSubCmd(7);
				t.setRegion(data.getId());
				activity.addTask(t);
				break;

			//QR二维码登陆
			case 5:
				if (TextUtils.isEmpty(data.getQrId()))
				{
					activity.showMessageRes(R.string.qr_code_invalid);
					return false;
				}
				activity.clearRecentActivity();
				// Type 5 needs no server round trip and shows no loading dialog.
				ActivitySwitcher.switchToQRCodeLogin(activity, new QRCodeZallaRixYunCommonPlatformLoginItem(data.getQrId(), data.getTitle()));
				activity.finish();
				break;

			//发送短信
			case 6:
				// Sends the whole scanned url; there is no validation or dialog, and the result
				// comes back on command 31, sub 22.
				StaffManageMessage staffMsg = StaffManageMessage.ofSubCmd(22);
				staffMsg.setSlotThree(data.getUrl());
				activity.addTask(staffMsg);
				break;
			default:
				break;
		}
		return true;
	}

	private void registerListeners(BaseActivity activity)
	{
		activity.registerHandler(31, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				// Unlike the other listeners, this one does not check qrCodeData or
				// isCurrentActivity before acting.
				StaffManageMessage staffMsg = StaffManageMessage.fromBundle(msg.getData());
				if (staffMsg.getSubCMD() == 22) {
					byte result = staffMsg.getResultCode();
					String url0 = staffMsg.getSlotThree();
					switch (result) {
						case 2:
							activity.showMessageRes(R.string.qr_code_invalid);
							break;
						case 1:
							ActivitySwitcher.openUrl(activity.getMainApp(), url0);
							break;
						// Result 0 builds one Contact per staff entry, with index i and phone from
						// slot one, and opens the SMS screen using the first staff name and
						// company name.
						case 0:
							String enterprise = staffMsg.getCompanyName(0);
							String name = staffMsg.getStaffName(0);
							int size = staffMsg.getStaffSize();
							java.util.ArrayList<Contact> datas = new java.util.ArrayList<>();
							for (int i = 0; i < size; i++) {
								String phone = staffMsg.getSlotOne(i);
								Contact tempContact = new Contact(i, "", phone, 0);
								datas.add(tempContact);
							}
							ActivitySwitcher.switchToSendSms(activity, datas, name, enterprise);
							break;
						default:
							break;
					}
				}
			}
		});

		//二维码登陆
		activity.registerHandler(46, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Only the activity in front acts, and only after a scan has been stored.
				if (qrCodeData == null || !activity.isCurrentActivity())
					return;
				QrCodeMessage m = QrCodeMessage.fromBundle(msg.getData());
				switch (m.getSubCMD())
				{
					case 3:
						showLoading(false);
						if (m.isSuccess())
						{
							activity.clearRecentActivity();
							// The token comes from the stored scan, not from the reply.
							ActivitySwitcher.switchToQRCodeLogin(activity, new QRCodeLoginItem(qrCodeData.getToken()));
							activity.finish();
						}
						else
							showErrorMsg(m.getError());
						break;
					case 5:
						showLoading(false);
						if (m.isSuccess())
						{
							activity.clearRecentActivity();
							ActivitySwitcher.switchToQRCodeLogin(activity, new QRCodeLoginEnterpriseItem(qrCodeData.getToken()));
							activity.finish();
						}
						else
							showErrorMsg(m.getError());
						break;
				}
			}
		});
		//点击群二维码加群
		activity.registerHandler(11, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (!activity.isCurrentActivity())
					return;
				ProcessPacket p = ProcessPacket.fromBundle(msg.getData());
				int subCmd = p.getSubCMD();
				if (subCmd == 13)
				{
					int g = p.getParam1();
					// Drops replies for any group other than the one in the latest scan.
					if (qrCodeData == null || g != qrCodeData.getId())
						return;
					showLoading(false);
					int result = p.getValue12();
					boolean added = p.isFlag3();
					int verify = p.getValue22();
					String gName = p.getText25();
					boolean failed;
					// Results 2 or 3 mean the group is missing. Result 0 with added opens the
					// chat; result 0 with verify 2 is refused. Any other result 0 opens the join
					// screen, so result 0, not added, verify 1 goes to join detail with verify 1.
					// Any other result means not public.
					if (CommonUtils.containsValue(result, new int[]{2, 3}))
					{
						activity.showMessageRes(R.string.group_not_exists);
						failed = true;
					}
					else if (result == 0)
					{
						if (added)
						{
							activity.clearRecentActivity();
							ActivitySwitcher.preSwitchToChat(activity, ChatTarget.makeHashKey(1, g), gName);
							activity.finish();
							failed = false;
						}
						else if (verify == 2)
						{
							activity.showMessageRes(R.string.group_not_allow);
							failed = true;
						}
						else
						{
							activity.clearRecentActivity();
							ActivitySwitcher.switchToGroupJoinDetail(activity, g, gName, verify);
							activity.finish();
							failed = false;
						}
					}
					else
					{
						activity.showMessageRes(R.string.group_not_public_applty);
						failed = true;
					}
					if (failed)
						showErrorMsg(null);
				}
			}
		});
		//点击个人二维码加好友
		activity.registerHandler(26, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (!activity.isCurrentActivity() || qrCodeData == null)
					return;
				GroupSettingProcess m = GroupSettingProcess.fromBundle(msg.getData());
				// Ignores other sub-commands and replies for a different single code than the one
				// just scanned.
				if (m.getSubCMD() != 6 || !m.getTextTen(0).equals(qrCodeData.getSingleCode()))
					return;
				showLoading(false);
				if (m.isFlagFive())
				{
					int index = m.getFid(0);
					UserViewData sysData = activity.getMainApp().getUserViewData();
					if (sysData == null)
						showErrorRes(R.string.data_is_initing);
					else
					{
						activity.clearRecentActivity();
						// A scan of the user's own code opens their own profile instead of a
						// friend request.
						if (index == sysData.getIndex())
							ActivitySwitcher.switchToMyInformation(activity);
						else
						{
							ReportState user = new ReportState(ChatTarget.makeHashKey(0, index));
							user.setLevel(0);
							// appFlags is set before opening the friend detail screen, marking
							// where the friend request came from.
							MainApp.getInstance().appFlags = SendFriendApplyActivity.APPLY_SOURCE_6;
							ActivitySwitcher.openFriendDetail(activity, user);
						}
						// Passes a filter that accepts the scanner and photo activity class names.
						// Unlike the other success paths, this branch does not call finish.
						activity.showWidget(new ActivityFilter()
						{
							@Override
							public boolean accept(String clzName)
							{
								return QRCodeScanActivity.class.getName().equals(clzName)
										|| PhotoAlbumActivity.class.getName().equals(clzName)
										|| PhotoSelectActivity.class.getName().equals(clzName)
										|| PhotoPreviewActivity.class.getName().equals(clzName);
							}
						});
					}
				}
				else
					showErrorRes(R.string.qr_code_invalid);
			}
		});
		//点击企业二维码加企业
		activity.registerHandler(41, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (!activity.isCurrentActivity() || qrCodeData == null)
					return;
				EnterpriseProcess m = EnterpriseProcess.fromBundle(msg.getData());
				switch (m.getSubCMD())
				{
					//查企业详情
					case 7:
						// Ignores details for any company other than the scanned one.
						if (m.getRegion() != qrCodeData.getId())
							return;
						showLoading(false);
						if (activity.getMainApp().getUserViewData() == null)
						{
							showErrorRes(R.string.data_is_initing);
						}
						else if (activity.getMainApp().getUserViewData().containsDay(m.getRegion()))
						{
							activity.clearRecentActivity();
							ActivitySwitcher.switchToEnterpriseDetail(activity, m.getRegion(), 2);
							activity.finish();
						}
						else if (!m.isEnabledFlag() || m.getCategory() == 1)
						{
							showErrorRes(R.string.enterprise_not_exist);
						}
						else if (m.getStatus() == 1)
						{
							//仅打开应用界面
							activity.clearRecentActivity();
							ActivitySwitcher.switchToEnterpriseDetail(activity, m.getRegion(), 1);
							activity.finish();
						}
						else
						{
							activity.clearRecentActivity();
							SearchedEnterprise company = new SearchedEnterprise(m.getRegion(), m.getTitle(), m.getDescription(), m.getStatus(), m.getPageIndex(), m.getNote());
							ActivitySwitcher.switchToSearchEnterpriseDetailType(activity, company, 0);
							activity.finish();
						}
						break;
					case 18:
						if (m.getRegion() != qrCodeData.getId())
							return;
						showLoading(false);
						showErrorRes(R.string.enterprise_not_exist);
						break;
					default:
						break;
				}
			}
		});
	}

	private void showLoading(boolean show)
	{
		if (show)
		{
			// The dialog is created lazily and reused for later scans.
			if (loadingDialog == null)
				loadingDialog = new WaitDialogManager(activity);
			// Returns early so a second request does not restart the dialog or send
			// onLoading(true) twice.
			if (loadingDialog.isShowing())
				return;
			// After 5000 ms the timeout guard shows a network error. Both guards report
			// onLoading(false) and return true so the dialog may close.
			loadingDialog.showTimingCancelable(activity.getStringRes(R.string.now_scanning), 5000, new WaitDialogManager.CancelGuard()
			{
				@Override
				public boolean canCancel()
				{
					notifyLoading(false);
					return true;
				}
			}, new WaitDialogManager.TimeoutGuard()
			{
				@Override
				public boolean canStop()
				{
					activity.showMessageRes(R.string.net_error_please_check);
					notifyLoading(false);
					return true;
				}
			});
			notifyLoading(true);
		}
		else if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
			notifyLoading(false);
		}
	}

	private void notifyLoading(boolean loading) {
		final Callback listener = this.listener;
		if (listener != null)
			listener.onLoading(loading);
	}

	private void showErrorRes(@StringRes int resId) {
		// A non-positive id skips the message but still sends onFinish.
		if (resId > 0)
			activity.showMessageRes(resId);
		final Callback listener = this.listener;
		if (listener != null)
			listener.onFinish();
	}

	private void showErrorMsg(String msg) {
		if (!TextUtils.isEmpty(msg))
			activity.showMessage(msg);
		final Callback listener = this.listener;
		if (listener != null)
			listener.onFinish();
	}

	/**
	 * Hooks for a host screen: onLoading follows the wait dialog, and onFinish marks a scan that
	 * ended in an error.
	 */
	public interface Callback {

		void onLoading(boolean loading);

		void onFinish();

	}
}
