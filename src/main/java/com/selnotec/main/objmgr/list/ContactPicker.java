/*
 * Tracks a folder path through a netdisk tree and uploads a set of target strings into the folder
 * at its end. selectionStack holds node keys, with its tail element as the current folder.
 * refreshVisible lists that folder's children whose folder flag is 1 and tells the adapter when
 * there is one. confirmSelection picks the destination key and either uploads straight away or
 * first shows a confirmation dialog, based on NetWorkStateMgr's check.
 */
package com.selnotec.main.objmgr.list;

import android.widget.BaseAdapter;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class ContactPicker {
    public interface SelectionCallback {
        void onFinish();
    }

    private FileItem currentNode;
    private NetdiskFileListManager dataSource = null;
    private String[] targets = null;
    private UniqueList<String> selectionStack = null;
    private UniqueList<String> visibleKeys = null;
    private BaseAdapter adapter = null;
    /**
     * Chooses which of two fixed destination keys confirmSelection uses when the path is empty.
     */
    private boolean fallbackEnabled = false;

    public ContactPicker(NetdiskFileListManager dataSource) {
        this.dataSource = dataSource;
        this.targets = null;
        this.selectionStack = new UniqueList<>();
        this.visibleKeys = new UniqueList<>();
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setTargets(String[] targets) {
        // Copied so later changes to the caller's array do not affect the upload list; a null
        // argument throws NullPointerException.
        this.targets = targets.clone();
    }

    /**
     * Leaves currentNode and dataSource untouched; with adapter null, refreshVisible no longer
     * notifies anything.
     */
    public void reset() {
        this.targets = null;
        this.selectionStack.clear();
        this.visibleKeys.clear();
        this.adapter = null;
        fallbackEnabled = false;
    }

    public FileItem getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(FileItem currentNode) {
        this.currentNode = currentNode;
    }

    /**
     * A non-null list is adopted by reference, so later changes to it by the caller show up here;
     * null is replaced by an empty list.
     */
    public void setSelectionStack(UniqueList<String> stack) {
        if(stack == null) {
            this.selectionStack = new UniqueList<>();
        } else {
            this.selectionStack = stack;
        }
        refreshVisible();
    }

    /**
     * Matches any key on the path, not only the current folder.
     */
    public boolean isSelected(String key) {
        return selectionStack != null && selectionStack.contains(key);
    }

    public void setFallbackEnabled(boolean enabled) {
        this.fallbackEnabled = enabled;
    }

    public boolean isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    /**
     * An empty path or a top key that dataSource cannot find leaves the visible list empty and the
     * adapter is not notified.
     */
    public void refreshVisible() {
        visibleKeys.clear();
        if(selectionStack.size() == 0) {
            return;
        }
        String stackTopKey = selectionStack.tailElement();
        FileItem item = dataSource.findNode(stackTopKey);
        if(item != null) {
            for(int i=0; i<item.getChildCount(); ++i) {
                FileItem child = item.getChild(i);
                if(child.getFolderFlag() == 1) {
                    visibleKeys.add(child.getKey());
                }
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public int getTargetCount() {
        // Gives 0 both after reset and when no targets were set.
        return targets == null ? 0 : targets.length;
    }

    public int getVisibleCount() {
        return visibleKeys.size();
    }

    public UniqueList<String> getSelectionStack() {
        return selectionStack;
    }

    public FileItem getVisibleNode(int index) {
        String key = visibleKeys.get(index);
        if(key == null) {
            return null;
        }
        return dataSource.onMemberDelete(key);
    }

    public FileItem getTopNode() {
        // Returns null on an empty path, which sends confirmSelection to its fixed default key.
        if(selectionStack.size() == 0) {
            return null;
        }
        String top = selectionStack.tailElement();
        return dataSource.onMemberDelete(top);
    }

    public void pushSelection(String key) {
        selectionStack.add(key);
        refreshVisible();
    }

    public void popSelection() {
        // Leaves a path of one or no entries unchanged, so the first path element is kept.
        if(selectionStack.size() <= 1) {
            return;
        }
        selectionStack.first();
        refreshVisible();
    }

    public void truncateSelection(int depth) {
        // depth is a zero-based position on the path; values that are negative or not below the
        // size are ignored.
        if(depth < 0 || depth >= selectionStack.size()) {
            return;
        }
        // Loops until the size is depth + 1; for example, size 4 with depth 1 stops at size 2.
        while(selectionStack.size() - 1 > depth) {
            selectionStack.first();
        }
        refreshVisible();
    }

    public void confirmSelection(final BaseActivity activity, final SelectionCallback callback) {
        // Does nothing and never calls the callback when there is no activity or no target.
        if(targets == null || activity == null || targets.length == 0) {
            return;
        }
        FileItem topNode = getTopNode();
        // Default destination used only when the path is empty; otherwise the top node's key
        // replaces it.
        String key = fallbackEnabled ? "-3&-205&0"
                : "-2&-200&0";
        if(topNode != null) {
            key = topNode.getKey();
        }
        // When the check returns true, the upload and the callback wait for the dialog's confirm
        // button, and cancel closes it without uploading.
        if(NetWorkStateMgr.isKnownNetworkCode(NetWorkStateMgr.detectNetworkType(activity.getMainApp()))) {
            // Copied into a final local so the anonymous listener can capture it.
            final String finalKey = key;
            CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                .setCancelType(2);
            builder.setMessageResWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red).setConfirmButton(new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog dialog) {
                    dataSource.uploadFiles(activity, finalKey, targets);
                    if(callback != null) {
                        callback.onFinish();
                    }
                    return true;
                }
            }).setCancelButton(new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog dialog) {
                    return true;
                }
            }).show();
        } else {
            dataSource.uploadFiles(activity, key, targets);
            if(callback != null) {
                callback.onFinish();
            }
        }
    }
}
