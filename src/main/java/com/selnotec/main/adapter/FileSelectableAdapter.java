/*
 * Lists the entries of one directory in a RecyclerView, newest modification first, with an edit
 * mode for selecting several files and deleting them. reloadFiles rebuilds the list from disk and
 * reuses FileEntry objects cached by absolute path; it also leaves edit mode and clears the
 * selection. The constructor and both delete methods call it. Clicks arrive through
 * ItemClickRecyclerAdapter: in edit mode a click toggles that entry's selection, and outside edit
 * mode clicks and long clicks go to the OnFileSelectListener. Each toggle, selection click and
 * delete ends in refreshState, which redraws the list and reports edit mode, the total count and
 * the selected count.
 */
package com.selnotec.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.objmgr.list.FileSelectManager.FileEntry;

import java.io.File;
import java.util.Hashtable;

public class FileSelectableAdapter extends ItemClickRecyclerAdapter {
  public static interface OnFileSelectListener {
    /*文件被点击*/
    void onItemClick(FileEntry item);

    /*文件被长按*/
    void onItemLongClick(FileEntry item);

    /*编辑模式或选中数量被改变*/
    void onSelectionChanged(boolean editMode, int totalItems, int selectedItems);
  }

  private boolean editMode = false;
  private HashList<String, FileEntry> items; //所有文件条目
  /**
   * Keeps one FileEntry per absolute path across reloads, so stat data already loaded is reused
   * instead of read again.
   */
  private Hashtable<String, FileEntry> itemCache; //条目缓存
  private HashList<String, FileEntry> selectedItems; //选中的文件条目
  private String rootPath; //当前遍历的根路径
  private LayoutInflater inflater;
  private OnFileSelectListener selectListener = null;

  /**
   * Returns the cached entry for a path, or creates and caches a new one, so the same path always
   * maps to the same object.
   */
  private FileEntry obtainItem(String path) {
    FileEntry fileEntry = itemCache.get(path);

    if (fileEntry == null) {
      fileEntry = new FileEntry(path);
      itemCache.put(path, fileEntry);
    }

    return fileEntry;
  }

  public String getRootPath() {
    return rootPath;
  }

  private void reloadFiles() {
    // The reset comes first, so a null root, a missing path or a path that is a file all leave the
    // adapter with empty lists and edit mode off.
    editMode = false;
    selectedItems.clear();
    items.clear();
    if (rootPath == null) return;
    File f = new File(rootPath);
    if ((!f.exists()) || (f.isFile())) return;
    String[] fileNames = FileUtil.listFileNames(rootPath);
    // A null result from listFileNames is treated like an empty directory.
    if (fileNames == null) return;
    for (String fName : fileNames) {
      f = new File(rootPath, fName);
      String path = f.getAbsolutePath();
      FileEntry fileEntry = obtainItem(path);
      // Stat is read once per cached entry, and later reloads reuse the values that are already
      // loaded.
      if (!fileEntry.isStatLoaded()) fileEntry.refreshStat();
      items.putLast(path, fileEntry);
    }
    //对加载的条目排序
    items.sortByValue(new ObjectComparator<FileEntry>() {
      @Override
      public int compare(FileEntry o1, FileEntry o2) {
        return o2.getModifiedTime() - o1.getModifiedTime();
      }
    });
  }

  public FileSelectableAdapter(BaseActivity packageActivity, String rootPath) {
    super();
    inflater = packageActivity.getLayoutInflater();
    this.rootPath = rootPath;
    this.itemCache = new Hashtable<>();
    this.items = new HashList<>();
    this.selectedItems = new HashList<>();
    // reloadFiles runs only after the three collections above exist, because it clears and fills
    // them.
    reloadFiles();
    bindListeners();
  }

  private void bindListeners() {
    //item click
    setItemClickListener(new ItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        FileEntry fileEntry = itemAt(position);
        if (fileEntry == null) return;
        if (editMode) {
          // Selection is keyed by path. remove returns null when the path was not selected, and
          // the entry is then added, so each click toggles it.
          if (selectedItems.remove(fileEntry.getPath()) == null) {
            selectedItems.putLast(fileEntry.getPath(), fileEntry);
          }
          refreshState();
        } else {
          if (selectListener != null) {
            selectListener.onItemClick(fileEntry);
          }
        }
      }

      @Override
      public void onItemLongClick(View v, int position) {
        // Long clicks are ignored in edit mode.
        if (editMode) return;
        FileEntry fileEntry = itemAt(position);
        if (fileEntry == null) return;
        if (selectListener != null) {
          selectListener.onItemLongClick(fileEntry);
        }
      }
    });
  }

  public void setSelectListener(OnFileSelectListener selectListener) {
    this.selectListener = selectListener;
  }

  /*切换编辑模式*/
  public void toggleEditMode() {
    editMode = !editMode;
    selectedItems.clear();
    refreshState();
  }

  /*全选或者取消全选*/
  public void toggleSelectAll() {
    // Outside edit mode nothing can be selected, so the method only refreshes.
    if (!editMode) {
      refreshState();
      return;
    }
    // Comparing sizes decides the direction. With 5 items and 5 selected, the selection is
    // cleared; with 3 of 5 selected, it becomes all 5.
    boolean allSelected = selectedItems.size() == items.size();
    selectedItems.clear();
    if (!allSelected) {
      selectedItems = items.copy();
    }
    refreshState();
  }

  /*删除条目*/
  public boolean deleteEntry(@NonNull FileEntry entry) {
    boolean result;
    // The reload runs whatever the delete returned, which also ends edit mode.
    result = FileUtil.deleteFile(entry.getPath());
    reloadFiles();
    refreshState();
    return result;
  }

  /*删除选中的文件*/
  public boolean deleteSelectedFiles() {
    boolean result = true;
    // Every selected path is tried even after a failure. The result is false if any delete failed.
    for (String path : selectedItems.keys()) {
      if (!FileUtil.deleteFile(path)) result = false;
    }
    reloadFiles();
    refreshState();
    return result;
  }

  /*刷新状态*/
  public void refreshState() {
    notifyDataSetChanged();
    if (selectListener != null) {
      selectListener.onSelectionChanged(editMode, items.size(), selectedItems.size());
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    FileViewHolder viewHolder = (FileViewHolder) holder;
    FileEntry item = itemAt(position);
    viewHolder.bind(item);
  }

  class FileViewHolder extends RecyclerView.ViewHolder {
    private ImageView typeIcon;
    private TextView nameView;
    private TextView sizeView;
    private TextView timeView;
    private ImageView checkIcon;
    private LinearLayout sizeTimeLayout;
    private RelativeLayout selectLayout;
    private FileEntry item = null;

    FileViewHolder(View itemView) {
      super(itemView);
      typeIcon = (ImageView) itemView.findViewById(R.id.type);
      nameView = (TextView) itemView.findViewById(R.id.filename);
      sizeView = (TextView) itemView.findViewById(R.id.filesize);
      timeView = (TextView) itemView.findViewById(R.id.filetime);
      checkIcon = (ImageView) itemView.findViewById(R.id.select);
      selectLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout_select);
      sizeTimeLayout = (LinearLayout) itemView.findViewById(R.id.relativelayout_size_and_time);
    }

    void bind(FileEntry item) {
      // itemAt can return null, and the row is then left as it was.
      if (item == null) return;
      this.item = item;
      if (!this.item.isStatLoaded()) this.item.refreshStat();
      typeIcon.setImageResource(this.item.getType());
      nameView.setText(this.item.getName());
      sizeView.setText(this.item.getSizeText());
      timeView.setText(this.item.getTimeText());
      // Size and time are hidden for directories.
      sizeTimeLayout.setVisibility(this.item.isDirectory() ? View.GONE : View.VISIBLE);
      if (editMode) {
        selectLayout.setVisibility(View.VISIBLE);
        // The check mark reflects whether this entry's path is a key in selectedItems.
        checkIcon.setImageResource(selectedItems.containsKey(this.item.getPath()) ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
      } else {
        selectLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
    return new FileViewHolder(itemView);
  }

  @Override
  public View inflateItemView(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.file_selectable_item, parent, false);
    return view;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private FileEntry itemAt(int position) {
    return items.getAt(position);
  }
}
