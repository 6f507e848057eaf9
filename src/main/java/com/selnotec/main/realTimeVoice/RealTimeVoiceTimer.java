/*
 * Runs a call-duration clock for real-time voice. When the loop starts, it records the start time,
 * shows the running notification and emits "00:00:00". Each tick formats the elapsed time and
 * sends it through a MessageDispatcher. The dispatcher's callback sends the text to the peer as a
 * SpeakingPM, stores it in displayedTime and refreshes the notification and the floating window.
 * Both the tick and the callback write displayedTime.
 */
package com.selnotec.main.realTimeVoice;

import android.os.RemoteException;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.SpeakingPM;

public class RealTimeVoiceTimer extends BaseLoopThread
{
	private CoService		service		     = null;
	private MessageDispatcher chronometer	 = null;
	private long			startTimeMillis	 = 0L;
	private String			displayedTime	 = null;

	public RealTimeVoiceTimer(CoService svc)
	{
		super(false);

		service = svc;
		chronometer = new MessageDispatcher();
		// Each token delivered here is sent to the server as a SpeakingPM with sub-command 1
		// before any local display is updated.
		chronometer.register(new IndexedDataCallback()
		{
			@Override
			public void onItemEvent(int ver, int eventType, Object item)
			{
				SpeakingPM pm = SpeakingPM.forSubCmd(1);
				String token = (String)item;
				pm.setToken(token);
				service.sendPm(pm);

				displayedTime = token;
				RealTimeVoiceMgr mgr = service.getRealTimeVoiceMgr();
				// The display is skipped when there is no time text or when the manager reports
				// type -1.
				if (!TextUtils.isEmpty(displayedTime) && mgr.getType() != -1)
				{
					// Type 1 shows under a fixed hash key and not under the peer's display name.
					String target = mgr.getType() == 1 ? ChatTarget.makeHashKey(0, 23) :
							mgr.getDisplayName(mgr.getPeerId());
					NotifyManager.showRealtimeRunning(service, target, displayedTime, mgr.getType());

					if (mgr.getRTVFloatService() != null)
					{
						try
						{
							mgr.getRTVFloatService().showFloat(token);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		// The interval is handed to BaseLoopThread, which sets how often runOnce recomputes the
		// elapsed time.
		setInterval(1000);
	}

	@Override
	protected boolean runOnce()
	{
		long cur = System.currentTimeMillis();
		// Elapsed milliseconds since onLoopStart, which formatDuration shows in whole seconds, e.g. 61500 ms gives 01:01.
		long duration = cur - startTimeMillis;
		String token = TimeUtil.formatDuration(duration);
		chronometer.sendMessage(0, 0, 0, token);
		displayedTime = token;

		return true;
	}

	@Override
	protected void onLoopStart()
	{
		CoService svc = service; // cache
		String target = service.getRealTimeVoiceMgr().getDisplayName(service.getRealTimeVoiceMgr().getPeerId());
		// This runs before the first tick, so it shows whatever displayedTime currently holds,
		// including null after clearDisplayedTime.
		NotifyManager.showRealtimeRunning(svc, target, displayedTime, svc.getRealTimeVoiceMgr().getType());

		// runOnce measures from this value, so it must be set before ticks begin.
		startTimeMillis = System.currentTimeMillis();
		chronometer.sendMessage(0, 0, 0, "00:00:00");
	}

	@Override
	protected void onLoopFinish()
	{
	}

	public String getDisplayedTime()
	{
		return displayedTime;
	}

	public void clearDisplayedTime()
	{
		// After clearing, the next onLoopStart notification shows no stale duration from an
		// earlier call.
		displayedTime = null;
	}
}
