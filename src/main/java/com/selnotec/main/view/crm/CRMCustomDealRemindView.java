/*
 * Fills a dialog body listing the reminder times of one custom item, with per-time delete and an
 * add button. Both paths first dismiss the hosting dialog, then open a confirmation CommonDialog.
 * Confirming a delete queues CrmProcessMessage 63 for that time. Confirming an add opens a
 * DateTimePicker, and a new time queues CrmProcessMessage 62. Both messages carry the item id as
 * indexed value8 at index 0, the enterprise id as value1, and the time as value34. create calls
 * setData before inflateView because onCreateView reads the reminder times, and setDialog must be
 * called before any click because both handlers dismiss the dialog without a null check.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.RemindTimeListAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(value = R.layout.crm_custom_deal_remind_dialog)
public class CRMCustomDealRemindView extends BaseView {
    private TextView addTimeView;
    private CommonDialog dialog;
    /**
     * Item whose id, enterprise id and reminder times drive the list and both requests.
     */
    private CRMCustomViewData data;
    private RecyclerView remindList;

    public static CRMCustomDealRemindView create(BaseActivity activity, CRMCustomViewData data){
        CRMCustomDealRemindView cRMCustomDealRemindView = new CRMCustomDealRemindView();
        cRMCustomDealRemindView.attachActivity(activity);
        cRMCustomDealRemindView.setData(data);
        cRMCustomDealRemindView.inflateView();
        return cRMCustomDealRemindView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        remindList = (RecyclerView) rootView.findViewById(R.id.rvDealRemind);
        addTimeView = (TextView) rootView.findViewById(R.id.tvAddTime);
        remindList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built from data.getRemindTime(). A delete tap passes back the int time
        // that goes into the request.
        RemindTimeListAdapter remindTimeListAdapter = new RemindTimeListAdapter(data.getRemindTime());
        remindTimeListAdapter.setItemClickListener(new RemindTimeListAdapter.OnRemindDeleteListener() {
            @Override
            public void onDelete(final int time) {
                // The list dialog is closed before the confirmation opens, so only one dialog is
                // visible at a time.
                dialog.dismiss();
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.sure_delete_remind)
                        .setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, null)
                        .setConfirmButtonResColor(R.string.ensure, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog d) {
                                // Queued only when the confirm button is pressed. Cancel has no
                                // listener, so it sends nothing.
                                CrmProcessMessage cpm = CrmProcessMessage.create(63);
                                cpm.setIndexedValue8(0, data.getId());
                                cpm.setValue1(data.getEnterpriseId());
                                cpm.setValue34(time);
                                activity.addTask(cpm);
                                // Returning true from the confirm listener is the answer for every
                                // confirmed delete.
                                return true;
                            }
                        }).show();
            }
        });
        remindList.setAdapter(remindTimeListAdapter);
        bindAddButton();
        return rootView;
    }

    public void setDialog(CommonDialog dialog) {
        this.dialog = dialog;
    }

    private void bindAddButton(){
        addTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with delete, the list dialog is dismissed before the confirmation appears.
                dialog.dismiss();
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.set_custom_deal_remind_message)
                        .setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, null)
                        .setConfirmButtonResColor(R.string.ensure, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog d) {
                                DateTimePicker dateTimePicker = new DateTimePicker(activity);
                                // The picker starts at the current elapsed seconds, and the same
                                // value is its minimum, paired with a warning text for earlier
                                // times. Mode 6 is passed unchanged.
                                dateTimePicker.setMode(6)
                                        .setTime(TimeUtil.getElapsedSeconds())
                                        .setMinTime(TimeUtil.getElapsedSeconds(),activity.getStringRes(R.string.remind_time_warn_must_bigger_current_time))
                                        .setListener(new DateTimePicker.DateSelectListener() {
                                            @Override
                                            public boolean onDateSelected(int time) {
                                                // A time already in the item's reminder list is
                                                // rejected with a message and false is returned, so
                                                // no duplicate request is queued.
                                                if(data.getRemindTime().contains(time)){
                                                    activity.showMessageRes(R.string.remind_time_warn_exist);
                                                    return false;
                                                }else{
                                                    // Uses the same field layout as the delete request,
                                                    // but command 62. The time is a picker value in
                                                    // seconds.
                                                    CrmProcessMessage cpm = CrmProcessMessage.create(62);
                                                    cpm.setIndexedValue8(0, data.getId());
                                                    cpm.setValue1(data.getEnterpriseId());
                                                    cpm.setValue34(time);
                                                    activity.addTask(cpm);
                                                }
                                                return true;
                                            }
                                        })
                                        .show();
                                // The confirmation returns true after the picker is shown, whether
                                // or not a time is later chosen.
                                return true;
                            }
                        }).show();
            }
        });
    }

    public void setData(CRMCustomViewData data) {
        this.data = data;
    }
}
