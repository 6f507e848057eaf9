/*
 * Caches propaganda box items by id in insertion order and passes read state between the UI and
 * the server. getPropaganda creates an empty ItemInfo on first lookup, so any id asked for becomes
 * an entry. sendPropagandaList packs items into one sub-command 0 PM, and setPropagandaRead moves
 * a known entry to the end. The channel 33 listener forwards sub-command 1 read flags to
 * PropagandaBoxProtocol.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ItemInfo;
import com.selnotec.main.processPM.PropagandaBoxMessage;
import com.selnotec.main.protocol.PropagandaBoxProtocol;

import java.util.ArrayList;
import java.util.List;

public class PropagandaBoxBackground extends BackgroundBase {

    private HashList<Integer, ItemInfo> propagandaBoxes = null;

    public PropagandaBoxBackground(CoService service) {
        super(service);
        propagandaBoxes = new HashList<Integer, ItemInfo>();
    }

    public ItemInfo getPropaganda(int propagandaId) {
        ItemInfo propagandaBox = propagandaBoxes.get(propagandaId);
        if (propagandaBox == null) {
            propagandaBox = new ItemInfo();
            propagandaBoxes.putLast(propagandaId, propagandaBox);
        }
        return propagandaBox;
    }

    public void sendPropagandaList(List<ItemInfo> boxList) {
        // A null or empty list sends no PM at all.
        if (boxList != null && boxList.size() != 0) {
            PropagandaBoxMessage pm = PropagandaBoxMessage
                    .create(0);

            // Slot i carries item i's index as box id, tags as urls, title, label as description,
            // priority as button count and selected as read flag.
            for (int i = 0; i < boxList.size(); i++) {
                pm.setBoxId(i, boxList.get(i).getIndex());
                pm.setBoxUrls(i, boxList.get(i).getTags());
                pm.setBoxTitle(i, boxList.get(i).getTitle());
                pm.setBoxDescribe(i, boxList.get(i).getLabel());
                pm.setBoxBtnNum(i, boxList.get(i).getPriority());
                pm.setAlreadyRead(i, boxList.get(i).getSelected());
            }
            m_service.sendPm(pm);
        }
    }

    /**
     * Unknown ids send nothing. A known entry is moved to the end of the list, has its selected
     * flag set to alreadyRead, and is followed by a sub-command 1 PM with no fields.
     */
    public void setPropagandaRead(int propagandaId, boolean alreadyRead) {
        if (propagandaBoxes == null)
            return;
        ItemInfo propagandaBox = propagandaBoxes.get(propagandaId);
        if (propagandaBox != null) {
            // Removing before putLast is what moves the entry to the end instead of keeping its
            // old position.
            propagandaBoxes.remove(propagandaId);
            propagandaBox.setSelected(alreadyRead);
            propagandaBoxes.putLast(propagandaId, propagandaBox);
            PropagandaBoxMessage pm = PropagandaBoxMessage
                    .create(1);
            m_service.sendPm(pm);
        }
    }

    public void collectPropagandaIds(List<ItemInfo> boxList) {
        List<Integer> idList = new ArrayList<Integer>();
        for (int pos = 0; pos < boxList.size(); pos++) {
            ItemInfo propagandaBox = boxList.get(pos);
            for (int i = 0; i < propagandaBox.getTags().length; i++)
                idList.add(Integer.valueOf(propagandaBox.getTags()[i]));
        }
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(33, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                PropagandaBoxMessage pmp = PropagandaBoxMessage.fromBundle(msg.getData());
                // Other sub-commands on channel 33 are ignored, and only slot 0 is read.
                if (pmp.getSubCMD() == 1)
                {
                    int propagandaId = pmp.getBoxId(0);
                    boolean alreadyRead = pmp.isAlreadyRead(0);
                    AppLogger.logInfo("propagandaBox", "PropagandaBoxBG, " +
                            "通知服务器某个宣传弹框已读, propagandaId= " + propagandaId + ", alreadyRead= " + alreadyRead);
                    PropagandaBoxProtocol.sendReadState(m_service, propagandaId, alreadyRead);
                }
            }
        });

    }

    @Override
    public void clean() {
        // Clears the entries but keeps the map, so getPropaganda can fill it again.
        if (propagandaBoxes != null)
            propagandaBoxes.clear();
    }

}
