/*
 * Holds one conversation's chat messages in two structures kept in step. One is a map from
 * fingerprint to message, used for lookup and duplicate checks. The other is a list of day buckets
 * ordered by day key, where each bucket lists its messages by timestamp and then by quote index.
 * add and insertSorted write to both; the remove and move methods take from both and drop buckets
 * that become empty. toPacket and sendPacket walk the buckets in order to fill a ChatRequest group
 * by group. Most mutators lock on the instance, while single-id lookups read the concurrent map
 * without locking.
 */
package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.KeyComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ChatRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageQueue
{
	/**
	 * Set to the current elapsed seconds at construction. After that it holds the timestamp of the
	 * most recently added new message, which need not be the latest one, and it is 0 after clear.
	 */
	private int lastTime = 0;
	/**
	 * Keyed by fingerprint; add uses it to ignore duplicates, and it should hold the same messages
	 * as the buckets.
	 */
	private ConcurrentHashMap<String, ChatMessage> messages = null;
	/**
	 * Maps a message's day key to that day's ordered message list; sortBuckets keeps the keys
	 * ascending.
	 */
	private final HashList<Integer, HashList<String, ChatMessage>> buckets;

    public MessageQueue()
    {
	    super();
	    lastTime = TimeUtil.getElapsedSeconds();
	    messages = new ConcurrentHashMap<>();
	    buckets = new HashList<>();
    }

	public int getLastTime()
	{
		return lastTime;
	}

	public int getBucketCount()
	{
		return buckets.size();
	}

	public int getSize()
	{
		return messages.size();
	}

	public boolean containsId(String msgId)
	{
		return messages.containsKey(msgId);
	}

	public ChatMessage getById(String msgId)
	{
		return messages.get(msgId);
	}

	public ConcurrentHashMap<String, ChatMessage> getMessages()
	{
		return messages;
	}

	/**
	 * This is the earliest message of the earliest day, since both the buckets and their lists are
	 * kept sorted; it is null when there are no buckets.
	 */
	public ChatMessage getFirst()
	{
		if(buckets.size() > 0)
		{
			HashList<String, ChatMessage> list = buckets.getFirstValue();
			return list.getFirstValue();
		}

		return null;
	}

	/**
	 * Scans days and messages in time order and returns the first one whose quote index is
	 * non-zero, or null.
	 */
	public ChatMessage findFirstActive()
	{
		int bucketSize = buckets.size();
		for(int i = 0; i < bucketSize; i++)
		{
			HashList<String, ChatMessage> list = buckets.getAt(i);
			int listSize = list.size();
			for(int j = 0; j < listSize; j++)
			{
				ChatMessage msg = list.getAt(j);
				if(msg.getQuoteIndex() != 0)
				{
					return msg;
				}
			}
		}

		return null;
	}

	public ChatMessage getLast()
	{
		if(buckets.size() > 0)
		{
			HashList<String, ChatMessage> list = buckets.getLastValue();
			return list.getLastValue();
		}

		return null;
	}

	public int getMaxStatus()
	{
		// Stays -1 when the queue is empty.
		int result = -1;
		int temp;

		for(ChatMessage msg : messages.values())
		{
			temp = msg.getQuoteIndex();
			if(result < temp)
			{
				result = temp;
			}
		}

		return result;
	}

	/**
	 * Only the newest day bucket is scanned, from its end backwards, and the first message that is
	 * not media-special is returned. It gives null if every message in that bucket is
	 * media-special.
	 */
	public ChatMessage findLastUnread()
	{
		if(buckets.size() > 0)
		{
			HashList<String, ChatMessage> list = buckets.getLastValue();
			int i = list.size();
			ChatMessage msg;

			while(--i >= 0)
			{
				msg = list.getAt(i);
				if(! msg.isMediaSpecial())
				{
					return msg;
				}
			}
		}

		return null;
	}

	public synchronized void clear()
	{
		lastTime = 0;
		messages.clear();
		buckets.clear();
	}

	/**
	 * Only this queue is locked, and the other queue's map is read directly. Because add dedups
	 * and sorts, the map's iteration order does not decide where messages end up.
	 */
	public void addAll(MessageQueue msgQueue)
	{
		synchronized(this)
		{
			if(msgQueue.getSize() == 0)
			{
				return;
			}

			for(Map.Entry<String, ChatMessage> entry : msgQueue.messages.entrySet())
			{
				add(entry.getValue());
			}
		}
	}

	// Merges another queue into this one, then drops the oldest messages until at most limit remain.
	public void addAllLimited(MessageQueue msgQueue, int limit)
	{
		synchronized(this)
		{
			// An empty source returns before any trimming, so the limit is applied only when
			// something was merged.
			if(msgQueue.getSize() == 0)
			{
				return;
			}

			addAll(msgQueue);

			// Trims from the front of the first bucket, which holds the oldest messages. For
			// example, 5 messages with a limit of 3 lose their two earliest.
			while(getSize() > limit)
			{
				HashList<String, ChatMessage> list = buckets.getFirstValue();

				// An empty first bucket is dropped and the loop goes on to the next bucket.
				if(list == null || list.size() <= 0)
				{
					buckets.removeFirst();
				}
				else
				{
					ChatMessage msg = list.removeFirst();
					String msgId = msg.getFingerprint();
					messages.remove(msgId);
				}
			}

			if(buckets.getFirstValue().size() == 0)
			{
				buckets.removeFirst();
			}
        }
	}

	// Method below is used for adding new message to current message queue.
	public synchronized void add(ChatMessage msg)
	{
        // A message whose fingerprint is already present is ignored, and lastTime is left
        // unchanged.
        String msgId = msg.getFingerprint();
        if(containsId(msgId))
        {
            return;
        }

        lastTime = msg.getTimestamp();
        int dayKey = msg.getDayKey();
        boolean isNew = false;

        synchronized(this)
        {
            HashList<String, ChatMessage> list = buckets.get(dayKey);
            if(list == null)
            {
                list = new HashList<>();
                // A new day is appended at the end first; sortBuckets then moves it into day-key
                // order. The inner lock re-enters the method's own monitor.
                buckets.putLast(dayKey, list);
                isNew = true;
            }

            insertSorted(list, msg);

            if(isNew)
            {
                sortBuckets();
            }
        }
	}

	// Method below is used to put the new message at the proper index in message bucket according to the timestamp property.
	private void insertSorted(HashList<String, ChatMessage> list, ChatMessage msg)
	{
		// Walks back from the tail to the last message the new one should follow: an earlier
		// timestamp, or the same timestamp with the new quote index 0 or greater. With timestamps
		// [10,20,30] and a new 25, the scan stops at 20, so the new message is inserted at index
		// 2. If nothing matches, the index ends at -1 and becomes 0, the front.
		int index;
		int listSize = list.size();
		if(listSize > 0)
		{
			index = listSize - 1;
			while(index >= 0)
			{
				ChatMessage tempMsg = list.getAt(index);
				if(msg.getTimestamp() > tempMsg.getTimestamp() || (msg.getTimestamp() == tempMsg.getTimestamp() && (msg.getQuoteIndex() == 0 || msg.getQuoteIndex() > tempMsg.getQuoteIndex())))
				{
					break;
				}

				index--;
			}

			index = index + 1;
		}
		else
		{
			index = 0;            // list is empty.
		}

		messages.put(msg.getFingerprint(), msg);
		list.insert(msg.getFingerprint(), index, msg);
	}

	// Method below is used remove a message from current message queue.
	public synchronized ChatMessage removeMessage(int dayKey, String msgId)
	{
		// The map entry is removed first. If no bucket exists for dayKey, the method returns null
		// even though the map entry was removed.
		ChatMessage result = messages.remove(msgId);
		HashList<String, ChatMessage> list = buckets.get(dayKey);
		if(list == null)
		{
			return null;
		}

		list.remove(msgId);
		if(list.size() == 0)
		{
			buckets.remove(dayKey);
		}

		return result;
	}

	// Removes a message from the id map and from the bucket that holds it.
	public ChatMessage removeById(String msgId)
	{
		// Used when the day key is unknown: the buckets are searched in order until one holds the
		// id. If the map had no entry, the message found in a bucket is returned instead.
		synchronized(this)
		{
			if(TextUtils.isEmpty(msgId))
			{
				return null;
			}

			ChatMessage result = messages.remove(msgId);
			HashList<String, ChatMessage> list;
			int i;
			int bucketCount = buckets.size();

			i = 0;
			while(i < bucketCount)
			{
				list = buckets.getAt(i);
				ChatMessage msg = list.remove(msgId);
				if(msg == null)
				{
					i++;
					continue;
				}

				if(list.size() == 0)
				{
					buckets.removeAt(i);
				}

				if(result == null)
				{
					result = msg;
				}

				break;
			}

			return result;
        }
	}

	// Method below is used to move some messages in current queue to another.
	public void moveBelow(HashList<String, ChatMessage> queue, int timestamp)
	{
		// Goes through buckets newest first and each list from its tail. At the first message
		// older than timestamp, that message and every earlier one are moved, including all of the
		// older buckets. With [5,8,12] and timestamp 10, 12 stays and 8 then 5 are appended to
		// queue, so moved messages arrive newest first.
		synchronized(this)
		{
			int i = buckets.size();
			boolean found = false;
			HashList<String, ChatMessage> list;

			while(--i >= 0)
			{
				list = buckets.getAt(i);
				if(list == null || list.size() == 0)
				{
					buckets.removeAt(i);
				}
				else
				{
					if(found)
					{
						for(ChatMessage msg : list.values())
						{
							messages.remove(msg.getFingerprint());
							queue.putLast(msg.getFingerprint(), msg);
						}

						buckets.removeAt(i);
					}
					else
					{
						int j = list.size() - 1;
						boolean stop = false;

						while(j >= 0)
						{
							ChatMessage msg = list.getAt(j);
							if(stop)
							{
								list.removeAt(j);
								messages.remove(msg.getFingerprint());
								queue.putLast(msg.getFingerprint(), msg);
							}
							else
							{
								int tempTimestamp = msg.getTimestamp();
								if(tempTimestamp < timestamp)
								{
									list.removeAt(j);
									messages.remove(msg.getFingerprint());
									queue.putLast(msg.getFingerprint(), msg);
									stop = true;
									found = true;
								}
							}

							j--;
						}
					}

					if(list.size() == 0)
					{
						buckets.removeAt(i);
					}
				}
			}
		}
	}

	/**
	 * Every message whose quote index equals any value in statuses is moved to queue. Both loops
	 * go backwards, so removeAt does not shift entries that have not been visited yet.
	 */
	public void moveByStatus(HashList<String, ChatMessage> queue, int[] statuses)
	{
		synchronized(this)
		{
			int i = buckets.size();

			while(--i >= 0)
			{
				HashList<String, ChatMessage> list = buckets.getAt(i);
				if(list == null || list.size() == 0)
				{
					buckets.removeAt(i);
				}
				else
				{
					int j = list.size() - 1;
					while(j >= 0)
					{
						ChatMessage msg = list.getAt(j);
						int status = msg.getQuoteIndex();

						for(int s : statuses)
						{
							if(status == s)
							{
								list.removeAt(j);
								messages.remove(msg.getFingerprint());
								queue.putLast(msg.getFingerprint(), msg);
							}
						}

						j--;
					}

					if(list.size() == 0)
					{
						buckets.removeAt(i);
					}
				}
			}
		}
	}

	// Drops empty buckets and keeps the remaining ones ordered by their day key.
	private void sortBuckets()
	{
		int sizeBuckets = buckets.size();

		// Remove empty buckets.
		LinkedList<Integer> dropKeys = null;
		// The keys to drop are collected first, so removing buckets does not shift the indexes
		// still being scanned.
		for(int k = 0; k < sizeBuckets; k++)
		{
			HashList<String, ChatMessage> list = buckets.getAt(k);

			if(list != null && list.size() == 0)
			{
				if(dropKeys == null)
				{
					dropKeys = new LinkedList<>();
				}

				dropKeys.add(buckets.keyAt(k));
			}
		}

		if(dropKeys != null)
		{
			for(Integer key : dropKeys)
			{
				buckets.remove(key);
			}
		}
		// Remove empty buckets end.

		if(buckets.size() < 2)
		{
			return;
		}

		// Sorts by day key in ascending order; with fewer than two buckets there is nothing to
		// sort.
		buckets.sortByKey(
				new KeyComparator<Integer>()
				{
					@Override
					public int compareKeys(Integer key1, Integer key2)
					{
						if(key1 > key2)
						{
							return 1;
						}

						if(key1 < key2)
						{
							return -1;
						}

						return 0;
					}
				});
	}

	/**
	 * Uses sub-command 41 with the user as plain text. For each bucket it writes the day key at
	 * the bucket's index, then the message count, then each message at its position, and it resets
	 * the index before the next bucket. It takes no lock; toPacketSynchronized builds the same
	 * request under the lock.
	 */
	public ChatRequest toPacket(String user)
	{
		int size = buckets.size();
		if(size == 0)
		{
			return null;
		}

		ChatRequest req = ChatRequest.newBySubCmd(41);
		req.setPlainText(user);

		for(int i = 0; i < size; i++)
		{
			req.addIndexedInt(i, buckets.keyAt(i));

			HashList<String, ChatMessage> list = buckets.getAt(i);
			int listSize = list.size();
			req.setGroupMsgNum(listSize);

			for(int j = 0; j < listSize; j++)
			{
				req.fillFromChatMessage(j, list.getAt(j));
			}

			req.resetIndex();
		}

		return req;
	}

	public boolean send(String user, boolean clear, boolean plain)
    {
	    return sendPacket(4, user, clear, plain);
    }

	/**
	 * Returns false when there are no buckets. The request is built under the lock, but the flags
	 * are set and the request is sent after the lock is released.
	 */
	public boolean sendPacket(int fscCommand, String user, boolean clear, boolean plain)
	{
		ChatRequest req;

		synchronized(this)
		{
			int size = buckets.size();
			if(size == 0)
			{
				return false;
			}

			req = ChatRequest.newBySubCmd(fscCommand);
			req.setPlainText(user);

			for(int i = 0; i < size; i++)
			{
				req.addIndexedInt(i, buckets.keyAt(i));

				HashList<String, ChatMessage> list = buckets.getAt(i);

				if(list != null)
				{
					int listSize = list.size();
					req.setGroupMsgNum(listSize);

					for(int j = 0; j < listSize; j++)
					{
						req.fillFromChatMessage(j, list.getAt(j));
					}

					req.resetIndex();
				}
			}
		}

		req.setRawFlag(plain);
		req.setNeedClear(clear);
		CoService.getInstance().sendPm(req);

		return true;
	}

	/**
	 * Lists quote indexes in map order rather than time order, and duplicates are kept.
	 */
	public List<Integer> getStatusList()
	{
		int value;
		List<Integer> result = new ArrayList<>();

		for(ChatMessage msg : messages.values())
		{
			value = msg.getQuoteIndex();
			result.add(value);
		}

		return result;
	}

	public String dump()
	{
		StringBuilder result = new StringBuilder();

		for(int i = 0; i < buckets.size(); i++)
		{
			HashList<String, ChatMessage> list = buckets.getAt(i);

			for(int j = 0; j < list.size(); j++)
			{
				ChatMessage msg = list.getAt(j);

				// Each entry is ", [id, quote:seconds:formatted]", so the output starts "{, [".
				result.append(", [").append(msg.getFingerprint());
				result.append(", ").append(msg.getQuoteIndex());
				result.append(":").append(msg.getTimestamp());
				result.append(":").append(TimeUtil.formatSeconds(msg.getTimestamp(), "yyyy-MM-dd HH:mm:ss"));
				result.append("]");
			}
		}

		return ("{" + result + "}");
	}

	public ChatMessage getByStatus(int status)
	{
		// Returns the first match in map order, which is not necessarily the earliest message.
		for(ChatMessage msg : messages.values())
		{
			if(msg.getQuoteIndex() == status)
			{
				return msg;
			}
		}

		return null;
	}

	/**
	 * Non-digit characters are skipped and the remaining digits are read as one number, so
	 * "1.02.03" gives 10203.
	 */
	public static int parseDigits(String s)
	{
		int result = 0;
		int size = s.length();
		char[] chars = s.toCharArray();
		int pick;
		char c;
		int weight = 1;             // The number at the right most of a number string has the unit digit, weight 1.


		for(int i = size - 1; i >= 0; i--)
		{
			c = chars[i];

			if(Character.isDigit(c))
			{
				String chunk = String.valueOf(c);
				pick = Integer.valueOf(chunk);

				result = result + pick * weight;
				weight = weight * 10;
			}
		}

		return result;
	}

	public static String formatVersion(int v)
	{
		int temp;
		int rest;
		StringBuilder str = new StringBuilder();

		int count = 0;              // Every two digit, we will append a ".".
		int dotCount = 0;           // At most append two "." for a common version.

		rest = v;
		// A dot is added only while more digits remain. For example, 10203 becomes "1.02.03", and
		// 0 gives an empty string because the loop never runs.
		while(rest != 0)
		{
			temp = rest / 10;

			str.insert(0, String.valueOf(rest - temp * 10));
			count++;

			if(count == 2)
			{
				if(dotCount < 2 && temp != 0)
				{
					str.insert(0, ".");
					dotCount++;
					count = 0;
				}
				else
				{
					count = 0;
				}
			}

			rest = temp;
		}

		return str.toString();
	}

	public ChatRequest toPacketSynchronized(String user)
	{
		synchronized(this)
		{
			int size = buckets.size();
			if(size == 0)
			{
				return null;
			}

			ChatRequest req = ChatRequest.newBySubCmd(41);
			req.setPlainText(user);

			for(int i = 0; i < size; i++)
			{
				req.addIndexedInt(i, buckets.keyAt(i));

				HashList<String, ChatMessage> list = buckets.getAt(i);
				int listSize = list.size();
				req.setGroupMsgNum(listSize);

				for(int j = 0; j < listSize; j++)
				{
					req.fillFromChatMessage(j, list.getAt(j));
				}

				req.resetIndex();
			}

			return req;
		}
	}
}
