/*
 * Requests the conference list and keeps one reusable state object per conference, plus info items
 * for conferences whose details were asked for. requestConferenceList sends a sequence value held
 * in currentConferenceId; the command 14 handler updates the states, re-sorts the list and stores
 * the sequence for the next request. The command 2 handler fills in details only for info items
 * already created through obtainConferenceInfo, so callers must obtain an item before its info can
 * arrive. release clears every collection but keeps them, so the manager stays usable.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.viewData.ConfStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches conference state and info objects by id and reuses them across replies. Listeners are
 * keyed "notify_conf_list", "notify_conf_detail" and "notify_conf_member" (the member picker).
 */
public class ConferenceListManager extends ListenerHolder {
    /**
     * Sequence value for the list request. It is 0 until the first request, which takes
     * TimeUtil.getElapsedSeconds(); after each non-empty reply it becomes the smallest sort value
     * in the list.
     */
    private int currentConferenceId = 0;
    /**
     * Created and cleared here but filled only by callers through getPendingKeys.
     */
    private ArrayList<String> pendingKeys = null;
    private HashList<Integer, ConfStateInfo> conferenceMap = null;
    private HashList<Integer, RankedItem> infoMap = null;
    /**
     * Created lazily by its getter. Each reply appends the states it carries, and the list is then
     * sorted.
     */
    private HashList<Integer, ConfStateInfo> sortedConferences;
    /**
     * Created lazily and cleared on release; this class never fills it.
     */
    private HashList<Integer, RankedItem> conferenceInfos;

    public ConferenceListManager() {
        pendingKeys = new ArrayList<>();
        conferenceMap = new HashList<>();
        infoMap = new HashList<>();
    }

    /**
     * Sub command 17 with type byte 0 and sub-type 20. The reply arrives on command 14.
     */
    public void requestConferenceList(BaseActivity parentActivity) {
        RealTimeVoicePM request = RealTimeVoicePM.forSubCmd(17);
        if (currentConferenceId == 0)
            currentConferenceId = TimeUtil.getElapsedSeconds();
        request.setSeq(currentConferenceId);
        request.setTypeByte((byte) 0);
        request.setSubType((byte) 20);
        parentActivity.addTask(request);
    }

    public HashList<Integer, ConfStateInfo> getSortedConferences() {
        if (sortedConferences == null)
            sortedConferences = new HashList<>();

        return sortedConferences;
    }

    public HashList<Integer, RankedItem> getConferenceInfos() {
        if (conferenceInfos == null)
            conferenceInfos = new HashList<>();

        return conferenceInfos;
    }

    /**
     * Reuses the state object for an id, so repeated replies update the same instance that lists
     * already hold.
     */
    private ConfStateInfo obtainConference(int id) {
        ConfStateInfo confStateInfo;
        if (conferenceMap.containsKey(id)) {
            confStateInfo = conferenceMap.get(id);
        } else {
            confStateInfo = new ConfStateInfo(id);
            conferenceMap.putLast(id, confStateInfo);
        }
        return confStateInfo;
    }

    /**
     * Registers an info item for the id. Only registered ids accept details from object-info
     * replies.
     */
    public RankedItem obtainConferenceInfo(int id) {
        RankedItem confInfo;
        if (infoMap.containsKey(id)) {
            confInfo = infoMap.get(id);
        } else {
            confInfo = new RankedItem(id);
            infoMap.putLast(id, confInfo);
        }
        return confInfo;
    }

    public void registerHandlers(BaseActivity parentActivity) {
        parentActivity.registerHandler(14, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM request = RealTimeVoicePM.fromBundle(msg.getData());
                if (request.getSubCMD() != 17)
                    return;

                // getLevel gives the number of conference slots in the reply.
                int count = request.getLevel();
                for (int i=0; i<count; ++i) {
                    int id = request.getSlotValue(i);
                    ConfStateInfo confStateInfo = obtainConference(id);
                    confStateInfo.setColorRes(request.getSlotAlt(i));
                    confStateInfo.setFlags(request.getSlotThird(i));
                    confStateInfo.setIconRes(request.getSlotFour(i));
                    confStateInfo.setTextRes(request.getSlotFive(i));
                    confStateInfo.setSort(request.getSlotSeven(i));
                    confStateInfo.setCount(request.getSlotTen(i));
                    confStateInfo.setExtra(request.getSlotNine(i));
                    confStateInfo.setState(request.getSlotSix(i));

                    getSortedConferences().putLast(id, confStateInfo);
                }

                // sortedConferences is non-null here, because the loop called its getter at least
                // once.
                if (count > 0) {
                    sortByIdDesc(sortedConferences);
                    // After the descending sort the last entry has the smallest sort value. For
                    // example, values 30, 25 and 12 make 12 the next request's sequence.
                    currentConferenceId = sortedConferences.getLastValue().getIconRes();
                    notifyDataChanged("notify_conf_list");
                }
            }
        });

        parentActivity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage messageWrapper = ObjectInfoMessage.fromBundle(msg.getData());
                if (messageWrapper.getSubCMD() != 3)
                    return;

                int size = messageWrapper.getLevel();
                boolean updated = false;
                for (int i=0; i<size; ++i) {
                    // Only entries of item width 0 are conference info; their id comes from
                    // getHeight.
                    if (messageWrapper.getItemWidth(i) != 0)
                        continue;

                    int id = messageWrapper.getHeight(i);
                    if (!infoMap.containsKey(id))
                        continue;

                    RankedItem item = obtainConferenceInfo(id);
                    item.setTitle(messageWrapper.getTitle(i));
                    item.setLabel(messageWrapper.getRemark(i));
                    item.setSubtitle(messageWrapper.getUrl(i));
                    item.setHeadUrl(messageWrapper.getImageUrl(i));
                    item.setMemo(messageWrapper.getIconUrl(i));
                    item.setLoaded(true);

                    updated = true;
                }

                // All three views are told once per batch, and only when at least one registered
                // item changed.
                if (size > 0 && updated) {
                    notifyDataChanged("notify_conf_list");
                    notifyDataChanged("notify_conf_detail");
                    notifyDataChanged("notify_conf_member");
                }
            }
        });
    }

    /**
     * Sorts by the value stored through setIconRes (slot four of the reply), largest first; equal
     * values compare as 0.
     */
    private void sortByIdDesc(HashList<Integer, ConfStateInfo> hashList) {
        hashList.sortByValue(new ObjectComparator<ConfStateInfo>() {
            @Override
            public int compare(ConfStateInfo lhs, ConfStateInfo rhs) {
                int leftId = lhs.getIconRes();
                int rightId = rhs.getIconRes();
                if (leftId == rightId)
                    return 0;

                return leftId > rightId ? -1 : 1;
            }
        });
    }

    /**
     * Recreates the list if it is null, so callers always get a list they can add to.
     */
    public List<String> getPendingKeys() {
        if (pendingKeys == null)
            pendingKeys = new ArrayList<>();

        return pendingKeys;
    }

    /**
     * The next list request then starts again from the elapsed-seconds value.
     */
    public void resetCurrentId() {
        currentConferenceId = 0;
    }

    /**
     * Clears the collections instead of dropping them, so handlers and getters keep working after
     * release.
     */
    @Override
    public void release() {
        super.release();
        resetCurrentId();
        pendingKeys.clear();
        conferenceMap.clear();
        infoMap.clear();

        if (sortedConferences != null)
            sortedConferences.clear();

        if (conferenceInfos != null)
            conferenceInfos.clear();
    }
}
