/*
 * Registers two NotifyRouter listeners on the CoService, for commands 28 and 51. Each unpacks the
 * message's Bundle into a message object and dispatches on its sub-command; sub-commands without a
 * case are ignored.
 */
package com.selnotec.main.misc.setting;

import com.selnotec.main.processPM.EnterpriseSettingsMessage;
import com.selnotec.main.protocol.AddTypeSwitchProtocol;
import com.selnotec.main.protocol.ClientInfoProtocol;
import android.os.Bundle;
import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.UploadLogHelper;
import com.selnotec.main.processPM.SharedDataMessage;
import com.selnotec.main.protocol.UploadLogProtocol;
import com.selnotec.main.task.CCUpdateTestApkTask;

import java.util.Hashtable;

/**
 * Handles setting commands sent to the service.
 */
public class SettingCommandHandler {

	public static void registerHandler (final CoService service) {


		{
			// Command 28 serves the debug settings: reset offline files, apply a settings table,
			// upload the normal log, download a test package, or request another user's log for a
			// time range.
			int lCMD = 28;
			NotifyRouter.NotifyListener nl = new NotifyRouter.NotifyListener() {
				@Override
				public void onMessage(Message message) {

					Bundle bdl = message.getData();
					SharedDataMessage data = SharedDataMessage.fromBundle(bdl);
					switch ( data.getSubCMD()) {
						case 1:{
							service.getOfflineFileManager().reset();
							break;
						}
						case 2:{
							Hashtable<String, Object> table = data.getTable();
							// Writes the carried table into the DebugSettings fields; an empty
							// table changes nothing.
							SettingLoader.applySettings(table);
							break;
						}
						case 3:{
							UploadLogHelper.uploadNormalLog(0, 0);
							CoService.getInstance().sendTextToUi("日志上传成功");
							break;
						}
						case 4:{
							service.getHttpDownloadTaskMgr().submit(new CCUpdateTestApkTask());
							CoService.getInstance().sendTextToUi("开始下载测试包 ,请勿重复点击");
							break;
						}
						// 定向日志获取
						case 5:{
							String targetId = data.getThirdText();
							String[] times = data.getStringArray2();
							// The array must hold at least two entries, joined with a comma, so
							// {"a","b"} becomes "a,b".
							String  timeRange = times[0] + "," + times[1];
							// Without a network the request is not sent and only an error text
							// goes to the UI.
							if(service.getNetStateMgr().isNetworkAvailable()) {
								UploadLogProtocol.sendTimeRange(targetId, timeRange);
								UploadLogHelper.sendLogMessage("用户" + service.getSessionState().msgKey + "申请获取用户" + targetId + "日志");
							}else {
								CoService.getInstance().sendTextToUi("网络连接出错，请检查网络或稍后再试");
							}
							break;
						}
					}
				}
			};
			service.registerHandler(lCMD,nl);
		}

		{
			// Privacy switches (who may add me by phone, digit id, group, discussion, card, QR code).
			int lCMD = 51;
			// Sub-command 0 requests client info; 1 sends the add type and switcher value carried
			// in the message.
			NotifyRouter.NotifyListener nl = new NotifyRouter.NotifyListener() {
				@Override
				public void onMessage(Message message) {
					EnterpriseSettingsMessage data = EnterpriseSettingsMessage.fromBundle(message.getData());
					switch ( data.getSubCMD()) {
						case 0:{
							ClientInfoProtocol.sendRequest(service);
							break;
						}
						case 1:{
							AddTypeSwitchProtocol.sendAddTypeSwitch(service, data.getAddType(), data.getSwitcher());
							break;
						}
					}
				}
			};
			service.registerHandler(lCMD,nl);
		}
	}
}
