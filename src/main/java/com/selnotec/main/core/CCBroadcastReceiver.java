/*
 * Starts CoService whenever this receiver gets a broadcast it is registered for.
 */
package com.selnotec.main.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CCBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, CoService.class);
		context.startService(i);
	}
}
