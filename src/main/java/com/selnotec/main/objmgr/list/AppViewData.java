package com.selnotec.main.objmgr.list;

import android.content.Context;
import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.WebAppExpandableAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.OADefineStyle;
import com.selnotec.main.processPM.AppBoardMessage;
import com.selnotec.main.viewData.LabelInfo;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.ViewDataRegistry;

/**
 * The screens' side of the app board: the apps of the enterprise shown on the apps tab, grouped
 * by their group id, the board's banner images and the office-assistant message styles, all from
 * the service's message 32. It also keeps what the work calendar hands from one screen to the
 * next (the task being edited, the day shown, the member) and its "unfinished only" switch.
 */
public class AppViewData {

    private final MainApp app;
    private final HashList<Integer, ViewDataRegistry> groups = new HashList<>();
    private final HashList<String, MediaViewData> apps = new HashList<>();
    private final UniqueList<LabelInfo> boardImages = new UniqueList<>();
    private HashList<Integer, OADefineStyle> styles = new HashList<>();
    private WebAppExpandableAdapter adapter = null;
    private BaseActivity listening = null;

    private RemindRepeatData headerData = null;
    private int sortOrder = 0;
    private int selectedIndex = 0;
    private int targetId = 0;
    private String targetName = "";

    public AppViewData(MainApp app) {
        this.app = app;
    }

    // ------------------------------------------------------------------ the apps tab

    /** The enterprise whose apps are shown (the one the user selected). */
    public int getMainViewType() {
        UserViewData user = app.getUserViewData();
        return user == null ? 0 : user.getType();
    }

    public HashList<Integer, ViewDataRegistry> getGroups() {
        return groups;
    }

    public HashList<Integer, ViewDataRegistry> getGroupList() {
        return groups;
    }

    public UniqueList<LabelInfo> getBoardImages() {
        return boardImages;
    }

    public MediaViewData findApp(String hashKey) {
        return apps.get(hashKey);
    }

    /** {group, child, flat row} of an app in the list, or null. */
    public int[] findPosition(String hashKey) {
        int row = 0;
        for (int group = 0; group < groups.size(); group++) {
            ViewDataRegistry registry = groups.getAt(group);
            int child = registry.indexOfKey(hashKey);
            row++;
            if (child >= 0) {
                return new int[]{group, child, row + child};
            }
            row += registry.size();
        }
        return null;
    }

    public void setAdapter(WebAppExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearAdapter() {
        adapter = null;
    }

    public HashList<Integer, OADefineStyle> getStyles() {
        return styles;
    }

    /** Asks the service for the apps of the enterprise; they come back as message 32. */
    public void refreshAppData(BaseActivity activity, int enterpriseId) {
        if (listening != activity) {
            listening = activity;
            activity.registerHandler(32, new CmdRouter.CmdListener() {
                @Override
                public void onMessage(Message msg) {
                    onBoardMessage(AppBoardMessage.fromBundle(msg.getData()));
                }
            });
        }
        AppBoardMessage request = AppBoardMessage.ofSubCmd(0);
        request.setEnterpriseId(0, enterpriseId);
        activity.addTask(request);
    }

    private void onBoardMessage(AppBoardMessage pm) {
        if (pm.getSubCMD() == 2 && pm.getStyles() != null) {
            styles = pm.getStyles();
        }
        switch (pm.getSubCMD()) {
            case 0: // the apps of an enterprise
                if (pm.getEnterpriseId(0) != getMainViewType()) {
                    return;
                }
                groups.clear();
                apps.clear();
                for (int i = 0; i < pm.getAppSize(); i++) {
                    putApp(pm, i);
                }
                for (int i = 0; i < groups.size(); i++) {
                    groups.getAt(i).sortByPriority();
                }
                break;
            case 12: // one app changed
                if (pm.getEnterpriseId(0) == getMainViewType() || apps.containsKey(pm.getAppHashkey(0))) {
                    putApp(pm, 0);
                }
                break;
            case 1: // the board's banner
                boardImages.clear();
                for (int i = 0; i < pm.getAppBoardImageSize(); i++) {
                    LabelInfo image = new LabelInfo();
                    image.setName(pm.getAppBoardTitle(i));
                    image.setDesc(pm.getAppBoardImage(i));
                    image.setUrl(pm.getAppBoardDetail(i));
                    boardImages.add(image);
                }
                break;
            default:
                return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void putApp(AppBoardMessage pm, int i) {
        String key = pm.getAppHashkey(i);
        MediaViewData item = apps.get(key);
        boolean added = item == null;
        if (added) {
            item = new MediaViewData(key);
            apps.putLast(key, item);
        }
        item.setLabel(pm.getName(i));
        item.setCount(pm.getAppType(i));
        item.setExpanded(pm.getPersonalApp(i));
        item.setPriority(pm.getAppOrder(i));
        item.setLevel(pm.getNotReadNum(i));
        item.setImageUrl(pm.getSelfIconUrl(i));
        item.setGroupId(pm.getGid(i));
        if (added && pm.getAppShow(i)) {
            ViewDataRegistry group = groups.get(item.getGroupId());
            if (group == null) {
                group = new ViewDataRegistry();
                groups.putLast(item.getGroupId(), group);
            }
            group.put(key, item);
        }
    }

    /** The user logged out: the apps, images and the calendar's hand-over data go. */
    public void release() {
        groups.clear();
        apps.clear();
        boardImages.clear();
        adapter = null;
        listening = null;
        headerData = null;
        sortOrder = 0;
        selectedIndex = 0;
        setRequest(0, "");
    }

    /** The group-send screen is opened for this member (and the name shown for it). */
    public void setRequest(int targetId, String targetName) {
        this.targetId = targetId;
        this.targetName = targetName == null ? "" : targetName;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    // ------------------------------------------------------------------ the work calendar

    /** The task the next screen shows or edits. */
    public RemindRepeatData getHeaderData() {
        return headerData;
    }

    public void setHeaderData(RemindRepeatData data) {
        headerData = data;
    }

    /** The day shown (day number). */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int day) {
        sortOrder = day;
    }

    /** Tasks the next screen still has to load. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Only unfinished tasks are listed (kept per user on this device). */
    public boolean isSwitchOn(Context context) {
        return context.getSharedPreferences("work_calendar", Context.MODE_PRIVATE).getBoolean("unfinished_only" + targetKey(), false);
    }

    public void setSwitchOn(Context context, boolean on) {
        context.getSharedPreferences("work_calendar", Context.MODE_PRIVATE).edit().putBoolean("unfinished_only" + targetKey(), on).apply();
    }

    private int targetKey() {
        UserViewData user = app.getUserViewData();
        return user == null ? 0 : user.getIndex();
    }
}
