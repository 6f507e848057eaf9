/*
 * Keeps the device list as an ordered map from device id to MemberInfo, filled from replies to
 * command 8. requestDeviceList queues subcommand 22. The handler from registerMessageHandler
 * rebuilds the map from the 22 reply and drops an entry on a successful 23 reply, notifying
 * listeners under "device_list" both times. Callers read the list by position, by key, or as the
 * unmuted devices after the first.
 */
package com.selnotec.main.objmgr.list;

import android.os.Bundle;
import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.viewData.MemberInfo;

import java.util.LinkedList;
import java.util.List;

public class DeviceListManager extends ListenerHolder {
	private HashList<String, MemberInfo> deviceMap = null;

	public DeviceListManager() {
		deviceMap = new HashList<String, MemberInfo>();
	}


	public HashList<String, MemberInfo> getDeviceMap() {
		return deviceMap;
	}


	/**
	 * An index past the end returns null instead of reaching getAt.
	 */
	public MemberInfo getDevice(int idx) {
		if (idx >= deviceMap.size()){
			return null;
		}
		return deviceMap.getAt(idx);
	}


	public void requestDeviceList(BaseActivity activity) {
		activity.addTask(ProcessMessage.create(22));
	}


	/**
	 * 从列表中移除指定设备
	 * @param deviceId
	 */
	public void onMemberDelete(String deviceId) {
		// Local removal only: nothing is sent and no listeners are notified; an empty map or an
		// unknown id just logs a warning.
		if(deviceMap.size() == 0)
		{
			AppLogger.logWarn("mirror_zh", "AccountAndSecurityFG:removeDevice:44: m_deviceList size = 0");
			return;
		}

		if(!deviceMap.containsKey(deviceId))
		{
			AppLogger.logWarn("mirror_zh", "AccountAndSecurityFG:removeDevice:44:deviceID= " + deviceId);
		}
		else
		{
			deviceMap.remove(deviceId);
		}
	}


	/**
	 * Method to retrieve the devices after the first one that are not muted
	 * @return - List<MemberInfo> for UI use
	 */
	public List<MemberInfo> getOtherDevices() {
		List<MemberInfo> memberList = new LinkedList<MemberInfo>();
		// Start loop from 1 to skip the first device
		for(int i = 1 ; i < deviceMap.size() ; i++) {
			MemberInfo member = deviceMap.values().get(i);
			if (!member.isMuted()){
				memberList.add(member);
			}
		}
		return memberList;
	}


	/**
	 * 注册和设备相关的消息处理
	 */
	public void registerMessageHandler(BaseActivity activity) {
		activity.registerHandler(8,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message message) {
						Bundle bundle = message.getData();
						ProcessMessage pm = ProcessMessage.fromBundle(bundle);
						int subCmd = pm.getSubCMD();
						switch (subCmd) {
							case 22:
								doGetDeviceListRs(pm);
								break;
							case 23:
								doDelDeviceListRs(pm);
								break;
							default:
								break;
						}
					}

					/**
					 * 处理拉取设备列表的返回
					 */
					private void doGetDeviceListRs(ProcessMessage pm) {
						// The map is cleared first, so each reply replaces the whole list, and
						// entries are appended in reply order.
						int count = pm.getDeviceCount();

						deviceMap.clear();
						for (int i = 0; i < count; i++) {
							String sequenceId = pm.getDeviceId(i);
							MemberInfo memberInfo = new MemberInfo(sequenceId);
							memberInfo.setNickname(pm.getDeviceNickname(i));
							memberInfo.setAvatar(pm.getDeviceAvatar(i));
							memberInfo.setRole(pm.getDeviceRole(i));
							deviceMap.putLast(sequenceId, memberInfo);
						}
						notifyDataChanged("device_list");
					}

					/**
					 * 处理删除设备的返回
					 */
					private void doDelDeviceListRs(ProcessMessage pm) {
						// Only the first result and id of the reply are read; an id no longer in
						// the map, e.g. already removed by onMemberDelete, shows no message.
						boolean success = pm.getDeleteResult(0);
						String sequenceId = pm.getDeviceId(0);
						MemberInfo member = deviceMap.get(sequenceId);
						if (member == null){
							return;
						}
						String message = activity.getStringRes(R.string.delete) + "【"
								+ member.getNickname() + "】";
						if (success) {
							deviceMap.remove(sequenceId);
							notifyDataChanged("device_list");
							activity.showMessage(message+ activity.getStringRes(R.string.success));
						} else {
							activity.showMessage(message + activity.getStringRes(R.string.delc_unsuccess));
						}
					}
				});

	}

}
