package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.database.WebAppDao;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ItemEntry;
import com.selnotec.main.objects.ItemGroup;
import com.selnotec.main.objects.other.OADefineStyle;
import com.selnotec.main.processPM.AppBoardMessage;

import java.io.File;
import java.util.List;

/**
 * The web apps of each enterprise (an ItemGroup of ItemEntry per enterprise id, the user's own apps
 * under 0) and the office-assistant message styles. The app board screen asks for them with
 * process message 32 and gets each group's apps back as sub-command 0.
 */
public class ObjectBackgroundMgr extends BackgroundBase {

    private final HashList<Integer, ItemGroup> groups = new HashList<>();
    private HashList<Integer, OADefineStyle> defineStyles = new HashList<>();

    public ObjectBackgroundMgr(CoService service) {
        super(service);
    }

    public ItemGroup getOrCreateObject(int groupId) {
        ItemGroup group = groups.get(groupId);
        if (group == null) {
            group = new ItemGroup(groupId);
            groups.putLast(groupId, group);
        }
        return group;
    }

    public ItemEntry getObjectItem(int groupId, int itemId) {
        return getOrCreateObject(groupId).getOrCreateItem(itemId);
    }

    public List<ItemGroup> getObjects() {
        return groups.values();
    }

    /** Drops the apps of a group before a new list of them is read. */
    public void resetObject(int groupId) {
        getOrCreateObject(groupId).clearItems();
    }

    /** The enterprise was left: its apps go. */
    public void removeShareEntry(int groupId) {
        groups.remove(groupId);
    }

    /**
     * How an app is held: 0 and 1 are the enterprise's own apps (shown, or kept in the list only),
     * 2 and 3 apps shared to it by another enterprise.
     */
    public int getObjectStatus(byte displayTag, byte shared, byte hidden) {
        return (shared != 0 ? 2 : 0) + (hidden != 0 ? 1 : displayTag == 0 ? 1 : 0);
    }

    /** Width in pixels of the app icons the material server is asked for. */
    public int getDisplaySize() {
        int size = (int) (48 * m_service.getResources().getDisplayMetrics().density);
        return size <= 72 ? 72 : size <= 96 ? 96 : 144;
    }

    /** Deletes the cached icon of an app whose icon changed. */
    public void deleteHeadFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String dir = m_service.getSettingsStore().getDirPath("U_HEAD");
        if (dir != null) {
            new File(dir, url.substring(url.lastIndexOf('/') + 1)).delete();
        }
    }

    /** A group's apps were read from the server: they are saved and sent to the screens. */
    public void handleObjectUpdate(int groupId) {
        WebAppDao dao = m_service.getDataManager().getWebAppDao(groupId);
        if (dao != null) {
            dao.saveAllApps(groupId);
        }
        getOrCreateObject(groupId).pushToServer();
    }

    /** Every group's apps to the screens. */
    public void sendObjectList() {
        for (ItemGroup group : groups.values()) {
            group.pushToServer();
        }
    }

    public void setDefineStyles(HashList<Integer, OADefineStyle> styles) {
        defineStyles = styles == null ? new HashList<Integer, OADefineStyle>() : styles;
    }

    public HashList<Integer, OADefineStyle> getDefineStyles() {
        return defineStyles;
    }

    /** The office-assistant message styles to the screens (they keep the styles of any message 32). */
    public void notifyStylesLoaded() {
        AppBoardMessage pm = AppBoardMessage.ofSubCmd(2);
        pm.setStyles(defineStyles);
        m_service.sendPm(pm);
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(32, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                AppBoardMessage pm = AppBoardMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() != 0) {
                    return;
                }
                // The apps of an enterprise: from the database, or else from the server.
                int groupId = pm.getEnterpriseId(0);
                ItemGroup group = getOrCreateObject(groupId);
                if (!group.getItems().isEmpty() || group.checkAccess(groupId)) {
                    group.sortItems();
                    group.pushToServer();
                }
            }
        });
    }

    @Override
    public void clean() {
        groups.clear();
        defineStyles = new HashList<>();
    }
}
