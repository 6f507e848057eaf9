/*
 * Caches ChatTarget objects by ChatTarget.makeHashKey(type, id), so repeated lookups of the same
 * type and id get one shared instance. getOrCreate builds a missing entry through createObject,
 * which maps a numeric type to the matching subclass, and remove drops an entry by the object's
 * own hash key.
 */
package com.selnotec.main.objmgr;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objects.GroupListData;
import com.selnotec.main.objects.WebAppObject;

import java.util.Hashtable;

// cache for ChatTarget objects
class ObjectCache {

    private CoService coService = null;
    private Hashtable<String, ChatTarget> objectCache = null;

    public ObjectCache(CoService service) {
        coService = service;
        objectCache = new Hashtable<>();
    }

    @NonNull
    public ChatTarget getOrCreate(int type, int objId) {
        String key = ChatTarget.makeHashKey(type, objId);
        ChatTarget object = objectCache.get(key);
        if (object != null) {
            return object;
        }
        object = createObject(type, objId);
        objectCache.put(key, object);
        return object;
    }

    /**
     * Takes a key already built with ChatTarget.makeHashKey, not a type and id.
     */
    public boolean contains(String key) {
        return objectCache.containsKey(key);
    }

    public void remove(ChatTarget object) {
        objectCache.remove(object.getHashKey());
    }

    private ChatTarget createObject(int type, int objId) {
        ChatTarget object = null;
        switch (type) {
            case 0:
                object = new FriendEntry(coService, objId);
                break;
            case 1:
                object = new GroupInfo2(coService, objId);
                break;
            case 2:
                object = new DiscussionGroup(coService, objId);
                break;

            case 3:
                object = new DepartMember(coService, objId);
                break;
            case 100:
                object = new FriendList(coService, objId);
                break;
            case 101:
                object = new DepartTree(coService,objId);
                break;

            case 105:
                object = new GroupListData(coService, objId);
                break;
            case 99:
                object = new GroupDetail(coService, objId);
                // GroupDetail is the only type filled in at creation, from the user's stored
                // preferences.
                initDataSource((GroupDetail) object, objId);
                break;

            case 4:
                object = new WebAppObject(coService, objId);
                break;
        }
        return object;
    }

    /**
     * Reads both values from user preference keys suffixed with the group id, defaulting to 0;
     * group 12 reads "watch_flag12" and "score12".
     */
    private void initDataSource(GroupDetail groupDetail, int groupId) {
        groupDetail.setCount(coService.getUserInfoManager().getUserDataPrefs().getIntOrDefault("watch_flag" + groupId, 0));
        groupDetail.setSequence(coService.getUserInfoManager().getUserDataPrefs().getIntOrDefault("score" + groupId, 0));
    }
}
