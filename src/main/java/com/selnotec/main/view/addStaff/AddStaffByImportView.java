/*
 * Lets the user pick phone contacts and append them as new staff rows to the application's shared
 * add-staff manager. ContactImportState holds the contacts, section indexes and selection, and
 * ContactsStaffAdapter renders them. attachActivity builds both and opens the loading dialog,
 * onCreateView wires the list, side letter bar and pinned section header, and onShow asks for
 * READ_CONTACTS before contacts are loaded. Taps toggle selection within the activity's remaining
 * capacity and keep menu item 0's count in step. Choosing that item copies every selected contact
 * into the manager and finishes with result 1.
 */
package com.selnotec.main.view.addStaff;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.addStaff.AddStaffByImportActivity;
import com.selnotec.main.adapter.staff.ContactsStaffAdapter;
import com.selnotec.main.objmgr.list.ContactImportState;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ContactEntry;
import com.selnotec.main.viewData.ListItemData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.bar.SideBar;

import zallarix.com.permissionmodule.PermissionCallback;

/**
 * 通过通讯录导入员工
 */

public class AddStaffByImportView extends BaseView {

    //ui control
    private ListView listView;
    /**
     * Pinned section header: topCharView shows the current section letter, and topLayout is
     * shifted up by a negative top margin while the next section's first row pushes against it.
     */
    private TextView topCharView;
    private LinearLayout topLayout;
    private SideBar sideBar;
    /**
     * Shown, with the authorization text, only through setEmptyState(true), where it takes the
     * place of the side bar and header.
     */
    private TextView noTipsView;
    private TextView dialogView;//for show the section
    private WaitDialog loadingDialog;//show when loading

    //data
    private AddStaffByImportActivity importActivity;
    /**
     * Owns the contact list, its section indexes and the current selection; a new one is created
     * on each attachActivity call and shared with the adapter.
     */
    private ContactImportState manager;
    private ContactsStaffAdapter adapter;
    /**
     * First visible row seen by the previous onScroll call; starting at -1 makes the first call
     * always reset the header, since a real row is never -1.
     */
    private int lastFirstVisibleItem = -1;


    public AddStaffByImportView() {
        super();

        setLayoutRes(R.layout.add_staff_by_import);
    }

    /**
     * Pairs construction with attachActivity, so the manager, adapter and loading dialog exist
     * before onCreateView runs.
     */
    public static AddStaffByImportView create(BaseActivity activity) {
        AddStaffByImportView view = new AddStaffByImportView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast ties this view to AddStaffByImportActivity; any other activity type throws
        // ClassCastException here.
        this.importActivity = (AddStaffByImportActivity) activity;

        manager = new ContactImportState(this.importActivity);
        // Adapter and manager refer to each other: the adapter reads the manager's section indexes
        // and contacts, and the manager is given the adapter back.
        adapter = new ContactsStaffAdapter(importActivity, manager.getSectionIndexes(), manager.getContactsByNumber());
        manager.setAdapter(adapter);

        //show loading
        showLoading(importActivity.getString(R.string.msg_loading_please_hold_on));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.lv_contacts);

        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topCharView = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sb_sidebar);
        noTipsView = (TextView) rootView.findViewById(R.id.tv_no_tips);
        dialogView = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogView);

        //set the side bar touch
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(char ch) {
                // getPositionForSection answers -1 when no contact falls under the touched letter,
                // and the list then stays where it is.
                int position = adapter.getPositionForSection(ch);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ops is the current selection count and prohibitOps the number of staff the
                // activity still accepts; for example, with 3 left and 3 already picked, tapping
                // an unselected row only shows the limit toast.
                int ops = manager.getSelectedCount();
                int prohibitOps = importActivity.getLeftAvailableSize();
                ContactEntry contact = manager.getContactsByNumber().getAt(position);

                if (!contact.isSelected()) {//未选择,勾选
                    if (ops == prohibitOps) {
                        Toast.makeText(importActivity, "当前最多只能选择" + prohibitOps + "个员工", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The contact's flag is set only when the manager accepts it, so a refused add
                    // leaves the row unticked.
                    if (manager.addSelected(contact)) {
                        contact.setSelected(true);
                    }
                } else {//已选择,除选
                    manager.removeSelected(contact);
                    contact.setSelected(false);
                }

                //更新顶部统计
                getHeadLoader(manager.getSelectedCount());

                // Redraws the rows so the tick marks match the flags just changed.
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section value is used as a character code: it is printed through a (char)
                // cast, and section + 1 is looked up as the following section, whose first row is
                // nextSection.
                int section = adapter.getSectionForPosition(firstVisibleItem);
                int nextSection = adapter.getPositionForSection(section + 1);
                // && binds tighter than ||, so the header is reset whenever the first visible row
                // changes, and also on every call while the list sits at row 0.
                if (firstVisibleItem != lastFirstVisibleItem || firstVisibleItem == 0 && lastFirstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    topLayout.setLayoutParams(layoutParams);
                    topCharView.setText(String.valueOf((char)section));
                }
                // When the second visible row opens the next section, the header slides up by how
                // far the first row's bottom is above the header height. For example, with a 40 px
                // header and a bottom at 25, the top margin becomes -15. It returns to 0 once the
                // bottom is at or below 40.
                if (nextSection == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(layoutParams);
                        } else {
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                topLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // The adapter is created in attachActivity before the list view exists, so it is given the
        // list only here.
        listView.setAdapter(adapter);
        adapter.setListView(listView);


        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs on every onShow. Granting loads contacts through the manager, while a denial shows
        // the empty state and closes the loading dialog opened in attachActivity.
        PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                new PermissionCallback() {
                    @Override
                    public boolean onShowRationale(String[] permissions) {
                        return false;
                    }

                    @Override
                    public void onGranted() {
                        manager.loadContacts();
                    }

                    @Override
                    public void onDenied() {
                        setEmptyState(true);
                        dismissLoading();
                    }
                }, "");
    }

    /**
     * Keeps menu item 0 in step with the selection. With two contacts it is enabled and titled
     * with the consume string followed by (2); at zero it is disabled and shows the plain title.
     */
    private void getHeadLoader(int count) {
        if (count > 0) {
            importActivity.getMenuHelper().setItemEnabled(0, true);
            importActivity.getMenuHelper().setItemTitle(0, importActivity.getString(R.string.consume) + "(" + count + ")");
        } else {
            importActivity.getMenuHelper().setItemEnabled(0, false);
            importActivity.getMenuHelper().setItemTitle(0, importActivity.getString(R.string.consume));
        }
    }

    /**
     * The authorization text is always set. status true shows it and hides the side bar and
     * header, and false does the reverse; INVISIBLE keeps their layout space.
     */
    public void setEmptyState(boolean status) {
        String showText = importActivity.getString(R.string.authorization);
        noTipsView.setText(showText);
        noTipsView.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        sideBar.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        topLayout.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    private void showLoading(String message) {
        // Any earlier dialog is dismissed first, so at most one is held in loadingDialog.
        dismissLoading();
        loadingDialog = new WaitDialog(importActivity);
        loadingDialog.show(message, new WaitDialog.CancelCallback() {
            @Override
            public boolean shouldCancel() {
                return true;
            }
        });
    }

    /** Reads the phone's contacts into the list (once the permission is granted). */
    public void loadContacts() {
        manager.loadContacts();
    }

    public void dismissLoading() {
        // Does nothing when no dialog has been shown; the field keeps referring to the dismissed
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                importActivity.onBackClicked();
                break;
            case R.id.item_first:
                // Each selected contact becomes a name and phone row. Its department source is the
                // staff detail at the add-staff manager's selected index, so every imported
                // contact gets that same department.
                for (int i = 0; i < manager.getSelectedCount(); i++) {
                    ContactEntry contact = manager.getSelected().get(i);
                    ListItemData data = new ListItemData(contact.getName(), contact.getPhone());
                    data.setSource(importActivity.getMainApp().getAddStaffManager().getStaffDetail(importActivity.getMainApp().getAddStaffManager().getSelectedIndex()));
                    importActivity.getMainApp().getAddStaffManager().addItem(data);
                }
                // Closes with result code 1 and no intent data.
                importActivity.setResult(1, null);
                importActivity.finish();
                break;
        }
        return true;
    }
}
