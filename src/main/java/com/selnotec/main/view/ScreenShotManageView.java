/*
 * Shows a single switch for the screenshot monitoring setting and keeps it in step with the
 * server. A tap flips the switch at once and queues a MonitorSwitchPacket with 1 for on or 0 for
 * off; the command 56 handler then sets both the switch and the stored checked flag from the
 * server's reply. The flag can also be set through setChecked and is applied again on each resume,
 * but only while the app holds user view data.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ScreenShotManagerActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.MonitorSwitchPacket;
import com.selnotec.main.widget.CommonViewRL;

public class ScreenShotManageView extends BaseView implements View.OnClickListener {

    /**
     * The same object as activity, cast to its concrete type by attachActivity.
     */
    private ScreenShotManagerActivity screenShotActivity = null;
    private CommonViewRL cvScreenShotSwitch;
    private boolean checked;

    public static ScreenShotManageView create(ScreenShotManagerActivity activity) {
        ScreenShotManageView viewBox = new ScreenShotManageView();
        viewBox.attachActivity(activity);
        return viewBox;
    }

    public ScreenShotManageView() {
        setLayoutRes(R.layout.activity_screen_shot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        cvScreenShotSwitch = (CommonViewRL) rootView.findViewById(R.id.cvScreenShotSwitch);
        rootView.findViewById(R.id.cvScreenShotSwitch).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing; any other activity must be a
        // ScreenShotManagerActivity, or the cast throws a ClassCastException.
        if (screenShotActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        screenShotActivity = (ScreenShotManagerActivity) activity;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (activity.getMainApp().getUserViewData() != null) {
            // Applies the last value from the server or setChecked, since a tap changes only the
            // widget and not this flag.
            cvScreenShotSwitch.setIsChecked(checked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvScreenShotSwitch:
                // The widget is flipped before the packet is built, so the packet carries the new
                // state.
                cvScreenShotSwitch.setIsChecked(!cvScreenShotSwitch.isChecked());
                byte isOpen = (byte) (cvScreenShotSwitch.isChecked() ? 1 : 0);
                MonitorSwitchPacket packet = MonitorSwitchPacket.create(0);
                packet.setSwitcher(isOpen);
                screenShotActivity.addTask(packet);
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerCallbacks() {
        // the server's answer: the switch it keeps for the account
        registerHandler(56, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Any switcher value other than 1 counts as off.
                checked = MonitorSwitchPacket.fromBundle(msg.getData()).getSwitcher() == 1;
                cvScreenShotSwitch.setIsChecked(checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
