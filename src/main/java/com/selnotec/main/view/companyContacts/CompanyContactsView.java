/*
 * Builds the company contacts screen, a two-tab pager (by nickname and by department) with a
 * search list and a company switcher in the title bar. attachActivity must run first: it creates
 * the CompanyContactManager that the adapters, page views, dialog and callbacks all share.
 * onCreateView then builds the pager, whose pages come from createView through the page keys. The
 * title click opens a company list dialog, and a pick goes through onListSelection to switch the
 * manager's current company and reload the visible page. Search text goes to the manager, and its
 * results come back through the listener registered under key "3", which refreshes the search
 * list.
 */
package com.selnotec.main.view.companyContacts;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.CompanyContactsActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.adapter.company.ContactListAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * @描述 机构通讯录界面
 */
public class CompanyContactsView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
    private CompanyContactsActivity contactsActivity    = null;     // 当前所属的Activity
    private CompanyContactManager contactsManager       = null;     // 机构通讯录管理器
    private TabViewPager tabViewPager                   = null;     // 按昵称/部门显示切换控件
    private ViewPagerAdapter pagerAdapter               = null;     // 分页视图适配器对象
    private ContactListAdapter contactListAdapter     = null;     // 搜索结果列表适配器对象
    /**
     * Rebuilt on each title click; kept so that cancel, pick and background messages can dismiss
     * the one on screen.
     */
    private CommonDialog selectionDialog        = null;     // 公司列表选择对话框

    public CompanyContactsView()
    {
        setLayoutRes(R.layout.act_company_contacts);
    }

    /** @描述 创建机构通讯录页面
     */
    public static CompanyContactsView create(BaseActivity activity)
    {
        CompanyContactsView view = new CompanyContactsView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // The cast below throws ClassCastException for any other activity type, so this view only
        // works under CompanyContactsActivity.
        super.attachActivity(activity);

        // 设置当前的Activity引用、机构通讯录管理器对象
        contactsActivity = (CompanyContactsActivity) activity;
        // The manager must exist before the calls below, since the title, the dropdown icon, the
        // message handlers and the search adapter all read it.
        contactsManager = new CompanyContactManager();

        // 下拉菜单初始化、通讯录管理器初始化
        contactsActivity.initSecModule
        (
            contactsManager.initCurrentCompany(contactsActivity.getMainApp())
        );

        // Runs after initCurrentCompany so the company count is already loaded when choosing
        // whether to show the arrow.
        updateDropdownIcon(false);

        // 注册通讯录管理器的消息处理
        contactsManager.registerHandlers(contactsActivity);

        // 设置搜索列表适配器
        contactListAdapter =
                new ContactListAdapter(contactsActivity,contactsManager);

        // The search list adapter shares the same manager, so it shows whatever results the
        // manager holds.
        contactsActivity.setAdapter(contactListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // 查找已创建的View组件
        tabViewPager = (TabViewPager) rootView.findViewById(R.id.tab_viewpager);

        // 设置分页视图适配器
        pagerAdapter = new ViewPagerAdapter();
        // The keys "0" and "1" give the two pages in order, and each page is built by createView
        // below with this view as factory.
        pagerAdapter.setData(createPageKeys(), this);
        tabViewPager.setAdapter(pagerAdapter);
        // The tab labels are in the same order as the page keys: nickname for key 0, department
        // for key 1.
        tabViewPager.updateTabs
        (
            CollectionUtils.toList
            (
                contactsActivity.getStringRes(R.string.by_nick_name),
                contactsActivity.getStringRes(R.string.by_department)
            )
        );

        // 绑定事件监听器
        bindListeners();

        return rootView;
    }

    /** @描述 更新下拉菜单图标
     * @param dialogShown true=向上箭头；false=向下箭头
     */
    private void updateDropdownIcon(boolean dialogShown)
    {
        // With one company, or none, there is nothing to switch to, so the arrow is hidden; with 3
        // companies the arrow points up while the dialog is open and down otherwise.
        if(contactsManager.getCompanyCount() < 2)
        {
            contactsActivity.setTitleIconVisible(false);
        }
        else
        {
            contactsActivity.setTitleIcon(dialogShown?R.drawable.ic_arrow_drop_up:R.drawable.ic_arrow_drop_down);
        }
    }

    /** @描述 绑定机构通讯录页面各控件的事件监听器
     */
    private void bindListeners()
    {
        // 设置页面标题栏单击事件监听器
        contactsActivity.setTitleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same threshold as updateDropdownIcon, so a click on a title with no arrow does
                // nothing.
                if(contactsManager.getCompanyCount() < 2) return;

                StatisticsHelper.reportCount(10147,0);
                showSelectionDialog();
            }
        });

        // 标签切换控件选择改变时的事件监听器
        tabViewPager.setOnPageSelectedInterface(new TabViewPager.OnPageSelectedListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Position 1 is the department page, so entering it only reports a count.
                if (position == 1)
                {
                    StatisticsHelper.reportCount(10145,0);       // 切换到按部门页
                    return;
                }

                // 获取按部门显示的子界面
                final BaseView baseView = pagerAdapter.getViewAt(1);
                if(baseView == null)
                {
                    AppLogger.logInfo("companyContact~","CompanyContactsView(onPageSelected) : baseView is null");
                    return;
                }

                // 部门通讯录界面执行页面切换时的动作
                if(baseView instanceof CompanyContactsByDepartmentView)
                {
                    ((CompanyContactsByDepartmentView) baseView).closeMemberDrawer();
                }
            }
        });

        // 联系人点击事件
        contactListAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener ()
        {
            @Override
            public void onItemClick(View view,int position)
            {
                // The value 3 passed here is the same one used as the key for the data listener
                // registered below.
                contactsManager.clickCompanyItem(activity, 3,position);
            }
            @Override
            public void onItemLongClick(View view, int position) {}
        });

        /*搜索框事件监听器（根据用户输入的字符动态的实时搜索列表结果集）*/
        contactsActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener ()
        {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count)
            {
                final String string = s.toString();
                // Empty text clears the manager's results, refreshes the list and hides the
                // results panel instead of searching.
                if(TextUtils.isEmpty(string))
                {
                    // 清空搜索结果
                    if(contactsManager.getSearchResults() != null)
                    {
                        contactsManager.getSearchResults().clear();
                    }

                    // 通知列表更新数据
                    contactListAdapter.refreshList();
                    contactsActivity.hideResults();
                    if(contactsManager.getSearchResults() != null)
                    {
                        contactsManager.getSearchResults().clear();
                    }

                    // 通知列表更新数据
                    contactListAdapter.refreshList();
                    contactsActivity.hideResults();

                    return;
                }
                // Non-empty text starts a search in the manager; the results arrive later through
                // the DataChangeListener registered below.
                contactsManager.notifySearchCompanyContacts(activity,string);
            }

            @Override
            public void onSearchCleared(){}
        });

        // 注册数据监听器
        contactsManager.setListener
        (
            String.valueOf(3),
            new DataChangeListener ()
            {
                @Override
                public void onDataChanged(boolean success)
                {
                    // A finished search refreshes the search list from the manager's results and
                    // hides the results panel.
                    contactListAdapter.refreshList();
                    contactsActivity.hideResults();
                }

                @Override
                public void onItemChanged(int position, int seq, String data)
                {
                    // The data string is parsed as an integer item index, so a non-numeric value
                    // would throw NumberFormatException.
                    contactListAdapter.updateItem(Integer.valueOf(data));
                }
            }
        );
    }

    /** @描述 显示公司选择列表对话框
     */
    private void showSelectionDialog()
    {
        // 获取公司列表
        final LinkedList<Integer> companyIds = contactsManager.getCompanyIds();

        // 构建带标题公司列表数据集
        final HashList<Integer,String> companyNames = new HashList<>();
        // Two lists keyed by company ID in the manager's order: one holds the names, the other a
        // colour flag set to 1 for a blocked company and 0 otherwise.
        final HashList<Integer,Integer> companyColor = new HashList<>();
        for(Integer companyId : companyIds)
        {
            companyNames.putLast(companyId, contactsManager.getCompanyName(companyId));
            companyColor.putLast(companyId,contactsActivity.getMainApp().isEnterpriseBlocked(companyId) ? 1 : 0);
        }

        // 创建带标题公司列表对话框
        selectionDialog = new CommonDialog.Builder(contactsActivity)
                .setCancelType(2)
                .setListItemsColored(companyNames,companyColor)
                .setSelectedPosition(1)
                .setIndexListener(new CommonDialog.IndexListener ()
                {
                    // An index pick switches the company and leaves the dialog open.
                    @Override
                    public void onIndexSelected(int index) { onListSelection(index); }
                })
                .setPositionListener(new CommonDialog.PositionListener ()
                {
                    @Override
                    public void onPositionSelected(int position)
                    {
                        // A position pick switches the company and then closes the dialog.
                        onListSelection(position);
                        selectionDialog.dismiss();
                    }
                }).create();
        selectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // A cancel only resets the arrow, since the company does not change.
                updateDropdownIcon(false);
            }
        });

        // The dialog is placed and the arrow turned up before show, so both are set when the
        // dialog first appears.
        contactsActivity.positionDialog(selectionDialog);

        // 设置图标状态并显示对话框
        updateDropdownIcon(true);
        selectionDialog.show();
    }

    /** @描述 公司列表选择回调方法
     *
     * @param index 选中公司的序号
     */
    private void onListSelection(int index)
    {
        // 更新图标状态
        updateDropdownIcon(false);

        // The arrow is reset before these checks, so it points down even when the switch is
        // abandoned.
        if(pagerAdapter == null)
        {
            contactsActivity.showMessage(contactsActivity.getStringRes(R.string.user_data_is_error));
            AppLogger.logError("companyContact~","CompanyContactsView(onListSelection) : adapter is null");
            return;
        }

        // 获取当前选中的标签页
        final int curPos = pagerAdapter.getCurrentPosition();

        // 查找当前界面对象
        final BaseView baseView = pagerAdapter.getViewAt(curPos);
        if(baseView == null)
        {
            contactsActivity.showMessage(contactsActivity.getStringRes(R.string.user_data_is_error));
            AppLogger.logError("companyContact~","CompanyContactsView(onListSelection) : baseView is null");
            return;
        }

        final MainApp application = contactsActivity.getMainApp();
        final UserViewData userData = application.getUserViewData();

        // 执行通讯录切换
        if(!contactsManager.setCurrentCompany(contactsActivity, index)) return;

        // 更新二级菜单名称以及切换公司菜单显示
        contactsActivity.initSecModule(contactsManager.getCurrentCompanyName());
        // Menu item 1 is shown only when user data exists and grants permission for the newly
        // current company.
        contactsActivity.launchProxy().setItemVisible
        (
            1, userData != null && userData.isPermissionTrue(contactsManager.getCurrentCompanyId())
        );

        // 刷新通讯录内容（仍展示当前界面）
        if(baseView instanceof CompanyContactsByLetterView)
        {
            ((CompanyContactsByLetterView) baseView).reloadData();
        }
        else if(baseView instanceof CompanyContactsByDepartmentView)
        {
            ((CompanyContactsByDepartmentView) baseView).reloadData();
        }
    }

    @Override
    public boolean handleKey(int storage)
    {
        // Answers true only when the key equals the manager's current company ID.
        return contactsManager.getCurrentCompanyId() == storage;
    }

    @Override
    public void onResumeView()
    {
        // 判断adapter是否为空
        if (pagerAdapter == null)
        {
            return;
        }

        // 获取当前界面对象
        final int curPos = pagerAdapter.getCurrentPosition();
        // Resume is forwarded only to the visible page.
        final BaseView baseView = pagerAdapter.getViewAt(curPos);
        if (baseView != null) baseView.onResumeView();
        MainApp application = contactsActivity.getMainApp();
        UserViewData userData = application.getUserViewData();
        if(userData == null)
        {
            // Without user data, menu item 1 is hidden and the guide check is skipped.
            contactsActivity.launchProxy().setItemVisible(1, false);
            return;
        }
        contactsActivity.launchProxy().setItemVisible(1, userData.isPermissionTrue(contactsManager.getCurrentCompanyId()));

        // The guide needs a reusable view, more than one user and an unseen
        // "guide_company_contact_0" key.
        if(isReusable() && userData.hasMultipleUsers() && application.getGuideBubbleManager().isNeedShowGuide(contactsActivity,"guide_company_contact_0"))
        {
            showGuide();
        }
    }

    /** @描述 显示切换公司的界面提示
     */
    private void showGuide()
    {
        // The Handler posts to the looper of the thread that calls showGuide and runs the bubble
        // 50 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The guide is marked shown before it is displayed, so later resumes will not show
                // it again.
                contactsActivity.getMainApp().getGuideBubbleManager().setShownGuideBubble(contactsActivity, "guide_company_contact_0");
                BubblePopup.createFromResource
                (
                    activity,
                    R.string.click_change_company_contact,
                    contactsActivity.getSecondTitle(),
                    new BubblePopup.ArrowPointProvider()
                    {
                        @Override
                        public void computeArrowPoint(Rect viewRect, Point arrowPoint)
                        {
                            // The arrow points at the bottom centre of the second title; a rect
                            // with left 100, right 300 and bottom 80 gives the point (200, 80).
                            arrowPoint.x = (viewRect.left + viewRect.right) / 2;
                            arrowPoint.y = viewRect.bottom;
                        }
                    }
                ).setArrowMarginLeft
                (
                    ScreenInfo.dpToPx(10.0F, activity)
                ).show();
            }
        }, 50);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                contactsActivity.onBackClicked();
                break;

            case R.id.item_first:
                StatisticsHelper.reportCount(10146,0);      // 发起搜索点击量
                contactsActivity.enterSearch();
                break;

            case R.id.item_second:
                StatisticsHelper.reportCount(10144,0);      // 添加联系人界面点击量
                ActivitySwitcher.switchToAddContacts(contactsActivity);
                break;
        }

        // Returns true for every item, matched or not, so the event counts as handled here.
        return true;
    }

    @Override
    public BaseView createView(int index, Object data)
    {
        // The page key arrives as a String and is parsed to an int; a non-numeric key would throw
        // NumberFormatException.
        final int key = Integer.valueOf((String)data);
        switch (key)
        {
            case 0:
                return CompanyContactsByLetterView.createView(contactsActivity,contactsManager);

            case 1:
                return CompanyContactsByDepartmentView.createView(contactsActivity,contactsManager);

            default:
                // Any key other than 0 or 1 gets a view built from the transparent layout.
                return create(contactsActivity, R.layout.act_transparent);
        }
    }

    /** @描述 创建分页视图的标签页对应的key列表
     */
    private static List<String> createPageKeys()
    {
        // The list order sets the tab positions: "0" is the first tab and "1" the second.
        final List<String> keys = new LinkedList<>();
        keys.add(String.valueOf(0));
        keys.add(String.valueOf(1));

        return keys;
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();

        // Each member is released and then set to null, so a second call skips what was already
        // released.
        if(pagerAdapter != null)
        {
            pagerAdapter.releaseViews();
            pagerAdapter = null;
        }

        if(contactListAdapter != null)
        {
            contactListAdapter.release();
            contactListAdapter = null;
        }

        if(contactsManager != null)
        {
            contactsManager.release();
            contactsManager = null;
        }

        if(selectionDialog != null)
        {
            selectionDialog.dismissSafely();
            selectionDialog = null;
        }

        // After release the activity and pager references are null, so no callback may use them
        // once this has run.
        contactsActivity = null;
        tabViewPager = null;
    }

    @Override
    protected void registerCallbacks()
    {
        // 注册企业信息改变消息
        registerHandler(41, new CmdRouter.CmdListener ()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Only sub-commands 3 and 7 of message 41 are handled; any other is ignored.
                final EnterpriseProcess myData = EnterpriseProcess.fromBundle(msg.getData());
                switch (myData.getSubCMD())
                {
                    case 3:
                    {
                        final UserViewData userData = contactsActivity.getMainApp().getUserViewData();
                        // For sub-command 3 the region ID is removed from the user data, and the
                        // company dialog is closed so it cannot list a stale entry.
                        final int deleteCompanyId = myData.getRegion();

                        if(userData != null)
                        {
                            userData.removeDay(deleteCompanyId);
                        }

                        if(selectionDialog != null)
                        {
                            selectionDialog.dismiss();
                        }

                        // The screen is closed only when the region in the message is the current
                        // company.
                        if(!contactsManager.isCurrentCompany(deleteCompanyId)) return;

                        contactsActivity.onBackClicked();
                    }
                        break;

                    case 7:
                    {
                        // For sub-command 7 the manager stores the new title as that company's
                        // name, and when that succeeds the title bar is updated and the open
                        // dialog is closed so the next one shows the new name.
                        if(!contactsManager.setCompanyName(myData.getRegion(), myData.getTitle()))
                            return;

                        // 更新二级菜单名称显示，刷新切换机构列表菜单内容
                        contactsActivity.initSecModule(contactsManager.getCurrentCompanyName());

                        if(selectionDialog != null)
                        {
                            selectionDialog.dismiss();
                        }
                    }
                        break;
                }
            }
        });
    }
}
