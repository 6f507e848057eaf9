package com.selnotec.main.objmgr.list;

import com.amap.api.services.core.PoiItem;

/**
 * The place a field sign-in is made at, held by MainApp between the sign screens: the main screen
 * stores the place it located, the modify screen replaces it with the one the user picked (and
 * marks it modified), and the edit screen submits it.
 */
public class SignLocationHolder {

    private PoiItem poiItem;
    private boolean modified;

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    public boolean isModified() {
        return modified;
    }

    public void setLocationModified(boolean modified) {
        this.modified = modified;
    }

    /** Forgets the place when the sign screens are left. */
    public void release() {
        poiItem = null;
        modified = false;
    }
}
