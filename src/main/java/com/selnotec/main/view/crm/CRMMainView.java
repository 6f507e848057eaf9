/*
 * Runs the CRM main screen: a ViewPager whose pages come from createPage, a CrmFootBar for the
 * bottom tabs, and a toolbar and title that follow the selected page. onCreateView first calls
 * initTabs, which rewrites the static tab index fields from the user's CRM permissions. Every
 * later branch compares currentPage against those fields. A swipe, or a foot bar tap that moves
 * the pager through onValueChanged, reaches onPageSelected and then selectPage. selectPage updates
 * the header, hides the old page, resumes the new one and sets the search hint.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.activity.crm.CRMMainActivity;
import com.selnotec.main.adapter.crm.CRMPageAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.OnValueChangedListener2;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.bar.CrmFootBar;
import com.selnotec.main.widget.menu.expandmenu.TargetProductMenu;

@ViewLayoutId(R.layout.act_crm_main)
public class CRMMainView extends BaseView implements CRMPageAdapter.PageFactory, OnValueChangedListener2 {
    private ViewPager viewPager = null; //页面显示控件
    private CrmFootBar tabIndicator = null; //Tab 指示器
    private CRMPageAdapter pageAdapter = null; //页管理器
    private int pageCount = 0; //页的数量
    private CRMMainActivity crmActivity = null; //页面所属activity
    /**
     * Starts at 0, matching the pager's first position; selectPage moves it and keeps the old
     * value only long enough to hide that page.
     */
    private int currentPage = 0; //当前页序号

    /**
     * Static, so every instance shares these indexes; initTabs replaces the defaults on each
     * onCreateView and gives -1 to a tab the user lacks permission for, a value no pager position
     * can equal, so checks against a hidden tab never match.
     */
    public static int customTab = 0, orderTab = 1, shipTab = 2, paybackTab = 3, statisticsTab = 4; //页面类型

    /**
     * Attaches the activity before returning, so crmActivity is set before any lifecycle call.
     */
    public static CRMMainView newInstance(BaseActivity activity) {
        CRMMainView ret = new CRMMainView();
        ret.attachActivity(activity);
        return ret;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast requires a CRMMainActivity; its title, search and toolbar calls are used
        // throughout.
        crmActivity = (CRMMainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //获取对象
        viewPager = (ViewPager) rootView.findViewById(R.id.vpMain);
        // Must run before the foot bar and adapter are built, since both take the page count it
        // returns and the listeners compare against the indexes it assigns.
        pageCount = initTabs(); //初始化tabs，并返回页面数量
        tabIndicator = new CrmFootBar(rootView, pageCount);
        // Foot bar taps come back through onValueChanged.
        tabIndicator.setListener(this);

        //设置页面处理对象
        pageAdapter = new CRMPageAdapter(this, pageCount);
        // The adapter was given this view as its PageFactory, so its pages are built by
        // createPage.
        viewPager.setAdapter(pageAdapter);

        //设置回调函数
        setupListeners();

        return rootView;
    }

    /**
     * 初始化tabs，按权限分配页序号，未开放的页为-1
     */
    private int initTabs(){
        // Indexes are handed out in the fixed order custom, order, ship, payback, statistics, and
        // tabs without permission are skipped. Example: with only perm200, perm400 and perm500,
        // orderTab=0, paybackTab=1, statisticsTab=2, the other two are -1, and 3 is returned.
        int tabId = 0;

        CrmMainState mainState = activity.getMainApp().getCrmMainState();
        if (mainState.hasPerm100()) {
            customTab = tabId++;
        }
        else {
            customTab = -1;
        }
        if(mainState.hasPerm200()){
            orderTab = tabId++;
        }
        else {
            orderTab = -1;
        }
        if (mainState.hasPerm300()){
            shipTab = tabId++;
        }
        else {
            shipTab = -1;
        }
        if(mainState.hasPerm400()){
            paybackTab = tabId++;
        }
        else {
            paybackTab = -1;
        }

        if(mainState.hasPerm500()){
            statisticsTab = tabId++;
        }
        else {
            statisticsTab = -1;
        }
        // Number of granted tabs, one past the highest index assigned; 0 when none are granted.
        return tabId;
    }


    /**
     * 设置回调函数
     */
    private void setupListeners(){
        //tab监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            // Keeps the foot bar indicator in step with the drag, passing the page index and
            // scroll fraction.
            @Override
            public void onPageScrolled(int idx, float arg1, int arg2) {
                //位置移动
                tabIndicator.setProgress(idx, arg1);
            }

            // ViewPager fires this for swipes and for setCurrentItem alike, so both routes end in
            // selectPage.
            @Override
            public void onPageSelected(int idx) {
                //切换页面
                tabIndicator.select(idx, pageCount);
                selectPage(idx);
            }
        });

        //标题栏监听
        ((BaseActivityWithScreen)activity).setTitleClickListener(new View.OnClickListener() {
            // Acts only while the statistics page is current, opening that page's time dialog if
            // the adapter has it; the casts assume a BaseActivityWithScreen and a
            // CRMStatisticsMainView.
            @Override
            public void onClick(View v) {
                //头部右侧的切换时间按钮
                if (currentPage == statisticsTab) {
                    BaseView view = pageAdapter.getPage(statisticsTab);
                    if (view != null) {
                        CRMStatisticsMainView StatisticsView = (CRMStatisticsMainView)view;
                        StatisticsView.showTimeDialog();
                    }
                }
            }
        });

    }

    /**
     * 选择底Tab按钮事件
     */
    @Override
    public void onValueChanged(int value) {
        //选择某页面
        if(value == customTab) { //切换到客户
            // Only the customer and order tabs report a tap count; the pager switch below runs for
            // every value.
            StatisticsHelper.reportCount(10448, 0);
        }
        else if (value == orderTab) { //切换到订单
            StatisticsHelper.reportCount(10453, 0);
        }
        // Switches without scroll animation; onPageSelected then calls selectPage when the
        // position changes.
        viewPager.setCurrentItem(value, false);
    }


    /**
     * 判断CRM按键消息归属
     */
    @Override
    public boolean handleKey(int to) {
        // Claims a key event only when its target equals the followed id in the CRM state.
        return activity.getMainApp().getCrmMainState().getFollowId() == to;
    }

    /**
     * 切换页面
     */
    private void selectPage(int idx){
        AppLogger.logFatal("crm~", "CRMMainView,pageChange, " + idx);
        // Saved so the page being left can be hidden after currentPage moves on.
        int preIdx = currentPage;
        currentPage = idx;
        BaseView view;

        //更新头部
        updateHeader();

        //挂断time回调
        if (currentPage != statisticsTab) {
            // The time title is only hidden here; the statistics page's setArrowState shows it again.
            crmActivity.getSecondTitle().setVisibility(View.GONE);
            crmActivity.setTitleIconVisible(false);
        }

        //更新视图
        if (pageAdapter != null) {
            //隐藏上个页面
            view = pageAdapter.getPage(preIdx);
            // The adapter may have no page for an index, so each lookup is null-checked.
            if (view != null) {
                view.onHide();
            }

            //显示当前页面
            view = pageAdapter.getPage(currentPage);
            if (view != null) {
                //统计报表特殊处理
                if (currentPage == statisticsTab) {
                    CRMStatisticsMainView StatisticsView = (CRMStatisticsMainView)view;
                    // The statistics page has its arrow state reset before resuming; the order
                    // branch adds nothing.
                    StatisticsView.setArrowState(false);
                }
                else if (currentPage == orderTab) {
                }
                // Both resume calls run on every switch, view refresh first, then the lifecycle
                // resume.
                view.onResumeView();
                view.onResume();
            }
        }

        // 修改搜索框的名称
        if (currentPage == customTab) {
            // Payback and ship share one hint; on the statistics page the previous hint is left as
            // it was.
            crmActivity.setSearchHint(R.string.search_friend_custome_name);
        }
        else if (currentPage == orderTab) {
            crmActivity.setSearchHint(R.string.search_friend_order_name);
        }
        else if (currentPage == paybackTab) {
            crmActivity.setSearchHint(R.string.search_custom_name);
        }
        else if (currentPage == shipTab) {
            crmActivity.setSearchHint(R.string.search_custom_name);
        }

    }

    /**
     * 更新头部
     */
    private void updateHeader() {
        // 0 means no title was chosen, so the fallback branch leaves the current title unchanged.
        int titleResId = 0;
        // Slots 0, 1 and 2 carry the search, menu and more icons, matching item_first, item_second
        // and item_third in onOptionsItemSelected.
        ToolbarMenu tbm = crmActivity.launchProxy();

        AppLogger.logFatal("crm~", "CRMMainView,updateHead, " + currentPage);
        //更新头部
        if(currentPage == customTab){ //客户页面
            tbm.setItem(0, true, R.drawable.btn_search);
            // The menu slot is gated per page: perm600 for customers, perm800 for orders.
            if (activity.getMainApp().getCrmMainState().hasPerm600()) {
                tbm.setItem(1, true, R.drawable.btn_menu);
            }
            else {
                tbm.setItemVisible(1, false);
            }
            tbm.setItemVisible(2, false);
            titleResId = R.string.custom_list;
        }
        else if(currentPage == orderTab){ //订单页面
            tbm.setItemVisible(2, false);

            tbm.setItem(0, true, R.drawable.btn_search);
            if (activity.getMainApp().getCrmMainState().hasPerm800()) {
                tbm.setItem(1, true, R.drawable.btn_menu);
            }
            else {
                tbm.setItemVisible(1, false);
            }
            titleResId = R.string.order_list;
        }  else if (currentPage == statisticsTab) { //报表统计
            //关闭左侧按钮
            tbm.setItemVisible(0, false);
            tbm.setItemVisible(1, false);

            // 有权限时显示更多按钮
            if(activity.getMainApp().getCrmMainState().getPrivFlag() == 1) {
                tbm.setItem(2, true, R.drawable.bar_btn_more);
            }
            else {
                tbm.setItemVisible(2, false);
            }

            titleResId = R.string.statistics;
        } else if (currentPage == paybackTab) { //收款页面
            tbm.setItem(0, true, R.drawable.btn_search);
            tbm.setItemVisible(1, false);
            tbm.setItemVisible(2, false);

            titleResId = R.string.payback;
        } else if (currentPage == shipTab) { //发货页面
            tbm.setItem(0, true, R.drawable.btn_search);
            tbm.setItemVisible(1, false);
            tbm.setItemVisible(2, false);

            titleResId = R.string.ship;
        } else {
            // currentPage matches no granted tab, so all three slots are hidden.
            tbm.setItemVisible(0, false);
            tbm.setItemVisible(1, false);
            tbm.setItemVisible(2, false);
        }


        //修改跟新header的Title
        if (titleResId != 0) {
            crmActivity.setTitle(titleResId);
        }
    }

    /**
     * 标题栏按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, whether or not it was handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackClicked();
                break;
            case R.id.item_first:
                // 显示搜索框
                crmActivity.enterSearch();
                break;
            case R.id.item_second:
                // 弹出新建列表框
                onAddClicked();
                break;
            case R.id.item_third:
                // 显示更多
                showExpandMenu();
                break;
        }
        return true;
    }

    /**
     * 显示展开菜单
     */
    private void showExpandMenu(){
        if (currentPage == statisticsTab) {
            //有权限才显示
            if(activity.getMainApp().getCrmMainState().getPrivFlag() == 1) {
                TargetProductMenu.create(activity, crmActivity.getToolbar());
            }
        }
    }

    //点击添加按钮
    private void onAddClicked() {
        //新建客户
        if (currentPage == customTab) {
            StatisticsHelper.reportCount(10449, 0);
            // The second argument selects the form: 1 for a customer here, 2 for an order below.
            ActivitySwitcher.switchToCRMCreateOrEdit(activity, 1, 0, null);
        } else if (currentPage == orderTab) { //新建订单
            StatisticsHelper.reportCount(10454, 0);
            ActivitySwitcher.switchToCRMCreateOrEdit(activity, 2, 0, null);
        }

    }

    /**
     * 产生对象
     */
    @Override
    public BaseView createPage(int idx) {
        // The index is matched against the static tab fields; a position that matches none gets a
        // plain transparent placeholder view.
        BaseView ret = null;
        AppLogger.logFatal("crm~", "CRMMainView,getView, " + idx);

        if(idx == paybackTab){ //创建收款
            ret = CRMPaybackMainView.newInstance(activity);
        }
        else if(idx == customTab) { //创建客户
            ret = CRMCustomMainView.create(activity);
        }
        else if(idx == orderTab){ //创建订单
            ret = CRMOrderMainView.create(activity);
        }
        else if(idx == statisticsTab) {//统计报表
            ret = CRMStatisticsMainView.newInstance(activity);
        }
        else if(idx == shipTab){ //创建发货
            ret = CRMDeliveryMainView.create(activity);
        }
        else {
            ret = BaseView.create(activity, R.layout.act_transparent);
        }

        ret.onResumeView();
        // Only position 0, the page shown first, is resumed at creation; later pages are resumed
        // by selectPage when they are selected.
        if(idx == 0){
            ret.onResume();
        }
        return ret;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the current page so it refreshes along with this view.
        if (pageAdapter != null) {
            BaseView view = pageAdapter.getPage(currentPage);
            if (view != null) {
                view.onResumeView();
                view.onResume();
            }
        }
    }

    @Override
    public void onResumeView() {
        // The header is rebuilt only when isReusable() returns true.
        if (isReusable()) {
            updateHeader();
        }
    }

}
