/*
 * Filter dialog with two button groups, status and type; each group keeps one selected button.
 * statusFilter and typeFilter hold the selected id in each group. Clicks move the selection
 * through selectButton, and getStatusCode/getTypeCode turn those ids into numeric codes, giving -1
 * for the All buttons.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.BaseView;

public class AttendanceFilterView extends BaseView implements View.OnClickListener {

    /**
     * These defaults match the buttons marked selected in initButtons; the two must stay in step.
     */
    private int statusFilter = R.id.statusAllBtn;
    private int typeFilter = R.id.typeAllBtn;

    /**
     * Maps view id to button, so selectButton can switch the old and new buttons by id.
     */
    private SparseArray<Button> buttons;

    public AttendanceFilterView() {
        super();
        setLayoutRes(R.layout.dialog_attendance_filter);
    }

    public static AttendanceFilterView create(BaseActivity baseActivity) {
        AttendanceFilterView view = new AttendanceFilterView();
        view.attachActivity(baseActivity);
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initButtons();
        return rootView;
    }

    private void initButtons() {
        buttons = new SparseArray<>();
        Button btn = (Button) rootView.findViewById(R.id.statusAllBtn);
        // Pre-selected to match the statusFilter default; typeAllBtn below does the same for
        // typeFilter.
        btn.setSelected(true);
        btn.setOnClickListener(this);
        buttons.put(R.id.statusAllBtn, btn);
        btn = (Button) rootView.findViewById(R.id.statusNotProcessedBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.statusNotProcessedBtn, btn);
        btn = (Button) rootView.findViewById(R.id.statusOverruleBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.statusOverruleBtn, btn);
        btn = (Button) rootView.findViewById(R.id.statusPassBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.statusPassBtn, btn);
        btn = (Button) rootView.findViewById(R.id.statusInvalidBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.statusInvalidBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeAllBtn);
        btn.setSelected(true);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeAllBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeLateBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeLateBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeBackEarlyBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeBackEarlyBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeStartNoCardBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeStartNoCardBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeBackNoCardBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeBackNoCardBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeAbsenteeismBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeAbsenteeismBtn, btn);
        btn = (Button) rootView.findViewById(R.id.typeLocationErrorBtn);
        btn.setOnClickListener(this);
        buttons.put(R.id.typeLocationErrorBtn, btn);
    }

    @Override
    public void onClick(View view) {
        selectButton(view.getId());
    }

    /**
     * Picks the group from the id. It returns early when the id is already selected or belongs to
     * neither group, so oldId is always set before it is read. Example: status at All and
     * statusPassBtn clicked: statusFilter becomes statusPassBtn, Pass is selected and All is
     * cleared, while typeFilter is untouched.
     */
    private void selectButton(int id) {
        int oldId;
        switch (id) {
            case R.id.statusNotProcessedBtn:
            case R.id.statusInvalidBtn:
            case R.id.statusOverruleBtn:
            case R.id.statusPassBtn:
            case R.id.statusAllBtn:
                if(id == statusFilter) {
                    return;
                }
                oldId = statusFilter;
                statusFilter = id;
                break;
            case R.id.typeLateBtn:
            case R.id.typeBackEarlyBtn:
            case R.id.typeBackNoCardBtn:
            case R.id.typeAbsenteeismBtn:
            case R.id.typeStartNoCardBtn:
            case R.id.typeLocationErrorBtn:
            case R.id.typeAllBtn:
                if(id == typeFilter) {
                    return;
                }
                oldId = typeFilter;
                typeFilter = id;
                break;
            default:
                return;
        }
        // A missing button is skipped, but the filter id has already changed.
        Button btn = buttons.get(id);
        if(btn != null) {
            btn.setSelected(true);
        }
        btn = buttons.get(oldId);
        if(btn != null) {
            btn.setSelected(false);
        }
    }

    /**
     * Each call does nothing when its group is already at All. Otherwise it reads buttons, so
     * initButtons must have run first.
     */
    public void resetFilters() {
        selectButton(R.id.statusAllBtn);
        selectButton(R.id.typeAllBtn);
    }

    //status      考勤状态筛选   1未处理      2无效记录     3通过申诉   4驳回申诉
    public int getStatusCode() {
        // The cases are not in code order: Overrule gives 4 and Pass gives 3. statusAllBtn falls
        // to the default, -1.
        switch (statusFilter) {
            case R.id.statusNotProcessedBtn:
                return 1;
            case R.id.statusInvalidBtn:
                return 2;
            case R.id.statusOverruleBtn:
                return 4;
            case R.id.statusPassBtn:
                return 3;
            default:
                return -1;
        }
    }

    //type        考勤类型筛选   1迟到   2 早退    3 缺卡   4旷工    5 地点异常  9 上班缺卡
    public int getTypeCode() {
        // typeStartNoCardBtn gives 9, not the next number in sequence. typeAllBtn falls to the
        // default, -1.
        switch (typeFilter) {
            case R.id.typeLateBtn:
                return 1;
            case R.id.typeBackEarlyBtn:
                return 2;
            case R.id.typeBackNoCardBtn:
                return 3;
            case R.id.typeStartNoCardBtn:
                return 9;
            case R.id.typeAbsenteeismBtn:
                return 4;
            case R.id.typeLocationErrorBtn:
                return 5;
            default:
                return -1;
        }
    }
}
