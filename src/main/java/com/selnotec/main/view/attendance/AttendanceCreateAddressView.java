package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.view.BaseView;

/**
 * One work place of the rule being edited: its name and the place picked on the map
 * (AttendanceSelectAddressActivity). The entry is the one the create screen cached in
 * AttendanceMgr; saving puts it into the rule under its index, delete takes it out.
 */
public class AttendanceCreateAddressView extends BaseView implements View.OnClickListener {
    private EditText nameEdit;
    private TextView addressText;
    /** 1 edits an entry of the rule, anything else adds one. */
    private int mode;

    public AttendanceCreateAddressView() {
        super();
        setLayoutRes(R.layout.act_attendance_create_address);
    }

    public static AttendanceCreateAddressView create(BaseActivity activity) {
        AttendanceCreateAddressView view = new AttendanceCreateAddressView();
        view.attachActivity(activity);
        return view;
    }

    public void getHeadLoader(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        nameEdit = (EditText) rootView.findViewById(R.id.et_address_name);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        View deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        AttendanceAddressData data = getAddress();
        if (data != null) {
            nameEdit.setText(data.getAddressName());
        }
        return rootView;
    }

    private AttendanceAddressData getAddress() {
        return activity.getMainApp().getAttendanceMgr().getSelectedAddressHolder();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // The picker stores the chosen place in the cached entry; show it on return.
        AttendanceAddressData data = getAddress();
        if (data != null && data.getAddressData() != null) {
            addressText.setText(data.getAddressData().getDetailAddress());
        }
    }

    @Override
    public void onClick(View v) {
        AttendanceAddressData data = getAddress();
        AttendanceRuleData ruleData = activity.getMainApp().getAttendanceMgr().getRuleData();
        if (data == null || ruleData == null) {
            activity.showMessageRes(R.string.data_error_back_and_refresh);
            return;
        }
        if (v.getId() == R.id.tv_address) {
            ActivitySwitcher.switchToAttendanceSelectAddress(activity);
        } else if (v.getId() == R.id.btn_delete) {
            ruleData.getAddressDataMap().remove(data.getIndex());
            activity.onBackClicked();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_first) {
            return false;
        }
        AttendanceAddressData data = getAddress();
        AttendanceRuleData ruleData = activity.getMainApp().getAttendanceMgr().getRuleData();
        if (data == null || ruleData == null) {
            activity.showMessageRes(R.string.data_error_back_and_refresh);
            return true;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            activity.showMessageRes(R.string.please_input);
            return true;
        }
        if (data.getAddressData() == null) {
            activity.showMessageRes(R.string.input_address);
            return true;
        }
        data.setAddressName(name);
        ruleData.getAddressDataMap().put(data.getIndex(), data);
        activity.onBackClicked();
        return true;
    }
}
