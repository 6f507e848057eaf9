/*
 * Form for adding or editing one attendance Wi-Fi entry, with a name and a MAC address. The mode
 * comes from the integer intent extra "1/": 1 means edit, and anything else, including the default
 * 0, leaves the delete button hidden. In edit mode the entry being edited is fetched from the
 * attendance manager and used to pre-fill the inputs. Saving an edit writes the entry back into
 * the rule's Wi-Fi map under its index. Saving a new entry returns the name and address to the
 * caller as result code 1 with the extras "WIFINAME" and "WIFIMAC".
 */
package com.selnotec.main.view.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceAddWifiActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ToastUtils;
import com.selnotec.main.objects.attendance.AttendanceWifiData;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.MultiInputWidget;

public class AttendanceAddWifiView extends BaseView implements View.OnClickListener {
    private AppCompatEditText wifiNameInput;
    private MultiInputWidget macInputWidget;

    private AttendanceAddWifiActivity activity71;
    /**
     * Set only when editMode is 1; it stays null in add mode.
     */
    private AttendanceWifiData.AttendanceWifiChildData wifiData = null; //编辑的wifi
    private int editMode; //编辑（1）、新增（0） 默认新增

    public AttendanceAddWifiView() {
        this.setLayoutRes(R.layout.act_attendance_add_wifi);
    }

    public static AttendanceAddWifiView newInstance(BaseActivity theActivity) {
        AttendanceAddWifiView view=new AttendanceAddWifiView();
        view.attachActivity(theActivity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity theActivity) {
        super.attachActivity(theActivity);
        this.activity71=(AttendanceAddWifiActivity)theActivity;
        editMode = activity71.getIntent().getIntExtra("1/", 0); //区分编辑和新增模式
        if(editMode == 1){ //编辑模式下，取出正在编辑的wifi数据
            wifiData = activity71.getMainApp().getAttendanceMgr().getEditingWifi();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        wifiNameInput = (AppCompatEditText) rootView.findViewById(R.id.et_input_wifi_name);
        macInputWidget = (MultiInputWidget) rootView.findViewById(R.id.multipleInputWidget);
        Button deleteBtn = (Button) rootView.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);
        // Deleting needs an existing entry, so the button shows only in edit mode.
        deleteBtn.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);

        // Both conditions must hold before the inputs are pre-filled; a new entry starts with
        // empty fields.
        if(wifiData != null && editMode == 1){
            String macAddress=wifiData.getWifiMacAddress();
            String name = wifiData.getWifiName();
            wifiNameInput.setText(name);
            macInputWidget.setMacAddress(macAddress);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity71.onBackClicked();
        }else if (id == R.id.item_first) {
            String name = wifiNameInput.getText().toString().trim();
            if(TextUtils.isEmpty(name)){
                ToastUtils.showMessage(MainApp.getInstance(), "请输入wifi名称");
                // Returning false leaves the screen open so the user can correct the name.
                return false;
            }
            // An empty result means the MAC input was rejected, and the save stops without
            // finishing.
            String macAddr = macInputWidget.getJoinedText("请输入正确的mac地址");
            if(TextUtils.isEmpty(macAddr)) {
                return false;
            }

            // Because the entry is put back into the map under its own index, the edited values
            // replace the stored entry rather than adding a second one.
            if(editMode == 1){ //编辑模式
                wifiData.setWifiName(name);
                wifiData.setWifiMacAddress(macAddr);
                activity71.getMainApp().getAttendanceMgr().getRuleData().getWifiDataMap().put(wifiData.getIndex(), wifiData);
            }else if(editMode == 0){//新增模式
                Intent intent = new Intent();
                intent.putExtra("WIFINAME", name);
                intent.putExtra("WIFIMAC", macAddr);
                // Result code 1 together with these two extras is what the caller receives for a
                // newly added entry.
                activity71.setResult(1,intent);
            }
            // Runs after either branch. An editMode other than 0 or 1 closes the screen without
            // saving anything.
            activity71.finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_delete){
            // Reachable only in edit mode, since the button is hidden otherwise. The entry is
            // removed from the rule's map by its index before going back.
            activity71.getMainApp().getAttendanceMgr().getRuleData().getWifiDataMap().remove(Integer.valueOf(wifiData.getIndex()));
            activity71.onBackClicked();
        }

    }
}
