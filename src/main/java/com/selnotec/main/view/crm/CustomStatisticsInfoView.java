/*
 * Shows one customer's overview statistics: deal and visit counts, largest deal, contract payback
 * and most recent visit. It also offers entry points to the deal-reminder settings and a
 * statistics chart. create attaches the activity, inflates the view and sets the customer.
 * setCustomViewData sends a statistics request (sub-command 60) only on the first non-null
 * customer, and onCreateView also calls requestStatistics, which does nothing while the customer
 * is null. Replies arrive through command 47. A sub-command 60 reply for the current customer
 * replaces the stored statistics, is copied to the app's CRM state and is redrawn. Sub-commands 62
 * and 63 report the outcome of reminder changes.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CustomStatisticsInfo;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Date;

// 客户概览界面

@ViewLayoutId(R.layout.sub_act_custom_statistics_info)
public class CustomStatisticsInfoView extends CustomSubBaseView {
    private TextView tvVisitTime, tvPaybackContractMoney, tvMaxDealMoney, tvContractTime;
    private TextView tvRecentlyVisitTime, tvCustomStatisticalChart, tvDealTime;
    private TextView tvContractName, tvLookSetting,tvEmpty,tvRecentlyVisitTimeTitle,tvPaybackOrOrderMoneyTitle;
    private View cutLine1,cutLine2;
    /**
     * Starts as an empty CustomStatisticsInfo in onCreateView, so refreshStatistics can draw
     * before any reply. It is replaced by each matching sub-command 60 reply.
     */
    private CustomStatisticsInfo statisticsInfo;
    /**
     * Null until the first non-null setCustomViewData. While null, statistics replies are ignored
     * and the settings click shows data_is_initing.
     */
    private CRMCustomViewData customViewData;

    public static CustomStatisticsInfoView create(BaseActivity activity, CRMCustomViewData customViewData) {
        CustomStatisticsInfoView view = new CustomStatisticsInfoView();
        view.attachActivity(activity);
        view.inflateView();
        view.setCustomViewData(customViewData);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        tvVisitTime = (TextView) rootView.findViewById(R.id.tvVisitTime);
        tvDealTime = (TextView) rootView.findViewById(R.id.tvCustomDealTime);
        tvMaxDealMoney = (TextView) rootView.findViewById(R.id.tvMaxDealMoney);
        tvPaybackContractMoney = (TextView) rootView.findViewById(R.id.tvPaybackContractMoney);
        tvContractName = (TextView) rootView.findViewById(R.id.tvContractName);
        tvContractTime = (TextView) rootView.findViewById(R.id.tvContractTime);
        tvRecentlyVisitTime = (TextView) rootView.findViewById(R.id.tvRecentlyVisitTime);
        tvCustomStatisticalChart = (TextView) rootView.findViewById(R.id.tvCustomStatisticalChart);
        tvLookSetting = (TextView) rootView.findViewById(R.id.tvLookSetting);
        tvEmpty=(TextView)rootView.findViewById(R.id.tvEmpty);
        tvRecentlyVisitTimeTitle=(TextView)rootView.findViewById(R.id.tvRecentlyVisitTimeTitle);
        tvPaybackOrOrderMoneyTitle=(TextView)rootView.findViewById(R.id.tvPaybackOrOrderMoneyTitle);
        cutLine1=rootView.findViewById(R.id.cutLine1);
        cutLine2=rootView.findViewById(R.id.cutLine2);

        // A fresh, empty info object is drawn first, so the layout shows defaults until the reply
        // arrives.
        statisticsInfo = new CustomStatisticsInfo();
        refreshStatistics();
        bindClickListeners();
        requestStatistics(customViewData);

        return rootView;
    }

    @Override
    protected void registerCallbacks() {
        // Registered through the activity rather than through this view's own registerHandler.
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage message = CrmProcessMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    // Replies whose custom ID differs from the current customer's id are dropped.
                    // This filters out results meant for other customers sharing the same command.
                    case 60: {
                        CustomStatisticsInfo statisticsInfo = message.getStatisticsInfo();
                        if (customViewData == null) {
                            return;
                        }
                        if (statisticsInfo.getCustomID() == customViewData.getId()) {
                            CustomStatisticsInfoView.this.statisticsInfo = statisticsInfo;
                            activity.getMainApp().getCrmMainState().setStatisticsInfo(CustomStatisticsInfoView.this.statisticsInfo);
                            refreshStatistics();
                        }
                        break;
                    }
                    // On success, the returned remind_time int array is passed to
                    // customViewData.addRemindTime. On failure, only a message is shown.
                    case 62: { //重新设置成交周期提醒
                        if (message.isFlag5()) {
                            activity.showMessageRes(R.string.add_success);
                            int[] remindTime = (int[]) message.getSerializable("remind_time");
                            customViewData.addRemindTime(remindTime);
                        } else {
                            activity.showMessageRes(R.string.add_failure);
                        }
                        break;
                    }
                    // Uses the same remind_time handling as case 62, with delete-specific
                    // messages.
                    case 63: { //删除成交周期提醒
                        if (message.isFlag5()) {
                            activity.showMessageRes(R.string.delete_success);
                            int[] remindTime = (int[]) message.getSerializable("remind_time");
                            customViewData.addRemindTime(remindTime);
                        } else {
                            activity.showMessageRes(R.string.delete_fail);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sends sub-command 60 with the privilege flag, the customer's enterprise id and the current
     * year. The year comes from TimeUtil's time: %tY formats it as a four-digit string, which is
     * then parsed back to an int. The customer id goes into indexed slot 0. A null customer sends
     * nothing.
     */
    public void requestStatistics(CRMCustomViewData customViewData) {
        if(customViewData==null){
            return;
        }
        CrmProcessMessage message = CrmProcessMessage.create(60);
        message.setValue29(activity.getMainApp().getCrmMainState().getPrivFlag());
        message.setValue1(customViewData.getEnterpriseId());
        message.setValue30(Integer.parseInt(String.format("%tY", new Date(TimeUtil.updateElapsedMillis()))));
        message.setIndexedValue8(0, customViewData.getId());
        activity.addTask(message);
    }

    /**
     * The settings click builds a CRMCustomDealRemindView for the current customer and shows it in
     * a dialog. The dialog can be closed by touching outside or by back. The view is handed the
     * dialog it sits in.
     */
    private void bindClickListeners() {
        tvLookSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customViewData == null) {
                    activity.showMessageRes(R.string.data_is_initing);
                    return;
                }

                // 重设提醒, 周期等控件
                 CRMCustomDealRemindView view = CRMCustomDealRemindView.create(activity, customViewData);
                CommonDialog dialog = new CommonDialog.Builder(activity)
                         .setCustomViewBottom(view)
                         .create();
                 view.setDialog(dialog);

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();

            }
        });

        tvCustomStatisticalChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里跳转统计图
               ActivitySwitcher.switchToCRMCustomStatisticsChart(activity);
            }
        });
    }

    @Override
    public void onResume() {
        // Only redraws from the stored statistics. No new request is sent on resume.
        super.onResume();
        refreshStatistics();
    }

    /**
     * An orderId of 0 hides both dividers, the payback/order title and value, and the contract
     * name and time, and shows the empty text. Any other orderId shows them with payback/contract
     * money, e.g. "500/1000". The recent visit row is hidden when that text is null or empty.
     */
    public void refreshStatistics() {
        tvDealTime.setText(activity.getString(R.string.deal_some_time, String.valueOf(statisticsInfo.getCustomDealTime())));
        String time = String.valueOf(statisticsInfo.getCustomVisitTime()) + "次";
        tvVisitTime.setText(time);
        String maxMoney = statisticsInfo.getMaxDealMoney() + "元";
        tvMaxDealMoney.setText(maxMoney);
        if(statisticsInfo.getOrderId()==0){
            cutLine1.setVisibility(View.GONE);
            cutLine2.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvPaybackOrOrderMoneyTitle.setVisibility(View.GONE);
            tvPaybackContractMoney.setVisibility(View.GONE);
            tvContractName.setVisibility(View.GONE);
            tvContractTime.setVisibility(View.GONE);
        }else {
            cutLine1.setVisibility(View.VISIBLE);
            cutLine2.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            tvPaybackOrOrderMoneyTitle.setVisibility(View.VISIBLE);
            tvPaybackContractMoney.setVisibility(View.VISIBLE);
            tvContractName.setVisibility(View.VISIBLE);
            tvContractTime.setVisibility(View.VISIBLE);

            String paybackContractMoney = statisticsInfo.getPaybackMoney() + "/" + statisticsInfo.getContractMoney();
            tvPaybackContractMoney.setText(paybackContractMoney);
            tvContractName.setText(statisticsInfo.getContractName());
            tvContractTime.setText(statisticsInfo.getContractTime());
        }
        if(TextUtils.isEmpty(statisticsInfo.getRecentlyVisitTime())){
            tvRecentlyVisitTimeTitle.setVisibility(View.GONE);
            tvRecentlyVisitTime.setVisibility(View.GONE);
        }else{
            tvRecentlyVisitTimeTitle.setVisibility(View.VISIBLE);
            tvRecentlyVisitTime.setVisibility(View.VISIBLE);
            tvRecentlyVisitTime.setText(statisticsInfo.getRecentlyVisitTime());
        }
    }

    @Override
    public void reload() {

    }

    @Override
    public void setData(CRMCustomViewData crmCustomViewData) {
        setCustomViewData(crmCustomViewData);
    }

    /**
     * A null customer is ignored and the previous one kept. Only the first non-null customer
     * triggers a request. Later customers just replace the stored one, so the id filter in case 60
     * moves to them. For example, if A is set and then B, the pending reply for A is dropped.
     */
    public void setCustomViewData(CRMCustomViewData customViewData) {
        if(customViewData==null){
            return;
        }
        if (this.customViewData == null) {
            requestStatistics(customViewData);
        }
        this.customViewData = customViewData;
    }
}
