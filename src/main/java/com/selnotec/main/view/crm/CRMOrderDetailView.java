/*
 * Shows one order's detail screen: a header with state, name, customer, owner and payback totals,
 * above a tab pager of sub-pages filtered by permission. setOrderItem stores the order and queues
 * a detail request. The command 47 handler merges the reply into orderItem and calls refreshView,
 * or marks the order deleted. Tabs come from parallel key and title lists built once. Each pager
 * page wraps a CRMOrderDetailSubListView whose inner detail view is cached in subViews by key.
 * selectTab jumps to a tab and, if its detail view doesn't exist yet, keeps the position pending
 * until the page factory builds it.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.crm.CRMOrderDetailActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.detail.BaseDetailView;
import com.selnotec.main.objects.crm.detail.DeliveryListView;
import com.selnotec.main.objects.crm.detail.PaybackListView;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.crm.CRMLabelView;
import com.selnotec.main.widget.menu.expandmenu.OrderMenu;

import java.util.ArrayList;
import java.util.List;

@ViewLayoutId(R.layout.crm_order_detail)
public class CRMOrderDetailView extends BaseView{

    private CRMOrderDetailActivity crmActivity = null ; //所属Activity
    //相关界面
    private CRMLabelView stateView; //订单状态
    private TextView businessNameText; //订单名字
    private TextView closeMessageText; //订单关闭提示
    private TextView customTitleText; //客户
    private TextView customText; //客户名字
    private TextView chargeMenTitleText; //负责人
    private TextView chargeMenText; //负责人名字
    private RelativeLayout paybackLayout; //收款记录
    private TextView alreadyPaybackText; //已收款
    private TextView inPaybackText; //剩余款

    private TabViewPager tabPager = null; //页面切换控件参数
    /**
     * Together with pendingTabValue, holds a jump that selectTab requested before the matching
     * detail view existed; -1 in either field means nothing is pending.
     */
    private int pendingTabType = -1;
    private int pendingTabValue = -1;
    private ViewPagerAdapter tabAdapter = null; //视图页面管理器
    private CRMOrderItemData orderItem = null; //相关订单项
    private CRMCustomViewData customData = null; //相关订单对应的客户

    /**
     * Detail views keyed by tab key (0, 3 or 4), filled in as the pager creates pages.
     */
    private SparseArray<BaseDetailView> subViews = null; //页面视图列表
    /**
     * Set when a failed detail reply carries this order's id; after that, page switches are
     * ignored, the header shows the deleted state and the more menu shows a message instead.
     */
    private boolean orderDeleted = false; //订单是否被删除

    public static CRMOrderDetailView newInstance(BaseActivity activity){
        CRMOrderDetailView view = new CRMOrderDetailView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity){
        // Attaching the same activity again returns early; the cast below requires a
        // CRMOrderDetailActivity.
        if(crmActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        crmActivity = (CRMOrderDetailActivity)activity;
    }
    /**
     * 加载xml界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        //相关界面
        stateView = (CRMLabelView)rootView.findViewById(R.id.stateView);
        businessNameText = (TextView)rootView.findViewById(R.id.businessNameTv);
        tabPager = (TabViewPager)rootView.findViewById(R.id.viewpagerTag);
        closeMessageText = (TextView)rootView.findViewById(R.id.tvCloseMessage);
        customTitleText = (TextView)rootView.findViewById(R.id.tvCustomTitle);
        customText = (TextView)rootView.findViewById(R.id.tvCustom);
        chargeMenTitleText = (TextView)rootView.findViewById(R.id.tvChargeMenTitle);
        chargeMenText = (TextView)rootView.findViewById(R.id.tvChargeMen);
        paybackLayout = (RelativeLayout)rootView.findViewById(R.id.rlPayback);
        alreadyPaybackText = (TextView)rootView.findViewById(R.id.tvAlreadyPayback);
        inPaybackText = (TextView)rootView.findViewById(R.id.tvInPayback);

        //设置回调函数
        bindListeners();

        return rootView; //返回界面
    }

    @Override
    public boolean handleKey(int to) {
        return crmActivity.getMainApp().getCrmMainState().getFollowId() == to;
    }

    /**
     * 设置回调函数
     */
    private void bindListeners(){
        //客户详情
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer detail only when the order has a client id, a customer record
                // came with the detail reply and perm100 is held.
                if(orderItem.getClientID() != 0 && customData != null && activity.getMainApp().getCrmMainState().hasPerm100()) {
                    ActivitySwitcher.switchToCRMCustomDetail(activity, customData.getId());
                }
            }
        };
        customTitleText.setOnClickListener(listener);
        customText.setOnClickListener(listener);

        //页面切换回调
        subViews = new SparseArray<>();
        // subViews is created just above, so selectTab relies on onCreateView having run.
        tabPager.setOnPageSelectedInterface(new TabViewPager.OnPageSelectedListener() {

            /**
             * 切换页时
             * @param index : 切换到哪一页
             */
            @Override
            public void onPageSelected(int index) {
                //订单已经删除，不再执行动作
                if(orderDeleted){
                    return;
                }
                //统计订单详情里操作数量
                switch (getTabTypes().get(index)){
                    case 3: //发货记录
                        StatisticsHelper.reportCount(10462, 0);
                        break;
                    case 4: //收款记录
                        StatisticsHelper.reportCount(10461, 0);
                        break;
                }

                // Pushes the current order into the newly selected detail view, since only the key
                // 0 page receives data when it is created.
                refreshSubView(orderItem);
            }
        });
        List<String> titles = getTabTitles();
        // With no permitted tabs the pager is hidden and tabAdapter stays null, which makes
        // refreshSubView return at once.
        if(titles.size() <= 0){
            tabPager.setVisibility(View.GONE);
        }
        else {
            tabPager.setVisibility(View.VISIBLE);
            // The page data are the tab keys; each key arrives as the data object handed to
            // createView.
            tabAdapter = new ViewPagerAdapter();
            tabAdapter.setData(getTabTypes(), new ViewPagerAdapter.ItemViewFactory(){

                @Override
                public BaseView createView(int index, Object data) {
                    // Each page is a new container; the detail view inside it is what gets cached
                    // and given data.
                    CRMOrderDetailSubListView view = CRMOrderDetailSubListView.newInstance(crmActivity);
                    Integer key = (Integer) data;
                    int keyInt = key.intValue();
                    AppLogger.logTrace("mirror_zh", "CRMOrderDetailView:onCreateView:117:index+" + index + ",keyInt=" + keyInt);
                    BaseDetailView subView = view.createPage(keyInt);
                    // 如果有跳转，指派页面
                    if (pendingTabType != -1 && pendingTabValue != -1) {
                        // A pending jump applies only when the new detail view matches its type (3
                        // delivery, 4 payback), and is then cleared; otherwise it waits for a
                        // later page.
                        boolean bSwitch = false;
                        if(pendingTabType == 3 && subView instanceof DeliveryListView){
                            bSwitch = true;
                        }
                        else if (pendingTabType == 4 && subView instanceof PaybackListView) {
                            bSwitch = true;
                        }

                        // 匹配的到界面，选择
                        if (bSwitch) {
                            subView.setPosition(pendingTabValue);
                            pendingTabType = -1;
                            pendingTabValue = -1;
                        }
                    }
                    // The Integer is unboxed for the compare; only the order info page gets data
                    // at creation.
                    if(key == 0){
                        subView.setData(orderItem, customData);
                    }

                    // An existing entry for a key is never replaced, so the first view built for
                    // it stays cached.
                    if(subViews.get(keyInt) == null){
                        subViews.put(keyInt, subView);
                    }

                    // The adapter receives the container, not the inner detail view.
                    return view;
                }});
            tabPager.setAdapter(tabAdapter);
            tabPager.updateTabs(titles);
        }
    }

    private void refreshSubView(CRMOrderItemData od) {
        if (tabAdapter == null) {
            return;
        }

        // The adapter's current position indexes the key list, and that key picks the cached
        // detail view to refresh.
        int index = tabAdapter.getCurrentPosition();
        if (index < 0 || index > getTabTypes().size()) {
            return;
        }

        int keyInt = getTabTypes().get(index);
        BaseDetailView bpv = subViews.get(keyInt);
        if(bpv != null){
            bpv.setData(od, customData);
        }
    }

    /**
     * 设置信息（由外界调用）
     */
    public void setOrderItem(CRMOrderItemData od){
        // A null order leaves the screen through the activity's back handling.
        if(od == null){
            crmActivity.onBackClicked();
            return;
        }

        //保存订单、更新公司信息
        orderItem = od;
        // The company id is set from the followed id before the request; the reply handler sets it
        // again after merging.
        orderItem.setCompanyID(crmActivity.getMainApp().getCrmMainState().getFollowId());
        requestOrderDetail();
    }

    private void requestOrderDetail() {
        if (orderItem == null) {
            return;
        }
        // Subcommand 9 requests the order detail; the reply is handled in case 9 of the command 47
        // handler.
        CrmProcessMessage crmPm = CrmProcessMessage.create(9);

        //将订单相关内容缓存到crmPM
        crmPm.setOrderItem13(0, orderItem);
        activity.addTask(crmPm); //加入队列
    }

    public void selectTab(int type , int position) {
        List<Integer> keys = getTabTypes();
        // Types that are not among the permitted tabs are ignored.
        if (keys.contains(type)) {
            tabPager.setCurrentItem(keys.indexOf(type));
            // Example: with keys [3, 4], selectTab(4, 2) moves to pager index 1; if the payback
            // view is cached it gets position 2 at once, otherwise type 4 and position 2 are kept
            // pending.
            BaseDetailView view = subViews.get(type);
            if(type == 3 && view instanceof DeliveryListView){
                view.setPosition(position);
            }
            else if(type == 4 && view instanceof PaybackListView){
                view.setPosition(position);
            }
            else {
                // A new pending jump overwrites any earlier one.
                pendingTabValue = position;
                pendingTabType = type;
            }
        }
    }

    /**
     * 设置各页面名字以及显示参数
     */
    private void refreshView(){
        //还未加载完成
        if(orderItem == null){
            return;
        }

        //订单被删除
        if (orderDeleted) {
            // A deleted order only gets the deleted name and label; the other header fields keep
            // what they showed before.
            businessNameText.setText(crmActivity.getStringRes(R.string.order_already_delete));
            stateView.setColorAndTextRes(R.color.text_light_gray, R.string.already_delete);
            return;
        }

        //刷新子视图
        refreshSubView(orderItem);

        //设置状态
        stateView.applyStatus(orderItem.getState(), orderItem.isBusinessSwitch());

        //设置订单名
        businessNameText.setText(orderItem.getBusinessName());


        //设置收款记录
        int state = orderItem.getState();
        boolean valid = orderItem.isBusinessSwitch();
        // States 6 and 7 show paid and remaining amounts, but the branch below hides this layout
        // again when the business switch is off.
        if(state == 6 || state == 7){
            paybackLayout.setVisibility(View.VISIBLE);
            alreadyPaybackText.setText(String.valueOf(orderItem.getReturnedMoney()));
            inPaybackText.setText(orderItem.getInPaybackMoney());
        }
        else {
            paybackLayout.setVisibility(View.GONE);
        }

        //设置该订单的可设置项目
        if(!valid) {
            // With the business switch off, the close message replaces the customer and owner
            // rows; INVISIBLE keeps their space in the layout.
            closeMessageText.setVisibility(View.VISIBLE);
            customTitleText.setVisibility(View.INVISIBLE);
            customText.setVisibility(View.INVISIBLE);
            chargeMenTitleText.setVisibility(View.INVISIBLE);
            chargeMenText.setVisibility(View.INVISIBLE);
            paybackLayout.setVisibility(View.GONE);
        }
        else{
            closeMessageText.setVisibility(View.INVISIBLE);
            customTitleText.setVisibility(View.VISIBLE);
            customText.setVisibility(View.VISIBLE);
            chargeMenTitleText.setVisibility(View.VISIBLE);
            chargeMenText.setVisibility(View.VISIBLE);
            // Without a customer record, both the owner and customer fields read no_belong.
            if(customData == null){
                chargeMenText.setText(R.string.no_belong);
                customText.setText(R.string.no_belong);
            }
            else {
                String customName = customData.getCustomName();
                // Customer state -100 adds the deprecated hint to the shown name.
                if(customData.getCustomState() == -100) { //客户已经删除
                    customName = customName + crmActivity.getStringRes(R.string.deprecated_hint);
                }
                chargeMenText.setText(customData.getChargeName());
                customText.setText(customName);
            }
        }
    }

    /**
     * Parallel lists built by loadTabs: the title at each index labels the tab whose key sits at
     * the same index.
     */
    List<String> fragmentTitles;
    List<Integer> fragmentKeys;

    private List<String> getTabTitles() {
        loadTabs();
        return fragmentTitles;
    }

    private void loadTabs() {
        // Built only on first use, so the tab set stays fixed for the life of this view.
        if( (fragmentTitles != null) && (fragmentKeys != null) ){
            return;
        }

        fragmentTitles = new ArrayList<String>();
        fragmentKeys = new ArrayList<Integer>();

        // Keys match the sub-list's createPage keys (0 order info, 3 delivery, 4 payback); for
        // example, perm202 and perm203 alone give keys [3, 4].
        CrmMainState mainState = crmActivity.getMainApp().getCrmMainState();
        if (mainState.hasPerm201()) {
            fragmentKeys.add(0); //订单详情
            fragmentTitles.add(crmActivity.getStringRes(R.string.order_detail));
        }

        if (mainState.hasPerm202()) {
            fragmentKeys.add(3); //发货记录
            fragmentTitles.add(crmActivity.getStringRes(R.string.ship_record));
        }
        if (mainState.hasPerm203()) {
            fragmentKeys.add(4); //收款记录
            fragmentTitles.add(crmActivity.getStringRes(R.string.payback_record));
        }
    }

    private List<Integer> getTabTypes() {
        loadTabs();
        return fragmentKeys;
    }

    /**
     * 标题栏按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //相当于点返回键
                crmActivity.onBackClicked();
                break;
            case R.id.item_first:
                //弹出更多
                if (orderDeleted) {
                    crmActivity.showMessageRes(R.string.order_delete);
                    return true;
                }
                OrderMenu.create(crmActivity, crmActivity.getToolbar(), orderItem);
                break;
        }
        // Returns true for every item.
        return true;
    }

    /**
     * 注册所有命令与回调函数（事件）
     */
    @Override
    protected void registerCallbacks()
    {
        //crm事件：订单详情与订单行为
        registerHandler(47, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // The message bundle is rebuilt into a CrmProcessMessage, and its subcommand picks
                // the branch.
                CrmProcessMessage crmPm = CrmProcessMessage.fromBundle(msg.getData());
                switch (crmPm.getSubCMD()) {
                    case 9: { //获得订单详情
                        // On success, the returned customer (which may be null) and the detail are
                        // merged into the stored orderItem, and the client id and name follow that
                        // customer.
                        if (crmPm.isFlag5()) { //是否获取成功
                            customData = crmPm.getViewData();

                            //原始数据库数据
                            CRMOrderItemData details = crmPm.getOrderItem13(0);
                            orderItem.setDataByOrderDetail(details, customData);

                            if (customData == null) { //没有对应客户
                                orderItem.setClientID(0);
                            } else {
                                orderItem.setClientID(customData.getId());
                                orderItem.setClientName(customData.getCustomName());
                            }
                            orderItem.setCompanyID(crmActivity.getMainApp().getCrmMainState().getFollowId());

                        } else if (crmPm.getInt("order_id") == orderItem.getBusinessID()) { //删除订单
                            // A failed reply counts as a deletion only when its order_id matches
                            // this order; other failures just refresh the view.
                            crmActivity.showMessageRes(R.string.order_delete);
                            orderDeleted = true;
                        }

                        // Runs after both success and failure.
                        refreshView(); //刷新页面
                    }
                    break;
                    case 51: { //更新订单状态
                        // The reply text is shown for every order_opt; only opts 0 to 3 with the
                        // success flag update the state and switch and refresh the view.
                        activity.showMessage(crmPm.getText4());
                        int opt = crmPm.getInt("order_opt");
                        switch (opt) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                if(crmPm.isFlag5()) {
                                    int state = crmPm.getInt("order_state");
                                    int valid = crmPm.getInt("order_switch");
                                    orderItem.setState(state);
                                    orderItem.setIsBusinessSwitch(valid);
                                    refreshView();
                                }
                                break;
                        }
                    } break;
                }
            }
        });
    }

}
