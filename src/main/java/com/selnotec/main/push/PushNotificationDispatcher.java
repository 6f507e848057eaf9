/*
 * Parses push JSON for CoService and turns it into notifications. The dispatcher keeps a
 * per-conversation message count map that the incoming and remove cases update. When message
 * details are hidden, this map drives the merged alert. The unread counter is separate and is
 * changed only through its public methods.
 */
package com.selnotec.main.push;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AlertHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PushNotificationDispatcher
{
	private int						unreadCount;
	private boolean					silent;
	private boolean					inForeground;
	/**
	 * Maps a conversation hash key to the number of messages counted for it since its last removal
	 * or clearTargets.
	 */
	private HashMap<String, Integer> targetCounts;

	public PushNotificationDispatcher(Context context)
	{
		unreadCount = 0;
		silent = false;
		inForeground = false;

		targetCounts = new HashMap<String, Integer>();
	}

	public void resetUnread()
	{
		unreadCount = 0;
	}

	public void incrementUnread()
	{
		++unreadCount;
	}

	public int getUnread()
	{
		return unreadCount;
	}

	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	public void setInForeground(boolean flag)
	{
		inForeground = flag;
	}

	private void incrementTarget(String target)
	{
		// An absent key starts at 1, so a target seen twice maps to 2.
		Integer count = targetCounts.get(target);
		if (count == null)
			count = 1;
		else
			count = count + 1;

		targetCounts.put(target, count);
	}

	public int getTotalCount()
	{
		int count = 0;
		// Sums all per-target counts. For example, targets with 2 and 1 messages give 3, which is
		// zero when the map is empty.
		for (Integer value : targetCounts.values())
		{
			count += value;
		}
		return count;
	}

	public int getTargetCount(String target)
	{
		if (targetCounts.containsKey(target))
			return targetCounts.get(target);
		return 0;
	}

	public void clearTargets()
	{
		targetCounts.clear();
	}

	private void removeTarget(String target)
	{
		targetCounts.remove(target);
	}

	public void handleMessage(CoService svc, String msg)
	{
		// Any parse error or unknown conversation type thrown by resolveTarget lands in the empty
		// catch, so the message is dropped silently.
		try
		{
			JSONObject json = new JSONObject(msg);
			int dataType = json.optInt("dataType", -1);
			JSONObject dataJson = json.optJSONObject("data");
			if (dataType == -1 || dataJson == null)
				return;

			// When message details are hidden, messages collapse into one merged alert
			// built from the per-target counts.
			boolean merge_notify = !svc.getBackgroundManager().getSettings().displayMsgDetail;
			switch (dataType)
			{
			case 0: // incoming message
				{
					String target = resolveTarget(dataJson.optInt("target"), dataJson.optInt("type"));
					String content = dataJson.optString("msg");
					String senderNickname = dataJson.optString("nickName");
					boolean vibrate = dataJson.optInt("vibrate") != 0;
					boolean sound = dataJson.optInt("voice") != 0;
					// Empty content returns before counting, so it neither bumps the counts nor
					// shows an alert.
					if (TextUtils.isEmpty(content))
						return;

					incrementTarget(target);

					// The merged alert gets the number of distinct targets and the total. For
					// example, counts {A:2, B:1} give 2 and 3.
					if (merge_notify)
						NotifyManager.showMergedMessagesAlert(svc, target, targetCounts.size(), getTotalCount(), vibrate);
					else
						NotifyManager.showIncomingMessage(svc, target, content, senderNickname, vibrate, sound);
				}
				break;
			case 1: // remove message
				{
					String target = resolveTarget(dataJson.optInt("target"), dataJson.optInt("type"));
					removeTarget(target);

					if (merge_notify)
					{
						// The merged notification is cancelled first and shown again only while
						// other targets still hold messages.
						NotifyManager.cancelNotify(svc, 10);
						if (getTotalCount() != 0)
						{
							Iterator<String> iterator = targetCounts.keySet().iterator();
							// A nonzero total implies the map is non-empty, so the target fallback
							// is not reached here. HashMap order makes the chosen top key
							// unspecified.
							String newtopID = iterator.hasNext() ? iterator.next() : target;
							NotifyManager.showMergedMessages(svc, newtopID, targetCounts.size(), getTotalCount());
						}
					}
					else
					{
						NotifyManager.cancelSingleNotify(svc, 1, target);
						AlertHelper.updateBadgeNumber(svc, 0, null, 0);
					}
				}
				break;
			// Incoming calls do not touch targetCounts.
			case 2: // incoming call
				{
					String caller = resolveTarget(dataJson.optInt("target"), dataJson.optInt("type"));
					String content = dataJson.optString("msg");
					String senderNickname = dataJson.optString("nickName");
					boolean vibrate = dataJson.optInt("vibrate") != 0;
					boolean sound = dataJson.optInt("voice") != 0;

					NotifyManager.showIncomingCall(svc, caller, content, senderNickname, vibrate, sound);
				}
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	// 把推送中的类型映射为本地会话类型，生成会话键
	private static String resolveTarget(int type, int xtype) throws Exception
	{
		// xtype values 0, 1, 2 and 3 map to local types 0, 3, 2 and 1, and any other value throws.
		// Local type 0 with type 6 becomes 4. For example, xtype 1 and type 42 give makeHashKey(3,
		// 42).
		int ttype;
		switch (xtype)
		{
		case 0:
			ttype = 0;
			break;
		case 1:
			ttype = 3;
			break;
		case 2:
			ttype = 2;
			break;
		case 3:
			ttype = 1;
			break;
		default:
			throw new RuntimeException();
		}

		if (ttype == 0 && type == 6)
			ttype = 4;
		return ChatTarget.makeHashKey(ttype, type);
	}
}
