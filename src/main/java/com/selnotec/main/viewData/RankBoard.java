/*
 * Keeps ChatMsgViewData items in a HashList keyed by message id and ordered by ascending
 * getMsgTime, so the first item holds the lowest time, which getBestScore reports. insertItem
 * finds each new item's slot by checking the first and last items and then binary searching. It
 * breaks ties on equal time with isBetterRank on getMsgSeq. Items can be found by key or position,
 * removed by key or forward state, and have their span views reset all at once.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.misc.HashList;

public class RankBoard {
    private int typeId = -1;
    private String typeName = "";
    private HashList<String, ChatMsgViewData> items = null;

    public RankBoard(int typeId) {
        this.typeId = typeId;
        // The display name is whatever MessageQueue.formatVersion returns for the type id.
        this.typeName = MessageQueue.formatVersion(typeId);
        this.items = new HashList<String, ChatMsgViewData>();
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getBestScore() {
        if (items.size() == 0) {
            // An empty board reports Integer.MAX_VALUE, so any real time compares as lower.
            return Integer.MAX_VALUE;
        }
        return items.getFirstValue().getMsgTime();
    }

    public int indexOfKey(String key) {
        return items.valueIndex(key);
    }

    public ChatMsgViewData getItemByKey(String key) {
        return items.get(key);
    }

    public ChatMsgViewData getItemAt(int index) {
        return items.getAt(index);
    }

    public int insertItem(ChatMsgViewData item) {
        String key = item.getMsgId();
        // A key that is already present is not replaced; the caller gets its current position.
        if (items.containsKey(key)) {
            return items.valueIndex(key);
        }

        int indexUsed = 0;
        int score = item.getMsgTime();
        int size = items.size();
        if (size == 0) {
            items.putLast(key, item);
            return 0;
        }

        ChatMsgViewData firstValue = items.getFirstValue();
        int firstScore = firstValue.getMsgTime();
        // A lower time than the first item goes to the front.
        if (score < firstScore) { //new one is better
            items.insert(key, 0, item);
            return 0;
        } else { //old one is better
            if (score == firstScore) {
                // A tie with the first item is compared only against that item: the new one goes
                // after it, at 1, when its seq is 0 or larger, and otherwise goes at 0.
                if (isBetterRank(firstValue.getMsgSeq(), item.getMsgSeq())) {
                    indexUsed = 1;
                } else {
                    indexUsed = 0;
                }
                items.insert(key, indexUsed, item);
                return indexUsed;
            }
        }

        ChatMsgViewData lastValue = items.getLastValue();
        int lastScore = lastValue.getMsgTime();
        if (score > lastScore) { //new one is better
            items.putLast(key, item);
            return items.size() - 1;
        } else { //old one is better
            if (score == lastScore) {
                indexUsed = items.size();
                // A tie with the last item goes at the end when isBetterRank holds, and otherwise
                // just before the last item.
                if (!isBetterRank(lastValue.getMsgSeq(), item.getMsgSeq())) {
                    indexUsed -= 1;
                }
                items.insert(key, indexUsed, item);
                return indexUsed;
            }
        }

        // Here the new time lies strictly between the first and last times. Example: times 10, 20,
        // 30, 40 and new time 25: mid 2 (30) sets last to 2, mid 1 (20) sets first to 1, then
        // first+1 == last gives index 2.
        int firstIndex = 0;
        int lastIndex = items.size();
        int midIndex = 0;

        while (firstIndex < lastIndex) {

            if (firstIndex + 1 == lastIndex) {
                indexUsed = lastIndex;
                break;
            }

            midIndex = (firstIndex + lastIndex) / 2;
            ChatMsgViewData midValue = items.getAt(midIndex);
            int midScore = midValue.getMsgTime();
            if (midScore == score) {
                if (isBetterRank(midValue.getMsgSeq(), item.getMsgSeq())) {
                    indexUsed = midIndex + 1;
                } else {
                    indexUsed = midIndex;
                }
                break;
            } else if (midScore < score) { //new one is better
                firstIndex = midIndex;
                indexUsed = firstIndex;
            } else { //old one is better
                lastIndex = midIndex;
                indexUsed = lastIndex;
            }
        }

        items.insert(key, indexUsed, item);
        return indexUsed;
    }

    public int indexOfItem(ChatMsgViewData item) {
        return items.indexOfValue(item);
    }

    public void removeByType(int type) {
        // Walks backwards so that each removeAt shifts only indices that have already been
        // checked.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (items.getAt(i).getForwardState() == type) {
                items.removeAt(i);
            }
        }
    }

    public ChatMsgViewData removeItemByKey(String key) {
        return items.remove(key);
    }

    public int getItemCount() {
        return items.size();
    }

    public void refreshAll() {
        for (int i = 0; i < items.size(); ++i) {
            items.getAt(i).resetSpanViews();
        }
    }

    /**
     * True when right is 0 or greater than left; a true result places the new item after the one
     * it is compared with.
     */
    private boolean isBetterRank(int leftBestCount, int right) {
        if (right == 0) {
            return true;
        }
        if (right > leftBestCount) {
            return true;
        }
        return false;
    }


}
