/*
 * Reports chat messages as read once they have stayed on screen long enough, batching the reports
 * per session. refreshPendingState turns visible, unread holders into timestamped entries. Handler
 * message 0 promotes entries older than 500 ms into pendingReads and re-posts itself for the rest.
 * Message 2, one second later, sends one sub-command 57 request per session through the top
 * activity and marks those messages visible. Message 1 is a separate 200 ms cycle that calls the
 * listener between start and stop. The handler runs on the main looper.
 */
package com.selnotec.main.objects.other;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.chatitem.ChatMsgHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReadStateUpdater
{
	private MainApp app = null;

	private boolean running = false;
	/**
	 * Session key to message ids waiting to be reported; filled by message 0 and addReadState,
	 * emptied by message 2.
	 */
	private HashList<String,ArrayList<String>> pendingReads = null;
	/**
	 * Keyed by message id; each Entry holds the session key and the time the message was first
	 * seen on screen.
	 */
	private HashList<String,Entry> pendingUpdates = null;

	private Handler handler = null;
	private UpdateListener listener = null;
	/**
	 * Posted as msg.obj to mark forced message-1 posts, so scheduleUpdate(true) can tell them
	 * apart and the handler follows them up even when stopped.
	 */
	private Object lock = new Object();

	public ReadStateUpdater(MainApp app)
	{
		this.app = app;

		pendingReads = new HashList<String,ArrayList<String>>();
		pendingUpdates = new HashList<String,Entry>();

		handler = new Handler(app.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0:
					long currTime = System.currentTimeMillis();
					long delay = Long.MAX_VALUE;

					for(int i=pendingUpdates.size()-1; i>=0; --i)
					{
						Entry entry = pendingUpdates.getAt(i);
						long tm = currTime - entry.timestamp;

						// A negative age means the clock moved backwards; the entry is dropped
						// rather than waited on.
						if(tm<0)
						{
							pendingUpdates.removeAt(i);
						}
						else
						{
							// Example: an entry seen 520 ms ago is promoted, while one seen 270 ms
							// ago leaves a 230 ms wait, which the re-post below rounds to 300 ms.
							if(tm>500)
							{
								pendingUpdates.removeAt(i);
								ArrayList<String> holders = pendingReads.get(entry.key);
								if(holders==null)
								{
									holders = new ArrayList<String>();
									pendingReads.putLast(entry.key, holders);
								}
								holders.add(entry.item);
							}
							else if(delay > 500 - tm)
							{
								delay = 500 - tm;
							}
						}
					}

					if(pendingUpdates.size()>0 && delay<Long.MAX_VALUE)
					{
						// The smallest remaining wait, rounded up to 100 ms and clamped to 100..500
						// ms. E.g. 230 gives 300, and 40 gives 100.
						sendEmptyMessageDelayed(0, Math.min(500, Math.max((int)Math.ceil((double)delay/100)*100,100)));
					}

					// Arms the one-second upload if promotion produced any reads.
					scheduleReadUpdate();

					if(pendingReads.size()>0)
					{
						for(int i=0; i<pendingReads.size(); ++i)
						{
							String key = pendingReads.keyAt(i);
							ArrayList<String> items = pendingReads.getAt(i);

							// Flags the open conversation's promoted messages visible at once, so
							// createEntry skips them from now on.
							if(key.equals(app.getChatMessageManager().getSessionKey()))   // 在聊天界面时
							{
								ChatMsgGroupList groups = app.getChatMessageManager().getCurrentMsgList();
								if(groups!=null)
								{
									for(String fp: items)
									{
										ChatMsgViewData chatMsgData = groups.findMsg(fp);
										if(chatMsgData!=null && !chatMsgData.isVisible())
										{
											chatMsgData.setVisible(true);
										}
									}
								}
							}
						}
					}

					break;

				case 1:
					if(listener!=null)
					{
						listener.onUpdate();
					}

					// While running this keeps a 200 ms cycle. After stop, the forced post fires
					// the listener at 50 ms and once more 200 ms later, then the cycle ends
					// because that second post carries no lock.
					if(running || msg.obj==lock)
					{
						scheduleUpdate(false);
					}

					break;

				case 2:
						BaseActivity activity = app.getActivityStackManager().getTopActivity();
						// With no top activity nothing is sent and pendingReads is kept for the
						// next upload that gets scheduled.
						if(activity==null)
						{
							return;
						}
					for(int i=0; i<pendingReads.size(); ++i)
					{
						String key = pendingReads.keyAt(i);
						ArrayList<String> items = pendingReads.getAt(i);
						AppLogger.logFatal("atMsg", "YGD MsgReadStateUpdater(handleMessage) : update = " + items);
						// sub command 57: update message read state
						ChatRequest request = ChatRequest.newBySubCmd(57);
						request.setHashkey(key);
						request.setFps(items);
						activity.addTask(request);  

						if(key.equals(app.getChatMessageManager().getSessionKey()))   // 在聊天界面时
						{
							ChatMsgGroupList groups = app.getChatMessageManager().getCurrentMsgList();
							if(groups!=null)
							{
								for(String fp: items)
								{
									ChatMsgViewData chatMsgData = groups.findMsg(fp);
									if(chatMsgData == null)
									{
										continue;
									}
									chatMsgData.setVisible(true);
								}
							}
						}
					}

					// Cleared after every session has been queued, so each id is requested once.
					pendingReads.clear();
					AppLogger.logInfo("MsgReadStateUpdater(handleMessage) : UPLOAD");
					break;
				}
			}
		};
	}

	public void setListener(UpdateListener listener)
	{
		this.listener = listener;
	}

	public void removeListener(UpdateListener listener)
	{
		if(listener == this.listener)
		{
			this.listener = null;
		}
	}

	public void start()
	{
		running = true;
		handler.sendEmptyMessage(1);
	}

	public void stop()
	{
		running = false;
		handler.removeMessages(1);
		// Posts one final forced update after cancelling the periodic one.
		scheduleUpdate(true);
	}

	public void fireListener()
	{
		if(listener!=null)
		{
			listener.onUpdate();
		}
	}

	public void clear()
	{
		// Cancels messages 0 and 1 and drops on-screen entries, but leaves pendingReads and any
		// queued upload.
		handler.removeMessages(0);
		handler.removeMessages(1);

		running = false;
		pendingUpdates.clear();
	}

	private void scheduleReadUpdate()
	{
		if(pendingReads.size()==0)
		{
			return;
		}

		// Only one upload is pending at a time; reads added during the wait join that batch.
		if(handler.hasMessages(2))
		{
			return;
		}

		handler.sendEmptyMessageDelayed(2,1000);   // 1秒后批量上报
	}

	public void scheduleUpdate(boolean force)
	{
		if(force)
		{
			// Forced: replaces any plain message 1 with one carrying lock at 50 ms, unless a
			// forced one is already queued. Non-forced: adds a 200 ms post only if no message 1 is
			// queued.
			if(!handler.hasMessages(1, lock))
			{
				handler.removeMessages(1);
				handler.sendMessageDelayed(Message.obtain(null, 1, lock), 50);
			}
		}
		else
		{
			if(!handler.hasMessages(1))
			{
				handler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

	private Entry createEntry(String key, ChatMsgHolder holder)
	{
		if(TextUtils.isEmpty(key) || holder==null || holder.getMessage()==null)
		{
			return null;
		}

		ChatMsgViewData msg = holder.getMessage();

		// Messages already visible, or sent by the current user (sender uid equals the user
		// index), are not reported.
		if(msg.isVisible() || (app.getUserViewData()!=null && app.getUserViewData().getIndex() == msg.getSenderUid()))   // 已经是已读的就不处理了
		{
			return null;
		}

		if(msg.isQuoteMsg() || msg.isTitledMsg())   // 回复消息与聊记/日记消息不更新
		{
			return null;
		}

		if(pendingReads.containsKey(key) && pendingReads.get(key).contains(msg.getMsgId()))    // 已经在待处理列表中
		{
			return null;
		}

		if(!holder.isContentVisible())    // 内容在屏幕中不可见
		{
			return null;
		}

		// Reuses the existing entry, so its timestamp keeps counting from the first time the
		// message was seen.
		Entry entry = pendingUpdates.get(msg.getMsgId());
		if(entry==null)
		{
			entry = new Entry(key, msg.getMsgId());
			pendingUpdates.putLast(msg.getMsgId(), entry);
		}

		return entry;
	}

	public void refreshPendingState(String key, List<ChatMsgHolder> msgs)
	{
		// An empty key or list means nothing is on screen, so all waiting entries are dropped.
		if(TextUtils.isEmpty(key) || msgs==null || msgs.size()==0)
		{
			pendingUpdates.clear();
			return;
		}

		int size = pendingUpdates.size();
		List<String> items = new LinkedList<String>();
		for(ChatMsgHolder m: msgs)
		{
			Entry entry = createEntry(key, m);
			if(entry!=null)
			{
				items.add(entry.item);
			}
		}

		// Messages that no longer qualify, such as ones scrolled off, lose their entry and restart
		// the 500 ms wait if they reappear.
		for(int i=pendingUpdates.size()-1; i>=0; --i)
		{
			if(!items.contains(pendingUpdates.keyAt(i)))
			{
				pendingUpdates.removeAt(i);
			}
		}

		// Message 0 is kicked only when the set goes from empty to non-empty; otherwise its
		// self-posting chain is already running.
		if(size==0 && pendingUpdates.size()>0)
		{
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	public void addReadState(String key, ChatMsgViewData msg)
	{
		if(TextUtils.isEmpty(key) || msg==null)
		{
			return;
		}

		synchronized(pendingReads)
		{
			ArrayList<String> items = pendingReads.get(key);
			if(items==null)
			{
				items = new ArrayList<String>();
				pendingReads.putLast(key, items);
			}

			// Duplicate ids are ignored, so a message is queued once per session.
			if(items.contains(msg.getMsgId()))
			{
				return;
			}

			items.add(msg.getMsgId());
		}

		scheduleReadUpdate();
	}

	private class Entry
	{
		String key = null;
		String item = null;
		long timestamp = 0;

		Entry(String key, String item)
		{
			this.key = key;
			this.item = item;

			timestamp = System.currentTimeMillis();
		}
	}

	public interface UpdateListener
	{
		public void onUpdate();
	}
}
