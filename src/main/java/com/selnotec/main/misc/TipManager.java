/*
 * Shows one tip at a time, chosen by priority, and reports it through Callback, using a Timer to
 * dismiss timed tips. A tip's show compares its priority with the current tip's: equal or higher
 * replaces it and cancels its pending dismissal, while lower only reports the text with flag 1.
 * Timer tasks run off the caller's thread, so they post messages to a Handler. The Handler's
 * callback clears the current tip and invokes the Callback on the thread that created the
 * TipManager, which needs a Looper.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.yun.qiao.iminc.R;

import java.util.Timer;
import java.util.TimerTask;

public class TipManager 
{
	private Timer		m_timer = null;
	private Callback	m_callback = null;
	private Context		m_context = null;
	/**
	 * The tip currently displayed, or null when none; it is cleared by the dismiss message, by
	 * dismissPersistent and by release.
	 */
	private Tip			m_currentTip = null;
	private Handler 	m_handler = null;

	/**
	 * Message codes: the show message carries the text in obj and the shown/rejected flag in arg1,
	 * and the second code dismisses the tip.
	 */
	private static final int	DISPLAY_FULL_TIP	= 0;
	private static final int	DISPLAY_TIP			= 1;
	
		
	public static interface Callback
	{
		/**
		 * called with the tip text; the flag is 1 when the tip was not shown
		 * because a tip of higher priority is current
		 */
		void onTipShown(int textId, String description);

		/**
		 * when text vanished
		 */
		void onTipDismissed();
	}

	public class  Tip
	{
		private String 		text = "";
		private int 		priority = Integer.MAX_VALUE;
		/**
		 * -1 means no automatic dismissal; any other value is the number of milliseconds until the
		 * dismiss message.
		 */
		private int			duration = -1;
		private TimerTask   timerTask = null;
		
		Tip(String _text, int priority, int duration) {
			text = _text;
			this.priority = priority;;
			this.duration = duration;
			
			// release cancels the shared Timer and sets it to null, so a tip created afterwards
			// starts a fresh one.
			if (m_timer == null)
				m_timer = new Timer();
		}
		
		int getDuration()
		{
			return duration;
		}
		
		int getPriority()
		{
			return priority;
		}
		
		/**
		 * schedule to display
		 */
		private void  scheduleDisplay()
		{
			// Schedules the dismissal before posting the show message.
			if (duration != -1)
			{
				timerTask = new TimerTask() 
				{				
					@Override
					public void run()
					{						
						m_handler.obtainMessage(DISPLAY_TIP, 0, 0, null).sendToTarget();			
					}		             
				};
				
				m_timer.schedule(timerTask, duration);
			}	
			
			m_handler.obtainMessage(DISPLAY_FULL_TIP, 0, 0, text).sendToTarget();			
		}
		
		/**
		 * cancel timer
		 */
		private void cancelTimer()
		{
			if (timerTask != null)
			{
				timerTask.cancel();
				timerTask = null;
			}
		}
		
		/**
		 * show tip
		 */
		public void  show()
		{
			if (m_currentTip == null)															// no current tip 	
			{
				m_currentTip = this;			
				scheduleDisplay();
			}
			else																						
			{
				// Larger numbers win and ties go to the newer tip. With a priority-2 tip current,
				// a priority-1 tip is reported with flag 1 and the priority-2 tip stays.
				if (priority >= m_currentTip.getPriority())
				{
					// Cancelling the old tip's task keeps its dismiss message from clearing the
					// tip that replaces it.
					m_currentTip.cancelTimer();
					
					scheduleDisplay();
					m_currentTip = this;
				}
				else
				{
					m_handler.obtainMessage(DISPLAY_FULL_TIP, 1, 0, text).sendToTarget();			
				}
			}
		}
	}
	
	public TipManager(Context  context, Callback  callback) 
	{
		m_context = context;
		m_callback = callback;
		m_timer = new Timer();
		m_handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case DISPLAY_FULL_TIP:
					m_callback.onTipShown(msg.arg1, (String)(msg.obj));
					break;
					
				case DISPLAY_TIP:
					m_currentTip = null;
					m_callback.onTipDismissed();
					break;
				}
				
				return true;
			}
		});
	}
		
	/**
	 * create tip info; it becomes the current tip when shown
	 */
	public Tip  createTip(String text, int priority, int duration)
	{
		return new Tip(text, priority, duration);
	}
	
	/**
	 * Type 1 and unknown types get Integer.MAX_VALUE priority and no timeout, so they replace any
	 * current tip and stay until replaced or until dismissPersistent; unknown types show empty
	 * text. Type 5 lasts 5000 ms, and the other types 1500 ms.
	 */
	public Tip  createPresetTip(int  typeId)
	{
		Tip tip = null;
		switch (typeId) 
	    {
	    case 1:
	    	tip = new Tip(getString2(R.string.rtv_net_reconnect), Integer.MAX_VALUE, -1);
        	break;
    	case 2:
    		tip = new Tip(getString2(R.string.opp_net_signal_unstable), 2, 1500);
    		break;
    	case 0:
    		tip = new Tip(getString2(R.string.rtv_opp_gsm_ring), 3, 1500);
    		break;
    	case 3:
    		tip = new Tip(getString2(R.string.rtv_dur_call_off_voice_hint), 1, 1500);
    		break;
    	case 4:
    		tip = new Tip(getString2(R.string.rtv_dur_call_phone_mic_hint), 1, 1500);
    		break;
    	case 5:
    		tip = new Tip(getString2(R.string.rtv_trytovoip), 1, 5000);
    		break;
    	case 6:
    		tip = new Tip(getString2(R.string.rtv_netword_hint0), 1, 1500);
    		break;
    	default: tip = new Tip("", Integer.MAX_VALUE, -1); // just vanished
    		break;
	    }
		
		return tip;
	}
	
	private String getString2(int resId)
	{
		return m_context.getResources().getString(resId);
	}
	
	/**
	 * cancel timer or others, this function  must be called
	 */
	public void  release()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		
		if (m_currentTip != null)
		{
			m_currentTip.cancelTimer();
			m_currentTip = null;
		}
	}

	/**
	 * 如果存在永久的tip 则更改它的显示(改为消失状态)
	 */
	public void dismissPersistent(){
		// Clears the current tip right away; the queued dismiss message clears it again and calls
		// onTipDismissed on the handler's thread.
		if(m_currentTip != null && m_currentTip.getDuration()==-1){
			m_handler.obtainMessage(DISPLAY_TIP, 0, 0, null).sendToTarget();
			m_currentTip = null;
		}
	}
}
