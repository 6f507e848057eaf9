/*
 * Gives a ViewPager one network-disk list page for each entry in types. instantiateItem creates a
 * NetdiskListView the first time a page type is requested, picking its key from the type, caches
 * it in listViewMap by type, and adds its view to the pager. destroyItem does nothing, so pages
 * stay in the pager and in the cache until release destroys each one. finishUpdate tracks the type
 * of the current page, calling onHide on the page being left and onResumeView on the page being
 * shown.
 */
package com.selnotec.main.adapter.netdisk;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.netdisk.NetdiskListView;
import com.selnotec.main.view.netdisk.SubNetdiskView;

public class NetdiskPagerAdapter extends PagerAdapter {

    private NetdiskActivity activity;
    /**
     * Maps a page position to a page type; the type, not the position, is the cache key.
     */
    private int[] types;
    /**
     * Holds the type of the current page, not its index; -1 until the first page change has been
     * seen.
     */
    private int currentPosition = -1;
    private SubNetdiskView subNetdiskView;

    private HashList<Integer, NetdiskListView> listViewMap;

    public NetdiskPagerAdapter(NetdiskActivity activity,
                               SubNetdiskView subView, int[] types) {

        this.activity = activity;
        this.subNetdiskView = subView;
        this.types = types;
        this.listViewMap = new HashList<>();
    }

    public void release() {

        activity = null;
        subNetdiskView = null;

        // Each cached page gets onDestroyView before the map is dropped, so the adapter cannot be
        // used after this.
        final int count = listViewMap.size();
        for (int i = 0; i<count; i++) {

            listViewMap.getAt(i).onDestroyView();
        }

        listViewMap.clear();
        listViewMap = null;
    }

    @Override
    public void finishUpdate(@NonNull View container) {

        int position = ((ViewPager)container).getCurrentItem();
        // An out-of-range current item is treated as type -1.
        final int type = (position < 0) || (position >= types.length) ? -1 : types[position];
        // finishUpdate can run many times without a page change; returning when the type is
        // unchanged avoids hiding and resuming the same page again.
        if (currentPosition == type) {
            return;
        }

        // This may find nothing, as on the first call when no page has been cached under -1.
        BaseView listView = listViewMap.get(currentPosition);

        if (listView != null) {
            listView.onHide();
        }

        listView = listViewMap.get(type);
        if (listView != null) {
            listView.onResumeView();
            // The shown page is resumed first and then marked not reusable.
            listView.markNotReusable();
        }

        currentPosition = type;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's object is its view itself, as instantiateItem returns it.
        return view == object;
    }

    /**
     * Left empty on purpose: pages are never removed, so a page revisited later is taken from the
     * cache with its state kept.
     */
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {

        int type = types[position];
        NetdiskListView view = listViewMap.get(type);

        // A page is created only on the first request for its type; later requests reuse the
        // cached view.
        if (view == null) {

            String key;
            switch (type) {

                case 0:
                    key = "-2&-200&0";
                    break;

                case 1:
                    key = "-2&-101&0";
                    break;

                case 2:
                    key = "-2&-102&0";
                    break;

                case 3:
                    key = "-2&-103&0";
                    break;

                case 4:
                    key = "-2&-104&0";
                    break;

                case 5:
                    key = "-2&-105&0";
                    break;

                // Type 6 uses the key of the folder currently open in the sub view; when the
                // manager answers "-1" for that id, a key is built from the id with
                // TaskInfo.encodeSizeOnly instead.
                case 6:

                    int parentEid = subNetdiskView.getNetdiskView().getCurrentKeyId();
                    NetdiskFileListManager fileManager = activity.getMainApp().
                            getNetdiskManager();
                    key = fileManager.getKeyByEid(parentEid);

                    if ("-1".equals(key)) {
                        key = TaskInfo.encodeSizeOnly(parentEid);
                    }

                    break;

                // An unknown type still gets a page, created with the key "-1".
                default:
                    key = "-1";
                    break;
            }

            view = NetdiskListView.create(activity, subNetdiskView, key);
            // The page is cached under its type, and its view is then inserted into the pager at
            // child index 0.
            listViewMap.putLast(type, view);

            ((ViewPager)container).addView(view.getView(), 0);
        }

        return (view.getView());
    }

    /**
     * The argument is used as a cache key, and cache keys are page types from types, not page
     * indexes.
     */
    public NetdiskListView getListViewAt(int position) {

        return listViewMap.get(position);
    }
}
