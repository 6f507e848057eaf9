/*
 * Shows the devices logged in to the account, lets the user toggle a muted flag on list rows, and
 * after a confirm dialog asks the background process to delete the devices returned by
 * getOtherDevices before moving on to phone verification. attachActivity creates the
 * DeviceListManager and registers it with the activity. onCreateView then binds an adapter to that
 * manager's device map, so attachActivity must run first, which create ensures. onResumeView
 * requests the list and shows a wait dialog, and replies on channel 8 hide it. For sub-command 40,
 * the JSON reply drives local member removal, an event-bus post and either navigation or an error
 * message. The mode set by getHeadLoader picks the header hints and is passed on to phone
 * verification.
 */
package com.selnotec.main.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.DeviceManagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.DeviceListManager;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.MemberInfo;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.deivce_confirm_layout)
public class DeviceConfirmView extends BaseView {

    private int mode;    //标识界面模式

    private DeviceListManager deviceDataManager = null;     //登录设备管理
    /**
     * Created lazily by showLoading on first use and reused after that.
     */
    private WaitDialogManager loadingDialog = null;

    private Button confirmButton = null;
    private ListView equipmentList = null;
    private LinearLayout headImageHint = null;
    private LinearLayout headTextHint = null;
    private DeviceManagerAdapter adapter = null;

    /**
     * Attaching here means the device manager exists before onCreateView builds the adapter on its
     * map.
     */
    public static DeviceConfirmView create(BaseActivity parent) {
        DeviceConfirmView resView = new DeviceConfirmView();
        resView.attachActivity(parent);
        return resView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // A new manager is built on each attach and registered with the activity so that its
        // replies are routed to it.
        deviceDataManager = new DeviceListManager();
        deviceDataManager.registerMessageHandler(this.activity);
    }

    public void getHeadLoader(int mode){
        this.mode = mode;
        // Both lines apply the same test, though they are written the other way round: mode 1
        // hides both hints and any other value shows both. Because the hint layouts are only
        // assigned in onCreateView, this must be called after the view is created.
        headImageHint.setVisibility(this.mode == 1 ? View.GONE : View.VISIBLE);
        headTextHint.setVisibility(this.mode != 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        confirmButton = (Button) rootView.findViewById(R.id.confirmBtn);
        equipmentList = (ListView) rootView.findViewById(R.id.lv_equipments);
        headImageHint = (LinearLayout) rootView.findViewById(R.id.ll_head_image_hint);
        headTextHint = (LinearLayout) rootView.findViewById(R.id.ll_head_text_hint);

        // The adapter wraps the manager's device map itself, so changes the manager makes appear
        // once notifyDataSetChanged is called.
        adapter = new DeviceManagerAdapter(activity,deviceDataManager.getDeviceMap());
        equipmentList.setAdapter(adapter);
        initListeners();
        return rootView;
    }

    private void initListeners(){
        // Any change the manager reports for "device_list" simply redraws the list; the adapter
        // null check covers changes reported before onCreateView has built it.
        deviceDataManager.setListener("device_list", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean action) {
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int type, int option, String extra) {}
        });
        equipmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Row 0 ignores taps. Any other row fetches the device at the same index from the
                // manager, flips its muted flag and redraws.
                if (index == 0){
                    return;
                }
                MemberInfo memberInfo = deviceDataManager.getDevice(index);
                memberInfo.setMuted(!memberInfo.isMuted());
                adapter.notifyDataSetChanged();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.we_will_delete_un_trust_device)
                        .setMessageRes(R.string.we_will_delete_un_trust_device_1)
                        .setBottomTipRes(R.string.cancel)
                        .setConfirmButtonResColor(R.string.delete, R.color.red,
                                new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        // Collects the names of the other devices, in list order,
                                        // as the payload of the delete request.
                                        List<MemberInfo> otherList = deviceDataManager.getOtherDevices();
                                        String[] resIds = new String[otherList.size()];
                                        for (int i = 0; i < otherList.size(); i++) {
                                            resIds[i] = otherList.get(i).getName();
                                        }
                                        // With no other devices there is nothing to delete, so the
                                        // code goes straight to phone verification with the
                                        // current mode. Otherwise it queues ProcessMessage 40
                                        // carrying the names and shows the wait dialog until the
                                        // channel-8 reply for sub-command 40 arrives.
                                        if (otherList.size() == 0){
                                            AppLogger.logInfo("dev_trace","DeviceConfirmView:onClick:108:");
                                            ActivitySwitcher.switchToPhoneVerify(activity,true,mode);
                                        }else {
                                            ProcessMessage pm = ProcessMessage.create(40);
                                            pm.setArray(resIds);
                                            activity.addTask(pm);
                                            showLoading(true);
                                        }

                                        return true;
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * When show is true, any dialog already showing is dismissed first so only one is shown, then
     * a cancelable one is shown whose guard always allows cancelling. When show is false and no
     * dialog was ever created, the call does nothing.
     */
    public void showLoading(boolean show){
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialogManager(activity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.showCancelable(activity.getStringRes(R.string.please_wait),
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            return true;
                        }
                    });
        } else {
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // The list is refreshed only when isReusable holds. The wait dialog shown here is hidden
        // by the channel-8 reply with sub-command 22.
        if (isReusable()) {
            showLoading(true);
            deviceDataManager.requestDeviceList(activity);
        }
    }

    @Override
    protected void registerCallbacks() {

        // Handles channel-8 replies. Sub-command 22 only hides the wait dialog, and 40 carries the
        // outcome of the delete request.
        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();
                switch (subCmd) {
                    case 22:
                        showLoading(false);
                        break;
                    case 40:
                        showLoading(false);
                        String jsonStrForDeviceManager = pm.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStrForDeviceManager);
                            int result = jsonObject.optInt("result");
                            // A result of 0 removes every account in succ_list from the manager
                            // and posts the whole list on event-bus topic 3. Then an empty
                            // fail_list leads on to phone verification, and a non-empty one shows
                            // the partial-failure message. Example: succ_list ["a","b"] with an
                            // empty fail_list removes both, posts ["a","b"] and navigates. Any
                            // non-zero result shows the retry message instead.
                            if (result == 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("succ_list");
                                List<String> accountList = new LinkedList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    accountList.add(jsonArray.optString(i));
                                    // get(i) returns the entry just added, so each name is removed
                                    // as it is read.
                                    deviceDataManager.onMemberDelete(accountList.get(i));
                                }

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                EventBus.getInstance().post(3,accountList);
                                JSONArray falseJsonArray = jsonObject.optJSONArray("fail_list");
                                if (falseJsonArray.length() == 0){
                                    ActivitySwitcher.switchToPhoneVerify(activity,true,mode);
                                }else {
                                    activity.showMessageRes(R.string.delete_some_login_device_please_retry);
                                }
                            } else {
                                activity.showMessageRes(R.string.delete_login_device_please_retry);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }
}
