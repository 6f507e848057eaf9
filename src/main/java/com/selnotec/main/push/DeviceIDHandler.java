/*
 * Receives a broadcast carrying a device id and reports it through
 * PushTokenRegister.sendDefaultToken, appending ":2" to a non-null id and passing a missing id on
 * as null.
 */
package com.selnotec.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotec.main.core.CoService;
import com.selnotec.main.protocol.PushTokenRegister;

public class DeviceIDHandler extends BroadcastReceiver
{
	private CoService service;

	public DeviceIDHandler(CoService _service)
	{
		service = _service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String id = intent.getStringExtra("deviceId");

		// 上报的token格式为 "<deviceId>:2"
		String token_fmt = id != null ? id + ":2" : id;
		PushTokenRegister.sendDefaultToken(service, true, token_fmt);
	}
}
