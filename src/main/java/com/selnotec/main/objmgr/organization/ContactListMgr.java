/*
 * Keeps a cache of DayViewData entries keyed by enterprise (region) id and keeps it in step with
 * replies delivered to an activity. The cache comes from the constructor's caller. Once
 * registerMsgHandlers has run for an activity, three handlers work on it. The first removes,
 * refreshes or adds entries from enterprise replies. The second copies subtitles from object-info
 * results. The third stores per-enterprise permission values on the signed-in user's view data.
 * Each handler that changes a cached contact tells listeners with "notify_list_change".
 * getVisibleContacts builds its list from the user's setting map, not from this cache.
 */
package com.selnotec.main.objmgr.organization;

import android.os.Message;
import android.support.annotation.Nullable;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.LinkedList;

public class ContactListMgr extends ListenerHolder {
    /**
     * Only the reference is stored, so entries added or removed here are seen by whoever passed
     * the cache in, and release empties that same instance.
     */
    public ContactListMgr(HashList<Integer, DayViewData> cache){
        contactCache = cache;
    }

    private HashList<Integer, DayViewData> contactCache = null;

    public HashList<Integer, DayViewData> getContactCache() {
        return contactCache;
    }

    /**
     * Queues an object-info request with sub command 0 whose single text is the hash key of type 0
     * for the contact. This is the same key format the handler for command 2 below compares
     * against when it matches subtitles to cached contacts.
     */
    public void requestContact(final BaseActivity activity, int contactId){
        activity.addTask(ObjectInfoMessage.createWithText(0
                , ChatTarget.makeHashKey(0, contactId)));
    }

    public void registerMsgHandlers(final BaseActivity activity){
        // The enterprise handler needs the signed-in user's view data. Until it exists, every sub
        // command is dropped without touching the cache.
        activity.registerHandler(41, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess response = EnterpriseProcess.fromBundle(msg.getData());
                UserViewData userViewData = activity.getMainApp().getUserViewData();
                if(userViewData == null){
                    return;
                }
                switch (response.getSubCMD()){
                    // notifyStatus runs before the removal, so "notify_status" fires when the
                    // cache held exactly one entry, the one about to go. Example: size 1, status
                    // fires, then the removal leaves size 0.
                    case 3:{
                        notifyStatus();
                        contactCache.remove(Integer.valueOf(response.getRegion()));
                        notifyDataChanged("notify_list_change");
                        break;
                    }
                    case 7:{
                        // Only an entry already cached is refreshed. An unknown region is ignored
                        // and no listener is told.
                        DayViewData tmpView = contactCache.get(response.getRegion());
                        if(tmpView != null) {
                            // The response fields are copied crosswise rather than by matching
                            // name (description to note, note to subtitle, code to status, address
                            // to tip, name to label, phone to description). Readers of DayDetail
                            // depend on this exact mapping.
                            DayDetail detail = tmpView.getDetail();
                            detail.setNote(response.getDescription());
                            detail.setTitle(response.getTitle());
                            detail.setSubtitle(response.getNote());
                            detail.setStatus(response.getCode());
                            detail.setTip(response.getAddress());
                            detail.setLabel(response.getName());
                            detail.setDescription(response.getPhone());
                            notifyDataChanged("notify_list_change");
                        }
                        break;
                    }
                    case 5:
                    case 11:{
                        // sub command 11 adds the entry without the visibility check
                        if(response.getSubCMD() == 11 || response.isVisible()) {
                            // The region id is both the enterprise id of the new item and its
                            // cache key. The item is also tied to the signed-in user's index.
                            int enterpriseId = response.getRegion();
                            DayViewData contactItem = new DayViewData(userViewData.getIndex(), enterpriseId);
                            DayDetail detail = contactItem.getDetail();
                            detail.setTitle(response.getTitle());
                            detail.setNote(response.getDescription());
                            detail.setCount(response.getPageIndex());
                            detail.setSubtitle(response.getNote());
                            contactCache.putLast(enterpriseId, contactItem);
                            // Called after the put, so "notify_status" fires when the cache now
                            // holds exactly one entry. Example: the first contact added to an
                            // empty cache.
                            notifyStatus();
                            notifyDataChanged("notify_list_change");
                        }
                        break;
                    }
                }
            }
        });



        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Only replies with a positive level and sub command 3 are used. Only text 0 and
                // title 0 are read, so a reply is treated as describing a single object.
                ObjectInfoMessage response = ObjectInfoMessage.fromBundle(msg.getData());
                int resultCount = response.getLevel();
                boolean needNotify = false;
                if(resultCount > 0) {
                    String contactId = response.getText(0);
                    switch (response.getSubCMD()) {
                        case 3: {
                            // Every cached contact whose group id yields the same type-0 hash key
                            // gets the new subtitle. However many match, listeners are told at
                            // most once.
                            for (DayViewData contact : contactCache.values()) {
                                if (contactId.equals(ChatTarget.makeHashKey(0, contact.getGroupId()))) {
                                    contact.getDetail().setSubtitle(response.getTitle(0));
                                    needNotify = true;
                                }
                            }

                            break;
                        }
                    }
                }
                if(needNotify){
                    notifyDataChanged("notify_list_change");
                }
            }
        });

        activity.registerHandler(8, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage response = ProcessMessage.fromBundle(msg.getData());

                // Only sub command 29 is handled here. Target 0 names the enterprise, and the
                // range, status flag and limit are then read from the reply indexed by that
                // enterprise id.
                if (response.getSubCMD() == 29){
                    int enterpriseId = response.getTargetId(0);
                    UserViewData userViewData = activity.getMainApp().getUserViewData();
                    if(userViewData == null){
                        AppLogger.logFatal("debug", "EnteredEnterpriseFG(onBackGroundMsg, SUB_STAGE_PRIVILEGE) : userViewData is null");
                        return;
                    }
                    // The per-enterprise values are stored even when no contact is cached
                    // for that enterprise. Listeners are notified only when one is cached.
                    userViewData.setModifyRange(enterpriseId, response.getRange(enterpriseId));
                    userViewData.setPermissionFlag(enterpriseId, response.getStatusFlag(enterpriseId));
                    // the invite right comes with it: contacts management (back-stage privilege 1) or the admin
                    userViewData.setVisibleFlag(enterpriseId, response.getStatusFlag(enterpriseId));
                    // The contact lookup happens only after every value is stored, so listeners
                    // that react see the updated permissions.
                    userViewData.setCoGroupLimit(enterpriseId, response.getLimitValue(enterpriseId));

                    // notify
                    DayViewData contact = contactCache.get(enterpriseId);
                    if(contact != null){
                        notifyDataChanged("notify_list_change");
                    }
                }
            }
        });
    }

    @Nullable
    public LinkedList<DayViewData> getVisibleContacts(){
        // Returns null, not an empty list, when no user is loaded, so callers must check for null.
        // It reads the app singleton rather than an activity, so it needs no activity argument.
        UserViewData userViewData = MainApp.getInstance().getUserViewData();
        if(userViewData == null){
            AppLogger.logError("dev_tag", "EnteredEnterpriseFG:isNeedVerifyEnterprise:183:userViewData == null!");
            return null;
        }

        LinkedList<DayViewData> showList = new LinkedList<>();
        for(DayViewData contact: userViewData.getSettingMap().values()){
            // The double negation equals flag == 0 || flag == 1. Example: flag 2 makes isValid
            // false, and the entry is left out even when it belongs to the user.
            boolean isValid = !((contact.getDetail().getFlag() != 0) && (contact.getDetail().getFlag() != 1));
            // An entry counts as the user's own when its group id equals the signed-in user's
            // index.
            boolean isOwn = (contact.getGroupId() == userViewData.getIndex());
            if(isValid && isOwn){
                showList.add(contact);
            }
        }
        return showList;
    }

    /**
     * Fires "notify_status" only when the cache holds exactly one entry at the moment of the call.
     * Callers place it before a removal or after an add to catch the empty/non-empty boundary.
     */
    private void notifyStatus(){
        if(contactCache.size() == 1){
            notifyDataChanged("notify_status");
        }
    }

    @Override
    public void release() {
        // Listeners are released first, then the shared cache is emptied and dropped. Handlers
        // that still run after this would find a null cache, so release must be the last call.
        super.release();
        contactCache.clear();
        contactCache = null;
    }
}
