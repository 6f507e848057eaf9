/*
 * Shows CRM sales statistics for one selected time range. It sends a request task through the
 * activity and fills the widgets when the reply comes back. refreshData first redraws from
 * statisticsCache, which is keyed by the filter's select time, and then asks for fresh numbers.
 * The command 47 handler stores a reply only when its select time still matches the current
 * filter, then redraws. Staff rank rows need names and avatars: getHeadLoader requests them
 * lazily, and onManCountryFetched fills them in and redraws the ranking.
 */
package com.selnotec.main.view.crm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.activity.crm.CRMMainActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.crm.CRMExcellentStaff;
import com.selnotec.main.objects.crm.CRMStatisticsData;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.crm.StatisticsItemNormalView;
import com.selnotec.main.widget.crm.StatisticsItemRankView;
import com.selnotec.main.widget.crm.StatisticsItemSecondNormalView;
import com.selnotec.main.widget.crm.StatisticsItemThirdNormalView;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

public class CRMStatisticsMainView extends BaseView{

    /**
     * Filled by updateStatisticData with the waiting amount and completion; unlike most summary
     * items it gets no click listener in setListeners.
     */
    private StatisticsItemSecondNormalView targetItem;
    //待跟进订单
    private StatisticsItemSecondNormalView waitFinishItem;
    //客户统计
    private StatisticsItemThirdNormalView customItem;

    private StatisticsItemNormalView newOrderItem;
    //新增欠款
    private StatisticsItemNormalView newPaybackItem;
    /**
     * Shows up to getMaxSize rows of product name and count; updateNewDeliveries shows or hides
     * each row and the item as a whole.
     */
    private StatisticsItemThirdNormalView newDeliveryItem;
    //销售之星
    private StatisticsItemRankView excellentStaffItem;

    /**
     * Last statistics received for each select time (1, 2 or 3, as in initTimeOptions), so
     * switching back to a range can redraw at once before the new reply arrives. Each matching
     * reply replaces the entry.
     */
    private SparseArray<CRMStatisticsData> statisticsCache;
    /**
     * Head loaders keyed by ChatTarget hash key. Entries are only added, and each new one queues a
     * single info request when it is created.
     */
    private HashList<String, HeadViewData> staffDataCache;
    /**
     * Index of the signed-in user, used to build a different hash key for one's own rank row. It
     * is left unchanged (0 on a fresh view) when getUserViewData returns null.
     */
    private int selfStaffId;
    private StatisticFilter statisticFilter;
    private TextView timeText;
    private CRMMainActivity mainActivity;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Built lazily by initTimeOptions and read both for the title subtitle and for the dialog's
     * list rows.
     */
    private HashList<Integer, String> timeOptions;

    /**
     * The activity must be a CRMMainActivity, because attachActivity casts it.
     */
    public static CRMStatisticsMainView newInstance(BaseActivity act){
        CRMStatisticsMainView cv = new CRMStatisticsMainView();
        cv.attachActivity(act);
        cv.initialize();
        return  cv;
    }

    public CRMStatisticsMainView(){
        setLayoutRes(R.layout.sub_act_crm_statistics);
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowState(false);
    }

    @Override
    public void attachActivity(BaseActivity act){
        // Attaching the same activity again does nothing, so the layout is not inflated a second
        // time.
        if(activity == act){
            return;
        }
        // The cast throws ClassCastException for any other activity type.
        this.mainActivity = (CRMMainActivity)act;
        super.attachActivity(act);
        inflateView();
    }

    private void initialize() {
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreates both caches here, so every new view creation starts with no cached statistics
        // and no head loaders.
        super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srStatistic);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        targetItem = (StatisticsItemSecondNormalView) rootView.findViewById(R.id.svTarget);
        targetItem.setFirstSubContent(R.string.wait_finish_money);
        targetItem.setSecondSubContent(R.string.completion);

        //待跟进订单
        waitFinishItem = (StatisticsItemSecondNormalView) rootView.findViewById(R.id.svWaitFinishOrder);
        waitFinishItem.setFirstSubContent(R.string.wait_finish_order_num);
        waitFinishItem.setSecondSubContent(R.string.wait_payback_money);
        //新增客户
        customItem = (StatisticsItemThirdNormalView) rootView.findViewById(R.id.svCustomStatistics);
        // Row indices 0, 1 and 2 must match the indices that updateStatisticData fills with
        // setContent.
        customItem.setSubContent(0, activity.getStringRes(R.string.new_add_custom));
        customItem.setSubContent(1, activity.getStringRes(R.string.not_over_order_custom));
        customItem.setSubContent(2, activity.getStringRes(R.string.confirm_lost_custom));
        //新增订单
        newOrderItem = (StatisticsItemNormalView) rootView.findViewById(R.id.svNewOrder);
        //畅销产品
        newDeliveryItem = (StatisticsItemThirdNormalView) rootView.findViewById(R.id.svNewDelivery);
        //新增欠款
        newPaybackItem =(StatisticsItemNormalView) rootView.findViewById(R.id.svNewPayback);
        //销售之星
        excellentStaffItem = (StatisticsItemRankView) rootView.findViewById(R.id.svExcellentStaff);
        statisticsCache = new SparseArray<>();
        staffDataCache = new HashList<>();
        CrmMainState crmState = activity.getMainApp().getCrmMainState();
        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(crmState.getFollowId());
        int privFlag = crmState.getPrivFlag();
        statisticFilter.setPrivFlag(privFlag);
        // Defaults to 3, which initTimeOptions labels as the month option, so the first request
        // and the title use that range.
        statisticFilter.setSelectTime(3);
        // setListeners uses the widgets found above, so it must stay after the lookups.
        setListeners();
        UserViewData selfView = activity.getMainApp().getUserViewData();
        if(selfView != null){
            selfStaffId = selfView.getIndex();
        }
        return  rootView;
    }

    ///////////////////////初始化界面////////////////////
    private void setListeners(){
        // Pull-to-refresh only sends a new request; the spinner is stopped in the sub-command 11
        // handler.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        //客户统计
        customItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four summary items each pass a different number (1, 2, 4, 3) to
                // switchToStatisticsChar; the rank list opens its own detail screen instead.
                ActivitySwitcher.switchToStatisticsChar(activity, 1);
            }
        });

        //待跟单统计
        waitFinishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToStatisticsChar(activity, 2);
            }
        });

        //新增欠款统计
        newPaybackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToStatisticsChar(activity, 4);
            }
        });

        //销售阶段统计
        newOrderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToStatisticsChar(activity, 3);
            }
        });

        excellentStaffItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToExcellentStaffDetailList(activity);
            }
        });

    }


    //获取头像加载对象
    private HeadViewData getHeadLoader(int staffId){
        // The own staff id uses chat type 99 and every other id uses 0, so one id can map to two
        // cache keys. On a miss, an empty loader is created, stored and a request for its key is
        // queued. Its label and avatar arrive later through onManCountryFetched.
        int chatType = selfStaffId == staffId ? 99 : 0;
        String hashKey = ChatTarget.makeHashKey(chatType, staffId);
        HeadViewData viewData = staffDataCache.get(hashKey);
        if(viewData == null){
            viewData = new HeadViewData(hashKey);
            staffDataCache.putLast(hashKey, viewData);
            activity.addTask(ObjectInfoMessage.createWithText(0, viewData.getKey()));
        }
        return viewData;
    }

    //更新相关头像信息
    private void onManCountryFetched(ObjectInfoMessage objectInfoMessage){
        // getLevel is used as the number of returned entries, and each entry's text is a hash key.
        // Keys not in staffDataCache are skipped. The ranking is redrawn once, after the loop, and
        // only if at least one known loader changed.
        int num = objectInfoMessage.getLevel();
        boolean manUpdated = false;
        for(int i = 0; i < num; ++i){
            HeadViewData viewData = staffDataCache.get(objectInfoMessage.getText(i));
            if(viewData == null){
                continue;
            }
            viewData.setLabel(objectInfoMessage.getName(i));
            viewData.setHeadUrl(objectInfoMessage.getAvatar(i));
            manUpdated = true;
        }
        if(manUpdated){
            updateBestStaffs();
        }
    }


    @Override
    public void onResumeView() {
        // Runs on every resume: it resets the title arrow and reloads, which first shows any
        // cached numbers for the current range.
        super.onResumeView();
        setArrowState(false);
        refreshData();
    }

    /////////////////////获取统计信息流程//////////////////////////

    //向后台请求相关信息
    private void refreshData(){
        // Draws cached data before sending, so the screen shows the last known numbers while
        // waiting. With nothing cached, updateStatisticData returns early and the widgets keep
        // whatever they showed before.
        updateStatisticData();
        CrmProcessMessage request = CrmProcessMessage.create(11);
        request.setStatisticFilter(statisticFilter);
        activity.addTask(request);
    }

    //更新统计信息
    private void updateStatisticData(){
        AppLogger.logFatal("crm~", "CRMStatisticsMainView,updateStatisticData: " + statisticFilter.getSelectTime());
        // A cache miss leaves every widget unchanged, including the time stamp.
        CRMStatisticsData statisticsData = statisticsCache.get(statisticFilter.getSelectTime());
        if(statisticsData == null){
            return;
        }
        // The stamp shows when this redraw happened, not when the cached data was received.
        timeText.setText(TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd HH:mm:ss 更新"));
        updateBestStaffs();
        //总量统计
        targetItem.setFirstContent(CrmMainState.formatNumber(statisticsData.getWaitFinishMoney()));
        targetItem.setSecondContent(statisticsData.getCompletion());
        //待跟进订单
        waitFinishItem.setFirstContent(statisticsData.getUnFinishOrder());
        waitFinishItem.setSecondContent(CrmMainState.formatNumber(statisticsData.getUnReturnMoney()));
        //新增客户
        customItem.setContent(0, statisticsData.getNewAddCustom());
        customItem.setContent(1, statisticsData.getUnFinishOrderCustom());
        customItem.setContent(2, statisticsData.getConfirmLossCustom());
        //新增订单
        newOrderItem.setContent(statisticsData.getNewAddOrder());
        // The signed count is wrapped in a font tag whose colour is the decimal int from
        // ContextCompat.getColor, then rendered with Html.fromHtml. The string resource must
        // therefore take one format argument.
        String text = activity.getResources().getString(R.string.sign_some_order,
                "<font color='"+ContextCompat.getColor(activity, R.color.background_head_bar)+"'>"+statisticsData.getNewAddOrderSigned()+"</font>");
        newOrderItem.setSubContent(Html.fromHtml(text));
        //新增欠款
        newPaybackItem.setContent(statisticsData.getNewAddReturnMoney());
        String payTime = "<font color='"+ ContextCompat.getColor(activity, R.color.background_head_bar)+"'>"+statisticsData.getNewAddReturn()+"</font>";
        String showPayTime = activity.getResources().getString(R.string.rebate_n_count, payTime);
        newPaybackItem.setSubContent(Html.fromHtml(showPayTime));
        // Runs last; it hides the delivery item on its own when there is no data or the list is
        // empty.
        updateNewDeliveries();
    }

    //更新销售之星
    private void updateBestStaffs(){
        // Also called when head names arrive, so it rereads the cache itself. It hides the item
        // when there is no data or no staff.
        CRMStatisticsData statisticsData = statisticsCache.get(statisticFilter.getSelectTime());
        if(statisticsData == null){
            excellentStaffItem.setVisibility(View.GONE);
            return;
        }
        List<CRMStatisticsData.BestStaff> bestStaffs = statisticsData.getBestStaffs();
        int maxShow = excellentStaffItem.getMaxSize();
        // Example: with maxShow 3 and five staff, rows 0 to 2 are filled. With two staff, rows 0
        // and 1 are filled and the second loop hides row 2.
        int showSize = Math.min(maxShow, bestStaffs.size());
        if(showSize < 1){
            excellentStaffItem.setVisibility(View.GONE);
            return;
        }
        excellentStaffItem.setVisibility(View.VISIBLE);
        //设置销售之星
        int lastSaleMoney = -1;
        int lastRank = -1;
        for(int i = 0; i < showSize; ++i){
            CRMStatisticsData.BestStaff staff = bestStaffs.get(i);
            StatisticsItemRankView.RankItemHolder rankItem = excellentStaffItem.getRankItem(i);
            rankItem.setVisible(true);
            rankItem.setNameText(getHeadLoader(staff.getId()).getLabel());
            int saleMoney = staff.getSaleMoney();
            int rank = CRMExcellentStaff.getRankIndexByLastData(lastRank, lastSaleMoney, saleMoney);
            rankItem.updateCup(rank);
            rankItem.setContentText(String.format(activity.getStringRes(R.string.sale_count_n), saleMoney));
            // This second getHeadLoader call finds the entry created for the name just above, so
            // only one info request is queued per staff.
            rankItem.loadHead(activity,getHeadLoader(staff.getId()));
            lastSaleMoney = saleMoney;
            lastRank = rank;
        }
        // Hides rows left over from an earlier, longer list.
        for(int i = showSize; i < maxShow; ++i){
            excellentStaffItem.getRankItem(i).setVisible(false);
        }
    }

    private void updateNewDeliveries(){
        CRMStatisticsData statisticsData = statisticsCache.get(statisticFilter.getSelectTime());
        if(statisticsData == null){
            newDeliveryItem.setVisibility(View.GONE);
            return;
        }
        //出货
        List<ProductData> newDeliveries = statisticsData.getNewAddDelivery();
        // Same bounding as the ranking. Example: maxShow 3 with one product fills row 0 and hides
        // rows 1 and 2.
        int maxShow = newDeliveryItem.getMaxSize();
        int showSize = Math.min(maxShow, newDeliveries.size());
        if(showSize < 1){
            newDeliveryItem.setVisibility(View.GONE);
            return;
        }
        newDeliveryItem.setVisibility(View.VISIBLE);
        for(int i = 0; i < showSize; ++i){
            newDeliveryItem.setRowVisible(i, true);
            ProductData product = newDeliveries.get(i);
            newDeliveryItem.setSubContent(i, product.getName());
            newDeliveryItem.setContent(i, String.valueOf(product.getCount()));
        }
        for(int i = showSize; i < maxShow; ++i){
            newDeliveryItem.setRowVisible(i, false);
        }
    }

    /////////////////// ActionView的一些方法 ////////////////////
    public void setArrowState(boolean up){
        // Casts activity to CRMMainActivity and sets the subtitle to the label for the current
        // select time. It calls initTimeOptions first so this works before the dialog has ever
        // been opened.
        CRMMainActivity act = (CRMMainActivity) activity;
        initTimeOptions();
        act.setSecondTitle(timeOptions.get(statisticFilter.getSelectTime()));
        act.setTitleIconVisible(true);
        act.setTitleIcon(up ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }

    public void showTimeDialog(){
        initTimeOptions();
        // The chosen index is passed straight to setSelectTime. A reload is sent only when that
        // call returns true, and the arrow is reset in either case.
        CommonDialog dialog = new CommonDialog.Builder(activity).setListItems(timeOptions).setIndexListener(new CommonDialog.IndexListener(){
            @Override
            public void onIndexSelected(int index) {
                if(statisticFilter.setSelectTime(index)){
                    refreshData();
                }
                setArrowState(false);
            }
        }).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setArrowState(false);
            }
        });
        ((BaseActivityWithScreen)activity).positionDialog(dialog);
        // The arrow points up while the dialog is open. Either a selection or a cancel turns it
        // down again.
        setArrowState(true);
        dialog.show();
    }

    private void initTimeOptions(){
        // Built once per view, reading the labels from resources at that moment.
        if(timeOptions != null){
            return;
        }
        timeOptions = new HashList<>();
        timeOptions.putLast(1, activity.getStringRes(R.string.statistics_year));
        timeOptions.putLast(2, activity.getStringRes(R.string.statistics_season));
        timeOptions.putLast(3, activity.getStringRes(R.string.statistics_month));
    }

    /////////////////////注册相关回调///////////////////////

    @Override
    protected void registerCallbacks(){
        // Only sub-command 11 is handled here. Any such reply stops the refresh spinner, even when
        // its range no longer matches.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage info = CrmProcessMessage.fromBundle(msg.getData());
                switch (info.getSubCMD()){
                    case 11:
                        StatisticFilter filter = info.getStatisticFilter();
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        int curFlag = statisticFilter.getSelectTime();
                        // Replies for a range the user has switched away from are dropped, not
                        // cached. Example: the user picks select time 1 while a request for 3 is
                        // pending, so the reply carrying 3 is ignored.
                        if(filter.getSelectTime() == curFlag){
                            // The data is read from the bundle under the class's simple name. A
                            // null value would be cached and then skipped by updateStatisticData.
                            statisticsCache.put(curFlag, (CRMStatisticsData) info.getSerializable(CRMStatisticsData.class.getSimpleName()));
                            updateStatisticData();
                        }
                        break;
                }
            }
        });
        // Sub-command 3 carries the names and avatars for the keys queued by getHeadLoader.
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage result = ObjectInfoMessage.fromBundle(msg.getData());
                switch (result.getSubCMD()){
                    case 3:
                        onManCountryFetched(result);
                        break;
                }
            }
        });
    }
}
