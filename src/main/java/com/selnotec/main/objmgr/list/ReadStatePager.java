package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.records.CodeRecord;
import com.selnotec.main.objects.records.ItemRecord;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.HeadViewData;

/**
 * The managers' operation log, page by page, for the manager log screen. The log (read pages)
 * and a keyword search over it (search pages) are asked of the service with message 11, sub
 * commands 56 and 57 (the smallest record id shown so far, 0 for the newest, and a page size);
 * the replies come back with the same sub commands. The table of operation types (their texts)
 * comes with the first page and is shared by both lists.
 *
 * A record keeps: index = record id, type = operation type, count = time, text = operator's
 * name, view = operator's head, flag = the member's id, label = the member's name.
 * A type keeps: kind = type id, title = operation text, detail = the sub operation's text.
 */
public class ReadStatePager {
    public static final int PAGE_SIZE = 20;

    private final int enterpriseId;
    private SwipeRefreshLayout refreshLayout;
    private final HashList<Integer, ItemRecord> readPages = new HashList<>();
    private final HashList<Integer, ItemRecord> unreadPages = new HashList<>();
    private final HashList<Integer, CodeRecord> groupList = new HashList<>();
    private LoadMoreAdapter logWrapper;
    private LoadMoreAdapter searchWrapper;
    private String keyword = null;
    private boolean logLoading = false;
    private boolean searchLoading = false;

    public ReadStatePager(int enterpriseId, SwipeRefreshLayout refreshLayout) {
        this.enterpriseId = enterpriseId;
        this.refreshLayout = refreshLayout;
    }

    public HashList<Integer, ItemRecord> getReadPages() {
        return readPages;
    }

    public HashList<Integer, ItemRecord> getUnreadPages() {
        return unreadPages;
    }

    public HashList<Integer, CodeRecord> getGroupList() {
        return groupList;
    }

    public void bindAdapters(LoadMoreAdapter log, LoadMoreAdapter search) {
        logWrapper = log;
        searchWrapper = search;
    }

    /** The replies (message 11, sub commands 56 and 57) come to this screen. */
    public void bindActivity(BaseActivity activity) {
        activity.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket pm = ProcessPacket.fromBundle(msg.getData());
                int sub = pm.getSubCMD();
                if (sub == 56) {
                    onPage(pm, readPages, logWrapper);
                    logLoading = false;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                } else if (sub == 57) {
                    // A reply for an older keyword is dropped.
                    if (keyword == null || !keyword.equals(pm.getKeyword())) {
                        return;
                    }
                    onPage(pm, unreadPages, searchWrapper);
                    searchLoading = false;
                }
            }
        });
    }

    /** Pull to refresh or show: the newest page again. */
    public void loadFirstPage(BaseActivity activity) {
        readPages.clear();
        notify(logWrapper);
        logLoading = true;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        request(activity, 56, 0, null);
    }

    /** The log scrolled to its end: the page before the oldest record shown. */
    public void loadMoreLog(BaseActivity activity) {
        if (logLoading) {
            return;
        }
        logLoading = true;
        request(activity, 56, oldestId(readPages), null);
    }

    public void searchKeyword(String key, BaseActivity activity) {
        if (TextUtils.isEmpty(key)) {
            clearSearch();
            return;
        }
        keyword = key;
        unreadPages.clear();
        notify(searchWrapper);
        searchLoading = true;
        request(activity, 57, 0, key);
    }

    public void loadMoreSearch(BaseActivity activity) {
        if (searchLoading || keyword == null) {
            return;
        }
        searchLoading = true;
        request(activity, 57, oldestId(unreadPages), keyword);
    }

    public void clearSearch() {
        keyword = null;
        searchLoading = false;
        unreadPages.clear();
        notify(searchWrapper);
    }

    public void release() {
        readPages.clear();
        unreadPages.clear();
        refreshLayout = null;
        logWrapper = null;
        searchWrapper = null;
    }

    private void request(BaseActivity activity, int sub, int fromId, String key) {
        ProcessPacket pm = ProcessPacket.create(sub);
        pm.setParam1(fromId);
        pm.setValue68(0, PAGE_SIZE);
        if (key != null) {
            pm.setValue81(key);
        }
        AppLogger.logInfo("managerLog", "request " + sub + ", enterprise " + enterpriseId + ", from " + fromId + ", " + key);
        activity.addTask(pm);
    }

    private static int oldestId(HashList<Integer, ItemRecord> pages) {
        int oldest = 0;
        for (int i = 0; i < pages.size(); i++) {
            int id = pages.getAt(i).getItemIndex();
            if (oldest == 0 || id < oldest) {
                oldest = id;
            }
        }
        return oldest;
    }

    private void onPage(ProcessPacket pm, HashList<Integer, ItemRecord> pages, LoadMoreAdapter wrapper) {
        if (pm.getResult() != 0) {
            AppLogger.logError("managerLog", "records failed: " + pm.getResult());
            if (wrapper != null) {
                wrapper.showNoMore();
            }
            return;
        }
        if (pm.hasOptTypes()) {
            for (int i = 0; i < pm.getOptTypeCount(); i++) {
                CodeRecord code = new CodeRecord();
                code.setKind(pm.getOptTypeId(i));
                code.setTitle(pm.getOptTypeName(i));
                code.setDetail(pm.getOptSubType(i));
                groupList.putLast(code.getKind(), code);
            }
        }
        int length = pm.getLength();
        for (int i = 0; i < length; i++) {
            ItemRecord record = new ItemRecord();
            record.setItemIndex(pm.getId(i));
            record.setItemType(pm.getOptType(i));
            record.setItemCount(pm.getOptTime(i));
            record.setItemText(pm.getOptNick(i));
            HeadViewData head = new HeadViewData(0, pm.getOpt(i));
            head.setSelected(true);
            record.setItemView(head);
            record.setItemFlag(pm.getMem(i));
            record.setItemLabel(pm.getMemNick(i));
            pages.putLast(record.getItemIndex(), record);
        }
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
            if (length < PAGE_SIZE || pages.size() >= pm.getCount()) {
                wrapper.showNoMore();
            }
        }
    }

    private static void notify(LoadMoreAdapter wrapper) {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }
}
