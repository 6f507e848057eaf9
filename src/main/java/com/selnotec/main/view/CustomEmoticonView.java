/*
 * Shows the user's custom emoticons in a four-column grid and lets them enter an edit mode in
 * which they select items, then delete them or move them to the front. Clicks in the adapter
 * update a selected-count label, and the foot bar's buttons turn the adapter's selected file names
 * into FileUploadProcess tasks queued on the activity. Two status listeners clear the selection
 * and redraw the grid when their keys are notified. The toolbar's first menu item and the home
 * button both drive toggleEditMode, which keeps editMode, the adapter, the foot bar and the menu
 * label in step.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.EmoticonAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DividerItemDecoration;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.viewData.RecordInfo;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

@ViewLayoutId(R.layout.custom_emoticon_layout)
public class CustomEmoticonView extends BaseView {
    private TableLayout footBar = null;
    private TextView selectNumText;//已选择个数
    private Button deleteButton;//删除按钮
    private Button moveToFirstButton;
    /**
     * Starts false to match the hidden foot bar and the "edit" menu label set in onCreateView;
     * toggleEditMode is what changes it.
     */
    public boolean editMode = false;
    private EmoticonAdapter adapter = null;
    private SparseArray<String> selectedEmoticons = null;

    /**
     * The activity is attached before returning because onCreateView and the listeners read the
     * activity field.
     */
    public static CustomEmoticonView newInstance(BaseActivity activity) {
        CustomEmoticonView view = new CustomEmoticonView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: the lookups below read rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerEmoticon = (RecyclerView) rootView.findViewById(R.id.recyclerEmoticon);

        adapter = new EmoticonAdapter(activity);

        // Four columns per row; the two decorations below add separators from the same drawable.
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 4);

        recyclerEmoticon.addItemDecoration(new DividerItemDecoration(activity, 1, R.drawable.cc_linearlayout_sep_vertical));
        recyclerEmoticon.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.cc_linearlayout_sep_vertical));

        recyclerEmoticon.setLayoutManager(layoutManger);
        recyclerEmoticon.setAdapter(adapter);

        footBar = (TableLayout) rootView.findViewById(R.id.footBarTL);
        moveToFirstButton = (Button) rootView.findViewById(R.id.moveToFirst);
        selectNumText = (TextView) rootView.findViewById(R.id.selectNumTv);
        deleteButton = (Button) rootView.findViewById(R.id.deleteBtn);

        // The view opens in normal mode, so the foot bar is hidden and menu item 0 reads "edit"
        // until toggleEditMode flips both.
        footBar.setVisibility(View.GONE);
        ((BaseActivityWithToolBar) activity).getMenuHelper().setItem(0, false, R.string.edit);//编辑完成


        // Created before bindListeners so toggleEditMode can clear it.
        selectedEmoticons = new SparseArray<>();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {


        adapter.setClickListener(new EmoticonAdapter.EmoticonClickListener() {
            @Override
            public void onEmoticonClick(View view, RecordInfo recordInfo, int position) {
                // The count is read back from the adapter after each click, so the label always
                // shows the adapter's current selection size.
                getHeadLoader(adapter.getSelectedFiles().size());
            }

        });


        moveToFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> items = adapter.getSelectedFiles();
                // With nothing selected the tap does nothing; otherwise the selected names are
                // queued with a time value of 0.
                if (items.size() > 0) {
                    FileUploadProcess fileUploadProcess = FileUploadProcess.ofFileNamesWithTime(0L, items);
                    activity.addTask(fileUploadProcess);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = adapter.getSelectedFiles();

                // The confirm dialog appears only when something is selected, and the delete task
                // is queued only after the user confirms.
                if (items.size() > 0) {
                    new CommonDialog.Builder(activity).
                            setTitleRes(R.string.sure_delete_emoticon).
                            setConfirmButton(new CommonDialog.ButtonClickListener() {

                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    FileUploadProcess fileQueryProcess = FileUploadProcess.ofFileNames(items);
                                    activity.addTask(fileQueryProcess);
                                    return true;
                                }
                            }).
                            setCancelButton(null).
                            show();
                }
            }
        });


        // On the delete notification the selection is emptied, the label is reset to blank through
        // getHeadLoader(0), the grid is redrawn and a success toast is shown.
        activity.getMainApp().getStatusManager().setListener("notify_key_delete", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean result) {
                AppLogger.logDebug("CustomEmoticonView NOTIFY_KEY_DELETE ");


                adapter.getSelectedFiles().clear();
                getHeadLoader(0);
                adapter.notifyDataSetChanged();

                ToastHelper.showMessageRes(activity.getMainApp(), R.string.delete_success);
            }

            @Override
            public void onItemChanged(int page, int pageCount, String key) {

            }
        });


        // Handled like the delete notification but without a toast.
        activity.getMainApp().getStatusManager().setListener("notify_key_update", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean result) {
                AppLogger.logDebug("CustomEmoticonView NOTIFY_KEY_UPDATE ");


                adapter.getSelectedFiles().clear();
                getHeadLoader(0);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onItemChanged(int page, int pageCount, String key) {

            }
        });


    }


    /**
     * Sets the selection label: 0 gives an empty string, and any other count is put into the
     * has_select_item_count format, so 3 fills that string's placeholder with 3.
     */
    public void getHeadLoader(final int selectNum) {
        if (selectNum == 0) {//当前没有选择
            selectNumText.setText("");
        } else {
            String selectCount = String.format(activity.getStringRes(R.string.has_select_item_count), selectNum);
            selectNumText.setText(selectCount);
        }
    }


    /**
     * Each call inverts the mode; leaving edit mode hides the foot bar, restores the "edit" label
     * and empties selectedEmoticons, while entering it shows the bar and relabels the item "done".
     * The label is refreshed last from the adapter's selection size.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.setSelectMode(editMode);
        footBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        int strId = editMode ? R.string.done : R.string.edit;
        ((BaseActivityWithToolBar) activity).getMenuHelper().setItem(0, false, strId);
        if (!editMode) {//切换为普通模式的话 清空选中数组
            selectedEmoticons.clear();
        }
        getHeadLoader(adapter.getSelectedFiles().size());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves edit mode without closing the screen, so a second tap is needed to
                // close the activity.
                if (editMode) {//是编辑模式点常规就取消编辑
                    toggleEditMode();
                } else {
                    activity.closeActivity();
                }
                break;
            case R.id.item_first:
                toggleEditMode();
                break;

        }
        // Returns true for every item id, including ids not listed above.
        return true;
    }

}
