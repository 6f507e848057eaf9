/*
 * Lists the files under the app's download directory and lets the user open one, delete one
 * through a long-press dialog, or enter an edit mode to pick several and delete them together.
 * onCreateView finds the views, builds a FileSelectableAdapter rooted at that directory, wires the
 * listeners and only then asks the adapter to refresh its state. The adapter reports each change
 * through onSelectionChanged, which drives the toolbar's first item, the empty-data layout and the
 * selection bar. The toolbar item toggles edit mode, and the selection bar toggles select-all or
 * deletes the selection after a confirmation dialog.
 */
package com.selnotec.main.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.FileSelectableAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FileSelectManager;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class DownloadedFileView extends BaseView {
    private RelativeLayout            selectBarLayout = null; // 选择栏
    private TextView                  selectAllText   = null; // 全选
    private RelativeLayout            noDataLayout    = null; // 无数据时的布局
    private Button                    deleteButton    = null; // 删除
    private FileSelectableAdapter     adapter         = null; // 适配器

    /**
     * 构造方法
     */
    public DownloadedFileView() {
        // The layout is fixed here, before onCreateView, because onCreateView reads rootView
        // straight after the super call.
        setLayoutRes(R.layout.act_downloaded_file);
    }

    /**
     * Attaching the activity at creation matters because onCreateView and every listener read the
     * activity field.
     */
    public static DownloadedFileView create(BaseActivity activity) {
        DownloadedFileView v = new DownloadedFileView();
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView fileListLv = (RecyclerView) rootView.findViewById(R.id.fileListLv);
        TextView pathTv = (TextView) rootView.findViewById(R.id.pathTv);
        selectBarLayout = (RelativeLayout) rootView.findViewById(R.id.selectBarRl);
        selectAllText   = (TextView) rootView.findViewById(R.id.selectAllTv);
        deleteButton    = (Button) rootView.findViewById(R.id.deleteBtn);
        noDataLayout    = (RelativeLayout) rootView.findViewById(R.id.noDataRl);
        // The same directory is shown as the path label and passed to the adapter as its root.
        String rootDir = activity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD");
        adapter = new FileSelectableAdapter(activity, rootDir);

        pathTv.setText(stripRootPath(rootDir));

        fileListLv.setLayoutManager(new LinearLayoutManager(activity));
        fileListLv.setAdapter(adapter);

        // Listeners are registered before refreshState so that anything the adapter reports now
        // already reaches the toolbar and bars.
        setupListeners();

        adapter.refreshState(); // 初始化状态

        return rootView;
    }

    private void setupListeners() {
        adapter.setSelectListener(new FileSelectableAdapter.OnFileSelectListener() {
            @Override
            public void onSelectionChanged(boolean isEditMode, int totalCount, int selectedCount) {
                // An empty list forces edit mode off. With 0 files and isEditMode true, the
                // selection bar stays hidden and item 0 reads "choose".
                boolean _isEditMode = totalCount == 0 ? false: isEditMode;
                ToolbarMenu toolbarMenu = ((BaseActivityWithToolBar) activity).getMenuHelper();
                // Item 0 serves as the edit toggle, so its label flips between cancel while
                // editing and choose otherwise.
                toolbarMenu.setItem(0, false, _isEditMode ? R.string.cancel: R.string.choose);
                // 没有文件时隐藏右上角的按钮
                toolbarMenu.setItemVisible(0, !(totalCount > 0) ? false : true);
                noDataLayout.setVisibility(totalCount > 0 ? View.GONE: View.VISIBLE);
                if(_isEditMode) {
                    selectBarLayout.setVisibility(View.VISIBLE);
                    // The flag is true only when every file is selected. With 3 of 3 selected the
                    // text becomes "unselect all" with the selected icon, and with 2 of 3 it
                    // becomes "select all".
                    boolean tag = totalCount == selectedCount;
                    selectAllText.setText(tag ? R.string.unselect_all : R.string.select_all);
                    Drawable drawable = ContextCompat.getDrawable(activity, tag ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
                    if (drawable != null) {
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        selectAllText.setCompoundDrawables(drawable, null, null, null);
                    }
                    // With nothing selected the button shows plain "delete". Otherwise the count
                    // is formatted into delete_n, for example 2 selected gives the delete_n text
                    // with 2.
                    if (selectedCount == 0) {
                        deleteButton.setText(R.string.delete);
                    } else {
                        deleteButton.setText(String.format(activity.getStringRes(R.string.delete_n), selectedCount));
                    }
                } else {
                    selectBarLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(final FileSelectManager.FileEntry entry) {
                // Media entries open in the preview screen by path. Other files open in the local
                // file screen with mode 2, with the adapter's root path passed twice.
                if (entry.isMedia()) {
                     ActivitySwitcher.switchToWebFilePreviewPath(activity, entry.getPath());
                } else {
                    ActivitySwitcher.switchToWebFileLocal(activity, entry.getPath(), 2, adapter.getRootPath(), entry.getName(), adapter.getRootPath());
                }

            }

            @Override
            public void onItemLongClick(final FileSelectManager.FileEntry entry) {
                // The dialog holds a single item under key 0, so index 0 is the only choice that
                // deletes, and the message reflects deleteEntry's boolean result.
                HashList<Integer, String> listItems = new HashList<>();
                listItems.putLast(0, activity.getStringRes(R.string.delete));
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setListItems(listItems)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                if (index == 0) {
                                    activity.showMessageRes(adapter.deleteEntry(entry) ? R.string.delete_success : R.string.delete_fail);
                                }
                            }
                        }).show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(activity).setCancelType(2)
                        .setTitleRes(R.string.gonna_to_delete_the_files)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog builder) {
                                // Deletes every selected entry at once, and the toast shows
                                // success or failure from the adapter's result.
                                activity.showMessageRes(adapter.deleteSelectedFiles() ? R.string.delete_success : R.string.delete_fail);
                                return true;
                            }
                        }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog builder) {
                        return true;
                    }
                }).show();
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelectAll();
            }
        });
    }

    /**
     * Removes every occurrence of the app root path, then drops the first remaining character, the
     * leading separator. For example, root "/a" and path "/a/Download" give "/Download" and then
     * "Download". A path equal to the root yields an empty string, which is returned unchanged.
     */
    private String stripRootPath(String path) {
        String tag = path.replace(activity.getMainApp().getPathConfig().getRootPath(), "");
        return !TextUtils.isEmpty(tag) ? tag.substring(1) : tag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and item_first toggles edit mode. Every item, including unknown
        // ones, is reported as handled.
        int target = item.getItemId();
        if (target == android.R.id.home) {
            activity.closeActivity();
        } else if (target == R.id.item_first) {
            adapter.toggleEditMode();
        }
        return true;
    }
}
