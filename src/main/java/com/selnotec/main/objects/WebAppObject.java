package com.selnotec.main.objects;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.SearchFilter;

/**
 * A web app (type 4): its name, the default icon, the icon's url (or the url of a shared app's own
 * logo), the icon version it was fetched for, how it is shown and the office-assistant group it
 * belongs to. The apps of an enterprise hold one each (ItemEntry.getInfo).
 */
public class WebAppObject extends ChatTarget {

    private String iconName = "";
    private String appPath = "";
    private String customAppPath = "";
    /** Version of the app's icon; a new one means the cached icon file is stale. */
    private int position = 0;
    private int displayOrder = 0;
    /** The office-assistant group the app is shown in, -1 for none. */
    private int groupIndex = -1;

    public WebAppObject(CoService service, int id) {
        super(service, 4, id);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName == null ? "" : iconName;
    }

    /** The icon's url: the shared app's own logo when it has one. */
    public String getAppPath() {
        return customAppPath.length() > 0 ? customAppPath : appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath == null ? "" : appPath;
    }

    public void setCustomAppPath(String path) {
        customAppPath = path == null ? "" : path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    @Override
    public boolean accepts(SearchFilter filter) {
        return filter.mIsSearchWebApp;
    }
}
