/*
 * Screen for managing friend groups held by an SpListManager: it shows them in a draggable list,
 * lets the user add a group or rename one, and sends each change as a FriendSpMessage task through
 * the attached SpManagerActivity. attachActivity must run before onCreateView, because it builds
 * the manager and the adapter that onCreateView gives to the list. The add and rename dialogs
 * share the inputDialog field and the pendingAction flag, which makes confirm do nothing while a
 * request is marked in progress. Replies come in through the two handlers set in
 * registerCallbacks, which close open dialogs, clear pendingAction when an add fails, and react
 * when the selected group is changed elsewhere. SpItemSource reads rows from the manager and
 * writes drag swaps back to it.
 */
package com.selnotec.main.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ctrlb.draggablelist.DraggableListData;
import com.ctrlb.draggablelist.DraggableListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SpManagerActivity;
import com.selnotec.main.adapter.SpManagerDragAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.SpListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SpManagerView extends BaseView {
    private SpManagerActivity spManagerActivity = null;
    private RelativeLayout addGroupLayout = null;
    private DraggableListView listView = null;
    private SpListManager spManager = null;
    // -1: 无进行中的操作, 0: 修改分组名, 1: 添加分组
    private int pendingAction = -1;
    /**
     * Created the first time updateProgress needs it and reused for every later request.
     */
    private WaitDialog progressDialog = null;
    private SpManagerDragAdapter adapter = null;
    /**
     * Holds whichever add or rename dialog was opened last; each opener first dismisses one that
     * is still showing, and the reply handlers set it to null after closing it so later handlers
     * skip it.
     */
    private CommonDialog inputDialog = null;
    /**
     * Set on every list click, even for rows that cannot be renamed; the object-data handler
     * compares its key against incoming entries, and while it is null no entry is filtered out.
     */
    private IndexedViewData2 selectedSp = null;

    public SpManagerView() {
        super();
        setLayoutRes(R.layout.sp_manager_view);
    }

    public static SpManagerView newInstance(BaseActivity activity) {
        SpManagerView view = new SpManagerView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Returns early when the same activity is attached again, so a repeat call does not
        // rebuild the manager and adapter and lose the loaded list.
        if (spManagerActivity == activity) return;

        super.attachActivity(activity);

        spManagerActivity = (SpManagerActivity) activity;
        // A new manager is loaded from the activity here, and the adapter and SpItemSource below
        // both read from it, so it must exist before they are built.
        spManager = new SpListManager();
        spManager.loadSpList(activity);

        // The column key "item1" is the same key SpItemSource stores each title under, and the id
        // is the view that the adapter fills with that text.
        String[] itemText = {"item1"};
        int[] item1Id = {R.id.sp_name};

        //*Create the adapter with a layout
        adapter = new SpManagerDragAdapter(spManagerActivity, new SpItemSource(),
                R.layout.sp_manager_item, itemText, item1Id,
                R.drawable.bg_striped_img, R.drawable.ic_move_sp,
                spManagerActivity, spManager);

        spManager.setAdapter(adapter);
    }

    @Override
    public void onResumeView() {
        // Requests the group list with sub-command 4 only when the manager holds no groups, so
        // resuming with data already loaded sends nothing; notifyListChanged sends the same
        // request.
        if (spManager != null && spManager.getViewCount() == 0) {
            FriendSpMessage message = FriendSpMessage.createWithSubCmd(4);
            spManagerActivity.addTask(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout set in the constructor, and every lookup below
        // depends on the rootView returned here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        addGroupLayout = (RelativeLayout) rootView.findViewById(R.id.add_sp_group);

        listView = (DraggableListView) rootView.findViewById(R.id.draggable_list_view);

        // The footer row gets a click listener with an empty body, so tapping it does nothing.
        View footerView = inflater.inflate(R.layout.drag_listview_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // Drag styling uses a white hover color at 0.8 alpha, and dragging is then switched on.
        listView.setHoverColor(Color.parseColor("#FFFFFF"));
        listView.setHoverAlpha(0.8f);
        listView.setDragStatus(true);

        // Listeners are set last because they use addGroupLayout and listView, which are looked up
        // above.
        setupListeners();

        return rootView;
    }

    /**
     * Wires the add row and the list rows to input dialogs. Both confirm handlers run their checks
     * in the same order: busy, duplicate name, empty name, offline, and only then send.
     */
    private void setupListeners() {
        addGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog that is still showing is closed before a new one replaces it in
                // inputDialog.
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }

                inputDialog = new CommonDialog.Builder(spManagerActivity)
                        .setCancelType(1)
                        .setTitleRes(R.string.new_sp_name)
                        .setInputFiltersRes(R.string.new_sp_name,
                                InputFilters.maxLengthFilter(15),
                                new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Any non-empty text clears the error line and shows the
                                        // clear icon; an empty field only hides the icon and
                                        // leaves any error text in place.
                                        if (s != null && s.toString().length() > 0) {
                                            inputDialog.setMessageText("");
                                            inputDialog.getClearIcon().setVisibility(View.VISIBLE);
                                        } else {
                                            inputDialog.getClearIcon().setVisibility(View.GONE);
                                        }
                                    }
                                })
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // While a request is pending, confirm returns at once, so a second
                                // add cannot be sent before the first one is settled.
                                if (pendingAction != -1) {
                                    return true;
                                }

                                String input = dialog.getInputText();

                                //判断通讯录是否已有同名的好友分组
                                for (int i = 0; i < spManager.getViewCount(); i++) {
                                    // Compares the trimmed input with every existing title, and
                                    // returning false keeps the dialog open with the error shown.
                                    // Example: input " Work " matches an existing group titled
                                    // "Work".
                                    if (spManager.getViewOf(i).getTitle().equals(input.trim())) {
                                        dialog.setMessageRes(R.string.sp_already_have);
                                        return false;
                                    }
                                }

                                String newName = input.trim();
                                // This check runs after the duplicate loop, so an input made only
                                // of spaces reaches it only when no group has an empty title.
                                if (TextUtils.isEmpty(newName)) {
                                    dialog.setMessageRes(R.string.the_name_of_friend_sp_could_not_be_null);
                                    return false;
                                }

                                // Network state 0 shows the net error message and returns true
                                // without sending; the failed checks above instead return false
                                // with an error shown in the dialog.
                                if (spManagerActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                                    spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.net_error_operation_not_available));
                                    return true;
                                }

                                // pendingAction is set before sending so that updateProgress takes
                                // the adding branch and any repeated confirm is ignored.
                                pendingAction = 1;
                                notifyAddFriendSp(newName);
                                updateProgress(true, pendingAction);

                                dialog.hideSoftKeyboard();
                                return true;
                            }
                        })
                        .setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                dialog.hideSoftKeyboard();
                                return true;
                            }
                        })
                        .show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }

                // The tapped group is stored before the type check, so selectedSp changes even
                // when no dialog opens.
                selectedSp = spManager.getViewOf(position);

                AppLogger.logInfo("spManager", "SpManagerView, onItemClick, spType= "
                        + selectedSp.getPosition());

                // Only entries whose getPosition() is 0 can be renamed; any other value returns
                // without showing a dialog.
                if (selectedSp.getPosition() != 0) {
                    return;
                }

                inputDialog = new CommonDialog.Builder(spManagerActivity)
                        .setCancelType(1)
                        .setTitleRes(R.string.edit_sp_name)
                        .setInputHint(R.string.edit_sp_name,
                                selectedSp.getLabel(),
                                InputFilters.maxLengthFilter(15),
                                new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // While the user types, only the duplicate-name and
                                        // network error texts are cleared; the empty-name message
                                        // stays until confirm is pressed again.
                                        if (s != null && s.toString().length() > 0 && inputDialog != null) {
                                            String errorMessage = inputDialog.getMessageView().getText().toString();
                                            if (errorMessage.equals(spManagerActivity.getStringRes(R.string.sp_already_have))
                                                    || errorMessage.equals(spManagerActivity.getStringRes(R.string.net_error_operation_not_available))) {
                                                inputDialog.setMessageText("");
                                            }
                                        }
                                    }
                                })
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // Same busy guard as the add dialog: nothing is sent while another
                                // request is pending.
                                if (pendingAction != -1) {
                                    return true;
                                }

                                String modifyName = dialog.getInputText();
                                // A null input is treated as empty, so the trim and checks below
                                // cannot fail on null.
                                if (modifyName == null) {
                                    modifyName = "";
                                }

                                //判断通讯录是否已有同名的好友分组
                                for (int i = 0; i < spManager.getViewCount(); i++) {
                                    // A title match at the tapped position means the name did not
                                    // change, so the dialog closes and nothing is sent; a match at
                                    // any other index is a duplicate. Example: renaming row 2 to
                                    // its own title closes quietly, while renaming it to row 0's
                                    // title shows the error.
                                    if (spManager.getViewOf(i).getTitle().equals(modifyName.trim())) {
                                        if (i != position) {
                                            dialog.setMessageRes(R.string.sp_already_have);
                                            return false;
                                        } else {
                                            dialog.hideSoftKeyboard();
                                            return true;
                                        }
                                    }
                                }

                                if (modifyName != null) {
                                    modifyName = modifyName.trim();
                                }

                                // The empty-name check comes after the duplicate loop, as in the
                                // add dialog.
                                if (TextUtils.isEmpty(modifyName)) {
                                    dialog.setMessageRes(R.string.the_name_of_friend_sp_could_not_be_null);
                                    return false;
                                }

                                // Offline handling works as in the add dialog, but it also hides
                                // the keyboard before returning.
                                if (spManagerActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                                    spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.net_error_operation_not_available));
                                    dialog.hideSoftKeyboard();
                                    return true;
                                }

                                // The selected entry is cast to read its key, and
                                // ChatTarget.parseId turns that key into the int id sent with
                                // sub-command 16.
                                ScheduleViewData spData = (ScheduleViewData) selectedSp;

                                pendingAction = 0;
                                int modifySpId = ChatTarget.parseId(spData.getKey());
                                notifyModifySpName(modifySpId, modifyName);
                                updateProgress(true, pendingAction);

                                dialog.hideSoftKeyboard();
                                return true;
                            }
                        })
                        .setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                dialog.hideSoftKeyboard();
                                return true;
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * With visible true and action 1, it shows a wait message for 5000 ms, and on timeout clears
     * pendingAction, requests the list again and shows a done message. With action 0, it does
     * those three steps at once and shows no dialog; any other action shows nothing. With visible
     * false, it only dismisses a dialog that is showing.
     */
    private void updateProgress(boolean visible, int action) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = new WaitDialog(spManagerActivity);
            }

            // A dialog still showing from an earlier request is dismissed before it is reused.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (action) {
                case 1:
                    progressDialog.showTimed(spManagerActivity.getStringRes(R.string.friend_sp_is_adding), 5000, new WaitDialog.TimeoutCallback() {
                        @Override
                        public boolean shouldDismiss() {
                            pendingAction = -1;
                            notifyListChanged();
                            spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.modify_already_done));
                            return true;
                        }
                    });
                    break;
                case 0:
                    pendingAction = -1;
                    notifyListChanged();
                    spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.modify_already_done));
                    break;
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void notifyAddFriendSp(String friendSpName) {
        AppLogger.logInfo("spManager",
                "SpManagerView, notifyBGAddFriendSp, 通知后台添加好友分组, friendSpName= " + friendSpName);

        // Sub-command 0, carrying one name, asks for a new group to be added.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(0);
        message.setOneSpName(friendSpName);
        spManagerActivity.addTask(message);
    }

    private void notifyListChanged() {
        // Sub-command 4 with no payload, the same request onResumeView sends to fill an empty
        // list.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(4);
        spManagerActivity.addTask(message);
    }

    private void notifyModifySpName(int modifySpId, String modifySpName) {
        AppLogger.logInfo("spManager",
                "SpManagerView, notifyBGModifySpName, 通知后台修改好友分组名, modifySpId= " + modifySpId
                        + ", modifySpName= " + modifySpName);

        // Sub-command 16 carries both the group id and the new name.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(16);
        message.setModifyOneSpId(modifySpId);
        message.setModifyOneSpName(modifySpName);
        spManagerActivity.addTask(message);
    }

    @Override
    protected void registerCallbacks() {
        // Code 3 carries FriendSpMessage replies and code 2 carries ObjectInfoMessage updates;
        // each is rebuilt from the message's data bundle.
        registerHandler(3, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FriendSpMessage message = FriendSpMessage.fromBundle(msg.getData());
                int subCMD = message.getCMD();

                AppLogger.logInfo("spManager",
                        "SpManagerView, FriendSpPM, subCMD= " + subCMD);

                switch (subCMD) {
                    case 0:
                    case 2:
                    case 3:
                    case 16:
                    case 17:
                        // For sub-commands 0, 2, 3, 16 and 17, any open input dialog and the
                        // adapter's delete dialog are closed and dropped; pendingAction is left
                        // unchanged here.
                        if (inputDialog != null) {
                            inputDialog.hideSoftKeyboard();
                            inputDialog.dismiss();
                            inputDialog = null;
                        }

                        if (adapter != null && adapter.getDeleteDialog() != null) {
                            adapter.getDeleteDialog().hideSoftKeyboard();
                            adapter.getDeleteDialog().dismiss();
                            adapter.clearDeleteDialog();
                        }
                        break;
                    case 14:
                        // Sub-command 14 reports that adding failed: it clears pendingAction and
                        // hides the wait dialog so a new request can be made, then closes the
                        // input dialog and shows the failure message.
                        pendingAction = -1;
                        updateProgress(false, pendingAction);

                        if (inputDialog != null) {
                            inputDialog.hideSoftKeyboard();
                            inputDialog.dismiss();
                            inputDialog = null;
                        }

                        spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.fail_to_add_friend_sp));
                        break;
                }
            }
        });
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage objectDataPM = ObjectInfoMessage.fromBundle(msg.getData());

                // getLevel() is used as the number of entries that are read with getText(i).
                int objDataNum = objectDataPM.getLevel();

                AppLogger.logInfo("spManager",
                        "SpManagerView, ObjectDataPM, objDataNum= " + objDataNum);

                for (int i = 0; i < objDataNum; i++) {
                    // Entries whose text differs from the selected group's key are skipped; with
                    // no selection, every entry is processed.
                    if (selectedSp != null && !selectedSp.getKey().equals(objectDataPM.getText(i))) {
                        continue;
                    }

                    // Only sub-command 3 does anything: it closes the open input dialog and delete
                    // dialog, and shows the already-changed message once for each one it closed.
                    switch (objectDataPM.getSubCMD()) {
                        case 3:
                            if (inputDialog != null) {
                                inputDialog.hideSoftKeyboard();
                                inputDialog.dismiss();
                                inputDialog = null;
                                spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.friend_sp_is_already_changed));
                            }

                            if (adapter != null && adapter.getDeleteDialog() != null) {
                                adapter.getDeleteDialog().hideSoftKeyboard();
                                adapter.getDeleteDialog().dismiss();
                                adapter.clearDeleteDialog();
                                spManagerActivity.showMessage(spManagerActivity.getStringRes(R.string.friend_sp_is_already_changed));
                            }
                            break;
                    }

                    // The loop stops after the first entry that is not skipped, so the switch runs
                    // at most once per message.
                    break;
                }
            }
        });
    }

    //每个ListView的item就是一个HashMap对象，此类为adapter提供数据来源。
    class SpItemSource implements DraggableListData {
        //ListView行数据
        private ArrayList<HashMap<String, String>> items;

        SpItemSource() {
            // loadItems builds one map per group into items, but getCount and getItem read the
            // manager directly instead of that list.
            loadItems();
        }

        void loadItems() {
            items = new ArrayList<>();

            //形成ListView行的数据
            for (int i = 0; i < spManager.getViewCount(); i++) {
                //一行作为一个item显示在ListView的当前位置
                HashMap<String, String> map = new HashMap<>();

                map.put("item1", spManager.getViewOf(i).getTitle());

                items.add(map);
            }
        }

        @Override
        //返回item的个数
        public int getCount() {
            // The count comes from the manager, so it reflects additions and swaps without
            // reloading items.
            return spManager.getViewCount();
        }

        @Override
        //返回某个位置的item
        public HashMap<String, String> getItem(int position) {
            // Builds a new map on every call from the current title at that position.
            HashMap<String, String> map = new HashMap<>();

            map.put("item1", spManager.getViewOf(position).getTitle());
            return map;
        }

        @Override
        //返回某个位置的item的id，即item在列表的位置
        public long getItemId(int position) {
            return position;
        }

        @Override
        //对两个item进行换位置
        public void swap(int position1, int position2) {
            // The swap is applied only to the manager, which getItem and getCount read, so the new
            // order appears on the next read; items is not reordered.
            spManager.swapItems(position1, position2);
        }
    }
}
