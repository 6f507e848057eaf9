/*
 * Lists staff with checkboxes so that up to 50 people can be picked and sent an SMS.
 * attachActivity builds the staff manager, the adapter and the selection list and wires check
 * clicks; onCreateView finds the list, send button and counter. The send button registers this
 * view on the event bus and opens the SMS screen with the chosen contacts. The label-4 event then
 * reports uids, and the selection is cleared against them. requestSendTo stores the company index
 * that the send step later reads and queues a staff-management task behind a 30-second loading
 * dialog.
 */
package com.selnotec.main.view.addStaff;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.addStaff.ActivateStaffActivity;
import com.selnotec.main.adapter.staff.ActivateStaffAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.bus.Subscriber;
import com.selnotec.main.bus.ThreadMode;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.objmgr.list.ActivateStaffManager;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.ArrayList;

@ViewLayoutId(R.layout.activate_staff)
public class ActivateStaffView extends BaseView {

    private ActivateStaffManager staffManager;
    private ActivateStaffAdapter adapter;
    /**
     * Selected contact ids in click order, capped at 50, and always removed by value.
     */
    private ArrayList<Integer> selectedUids;
    private ActivateStaffActivity staffActivity;

    private ListView listView;
    private Button sendButton;
    private TextView smsNumHint;

    private WaitDialog loadingDialog;

    /**
     * Stays -1 until requestSendTo sets it; the send button uses it as the day-title index.
     */
    private int currentIndex = -1;

    public static ActivateStaffView create(BaseActivity activity){
        ActivateStaffView activateStaffView = new ActivateStaffView();
        activateStaffView.attachActivity(activity);
        return activateStaffView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The activity must be an ActivateStaffActivity, or the cast throws. The adapter gets its
        // data and listener before the manager takes the adapter and registers callbacks.
        super.attachActivity(activity);
        this.staffActivity = (ActivateStaffActivity) activity;

        staffManager = new ActivateStaffManager();
        adapter = new ActivateStaffAdapter(staffActivity);
        selectedUids = new ArrayList<>();
        adapter.setData(staffManager, new ActivateStaffAdapter.CheckClickListener() {
            @Override
            public void onCheckClick(CheckBox compoundButton, Contact item, BooleanExtended isCheckedNow) {
                // The incoming state is switched first, and the switched value decides whether the
                // id is added or removed.
                isCheckedNow = BooleanExtended.switchBooleanExtended(isCheckedNow);
                if(isCheckedNow == BooleanExtended.TRUE){
                    if(!selectedUids.contains(item.getId())){
                        //超过最大允许选中人数，进行提示
                        if(selectedUids.size() >= 50){
                            String text = String.format(staffActivity.getStringRes(R.string.max_select_num), 50);
                            staffActivity.showMessage(text);
                            compoundButton.setChecked(false);
                            return;
                        }else{
                            selectedUids.add(item.getId());
                        }
                    }

                }else{
                    // The cast to Integer selects remove(Object), which removes the id by value
                    // rather than by position.
                    selectedUids.remove((Integer)item.getId());
                }
                item.setCheckState(isCheckedNow);
                // The checkbox is redrawn from the item's stored state, so the view matches the
                // model.
                compoundButton.setChecked(item.getCheckState() == BooleanExtended.TRUE);

                updateSelectedCount(selectedUids.size());
            }
        });
        staffManager.setAdapter(adapter);
        staffManager.registerCallbacks(staffActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView)rootView.findViewById(R.id.lv_staff);
        sendButton = (Button)rootView.findViewById(R.id.btnSend);
        smsNumHint = (TextView)rootView.findViewById(R.id.smsNumHint);
        setupViews();

        return rootView;
    }

    private void setupViews(){
        updateSelectedCount(0);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserViewData company = staffActivity.getMainApp().getUserViewData();
                // Sending is blocked when nothing is selected or there is no user data.
                if(selectedUids.size() == 0 || company == null){
                    activity.showMessageRes(R.string.sms_receive_can_not_null);
                    return;
                }

                // Registering before the switch lets the label-4 result reach refreshSendSMSUid;
                // onReleaseView unregisters.
                EventBus.getInstance().register(ActivateStaffView.this);
                ArrayList<Contact> selectUsers = new ArrayList<>();
                for(int i = 0; i < selectedUids.size(); i++){
                    // Each selected id is looked up in the manager's staff collection, in
                    // selection order.
                    selectUsers.add(staffManager.getStaffs().get(selectedUids.get(i)));
                }
                String comId = company.getName();
                // The secret comes from the day title at currentIndex, so it depends on an earlier
                // requestSendTo.
                String secret = company.getDayTitle(currentIndex);
                ActivitySwitcher.switchToSendSms(activity, selectUsers, comId, secret);
            }
        });

        listView.setAdapter(adapter);
    }

    public void updateSelectedCount(int selectedNum){
        String num = String.format(staffActivity.getStringRes(R.string.selected_num), selectedNum);
        int color = staffActivity.getColorRes(R.color.activate_num_color);
        ForegroundColorSpan spanText = new ForegroundColorSpan(color);
        SpannableStringBuilder builder = new SpannableStringBuilder(num);
        // Colours the text from index 2 up to the last character, which is left out. For a
        // 10-character string, indices 2 to 8 are coloured. The string must be at least 3
        // characters long for the range to be valid.
        builder.setSpan(spanText, 2, num.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        smsNumHint.setText(builder);

    }

    @Subscriber(label = 4, threadMode = ThreadMode.MainThread)
    public void refreshSendSMSUid(Object obj){
        if(obj == null){
            return;
        }
        int[] uids = (int[]) obj;
        if(uids.length == 0 ){
            return;
        }

        boolean isUnselected;
        ArrayList<Integer> removeUid = new ArrayList<>();
        // Ids are collected into removeUid and removed after the loop, because removing inside the
        // loop would shift the indices and skip entries.
        for(int i = 0; i < selectedUids.size(); i++){
            int uid = selectedUids.get(i);
            isUnselected = true;

            for(int id : uids){
                if(id == uid){
                    Contact contact = staffManager.getStaffs().get(uid);
                    if(contact != null){
                        // Ids that appear in the event are reset to UNDEFINE.
                        contact.setCheckState(BooleanExtended.UNDEFINE);
                    }
                    removeUid.add(uid);
                    isUnselected = false;
                    break;
                }
            }
            // A selected id missing from the event is set to FALSE, but only if its contact is
            // found; without a contact it stays selected.
            if(isUnselected){
                Contact contact = staffManager.getStaffs().get(uid);
                if(contact != null){
                    contact.setCheckState(BooleanExtended.FALSE);
                    removeUid.add(uid);
                }
            }
        }

        for(Integer uid  : removeUid){
            removeSelectedUid(uid);
        }
    }

    /**
     * Each removal refreshes the counter and redraws the list.
     */
    private void removeSelectedUid(int uid){
        selectedUids.remove((Integer)uid);
        updateSelectedCount(selectedUids.size());
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void requestSendTo(int index){
        currentIndex = index;
        // When checkEnterpriseAccess returns true, nothing is queued and no dialog is shown,
        // although currentIndex has already changed.
        if(activity.getMainApp().checkEnterpriseAccess(currentIndex)){
            return;
        }
        showLoading(staffActivity.getString(R.string.msg_loading_please_hold_on));
        StaffManageMessage pm = StaffManageMessage.ofSubCmd(3);
        pm.setCompanyId(currentIndex, 0);
        staffActivity.addTask(pm);
    }

    public void showLoading(String waitMessage){
        // Any earlier dialog is dismissed first, so at most one is shown at a time.
        dismissLoading();
        loadingDialog = new WaitDialog(staffActivity);
        loadingDialog.showTimedCancelable(waitMessage,
                30000,
                new WaitDialog.CancelCallback() {
                    @Override
                    public boolean shouldCancel() {
                        // Back always cancels. On the 30-second timeout, the dialog closes with a
                        // network message only when the network monitor reports state 0; otherwise
                        // it stays open.
                        return true;
                    }
                }, new WaitDialog.TimeoutCallback() {
                    @Override
                    public boolean shouldDismiss() {
                        if (staffActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                            staffActivity.showMessage(staffActivity.getStringRes(R.string.net_error_please_check));
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // The staff list is cleared before the manager reference is dropped, and the view leaves
        // the event bus so no label-4 event reaches a released view.
        staffManager.clearStaffs();
        dismissLoading();

        staffManager = null;
        staffActivity = null;
        adapter = null;
        listView = null;
        sendButton = null;
        loadingDialog = null;

        EventBus.getInstance().unregister(this);
    }
}
