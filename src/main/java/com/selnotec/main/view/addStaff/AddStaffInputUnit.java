/*
 * Drives a form for one staff entry: name and phone fields, a department picker, and submit and
 * continue buttons whose behaviour depends on the mode given to setMode. Text watchers write each
 * edit either into existingStaff, while an existing entry is being edited, or into newStaff.
 * newStaff is the copy that getStaffData creates on demand from the manager's selected detail.
 * initViews must run before bindData, reset, validateInput or setOriginalName, because all of them
 * use the views it inflates. Submit first validates the form. Then, by mode, it copies the edits
 * back (edit), sends a name filter request (search), or writes the form into the manager's last
 * row. Continue instead adds newStaff to the application's manager.
 */
package com.selnotec.main.view.addStaff;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.ListItemData;

import java.util.ArrayList;

/**
 * 单个员工Item的类：
 */
public class AddStaffInputUnit {
    private AddStaffByInputActivity activity = null;
    private AddStaffByInputView view = null;                    //所属的上层view
    private AddStaffManager staffManager = null;                //记录一个ArrayList<ListItemData>

    private View rootView = null;                               //inflate 员工item的rootView,所有的控件都从rootView FindViewById获取
    private EditText nameEdit = null;                           //姓名输入
    private EditText phoneEdit = null;                          //电话输入，检查格式
    private TextView phoneTips = null;                          //电话提示
    private TextView nameTips = null;                           //姓名提示
    private RelativeLayout departmentLayout = null;             //所属部门
    private TextView departmentText = null;                     //上面部门的具体信息
    private Button continueButton = null;                       //[继续添加]，只在正常模式下显示
    private Button submitButton = null;                         //[提交] or [保存] ，和模式相关

    /**
     * Created on first call to getStaffData. Setting it back to null makes the next call build a
     * fresh copy from the manager.
     */
    private ListItemData newStaff = null;                       //当前编辑的员工数值data
    /**
     * When this is not null, both text watchers write into it instead of into newStaff. hasChanges
     * compares the two objects.
     */
    private ListItemData existingStaff = null;                  //现有的员工信息

    /**
     * bindData uses MODE_EDIT and MODE_CREATE to choose the "save" label and to hide continue.
     * Submit handles MODE_EDIT and MODE_SEARCH; every other value takes the normal add path.
     */
    private int mode;                                           //只用于记录当前的状态是什么：编辑模式、搜索模式、正常模式
    public static int NONE = -1;
    public static int MODE_EDIT = 0;
    public static int MODE_SEARCH = 1;
    public static int MODE_CREATE = 2;
    public static int MODE_ADD = 3;

    private static int LAYOUT_RES = R.layout.input_staff_unit;

    /**
     * The name field turns red while its text equals this value. sendNameRequest will not send a
     * filter request for a name equal to it.
     */
    private String originalName;                                //用于从contentFilter 回来, 直接获得旧的字符串
    /**
     * True only after continue has passed validation. Submit sets it back to false, so isContinued
     * tells the two paths apart.
     */
    private boolean continued;

    /**
     * Passed to the activity's department tip; it starts as NONE.
     */
    private int departmentId = NONE;
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //                                                                                                                                  初始化相关                                            //
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    //需要强依赖上层的view
    public AddStaffInputUnit(AddStaffByInputActivity activity, AddStaffByInputView view, AddStaffManager staffManager) {
        this.activity = activity;
        this.view = view;
        this.staffManager = staffManager;
    }

    //在view的createView方法中初始化所有的控件和listener，包含rootView
    public void initViews() {
        // Inflates with the activity as context, so the constructor must have received a non-null
        // activity.
        rootView = View.inflate(activity, LAYOUT_RES, null);
        //-----------------------------------------手机号和姓名 输入框------------------------------------------//
        nameEdit = (EditText) rootView.findViewById(R.id.et_staff_item_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_staff_item_phone);
        phoneTips = (TextView) rootView.findViewById(R.id.tv_staff_item_tips);
        nameTips = (TextView) rootView.findViewById(R.id.tv_staff_name_tips);
        //-----------------------------------------所属部门------------------------------------------------//
        departmentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_staff_item_department);
        departmentText = (TextView) rootView.findViewById(R.id.tv_staff_item_department);
        //-----------------------------------------下部的两个功能按钮------------------------------------------//
        submitButton = (Button) rootView.findViewById(R.id.btn_operation);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        //-----------------------------------------设置响应------------------------------------------------//
        //点击提示时让对应的编辑框获得焦点
        phoneTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.requestFocus();
                // Moves the caret to the end of the phone text already typed.
                phoneEdit.setSelection(phoneEdit.getText().length());
            }
        });
        nameTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.requestFocus();
            }
        });

        //选择所属部门
        departmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先切换显示的页面，并通知选中上一个的item
                activity.showEnterpriseTip(departmentId);
            }
        });
        //提交，应对三种模式，不同的效果
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first because validateInput may reopen it on the first
                // invalid field.
                activity.closeSoftInput(v);     //首先关闭输入键盘
                // Reset here so that isContinued reads false after a submit, even one that fails
                // validation.
                continued = false;
                //首先检查当前输入框是否合法
                if (!validateInput()) {
                    // Stop here; validateInput has already set the tips and the focus.
                    return;
                }
                //不同的模式，不同的操作
                if (mode == AddStaffInputUnit.MODE_EDIT) {         //编辑模式,更新ListViewData的数值，并停止编辑模式
                    // Edits are copied back only when an existing entry is being edited. The
                    // parent view still returns to state 0 either way.
                    if (existingStaff != null) {
                        applyExistingStaff();
                    }
                    view.switchState(0);
                } else if (mode == AddStaffInputUnit.MODE_SEARCH) { //搜索模式，提交后进行姓名过滤
                    //姓名过滤
                    sendNameRequest();
                } else {
                    //只有正常的模式才能被提交
                    view.hasStaffAt(staffManager.getSelectedIndex());
                    //更新
                    ListItemData staffItem = staffManager.getStaffList().last();
                    //更新数据
                    staffItem.setPrimary(getStaffData().getPrimary());
                    staffItem.setSecondary(getStaffData().getSecondary());
                    staffItem.setSource(getStaffData().getSource());
                    //切换状态
                    view.switchState(0);
                    //让listView选择到最后一行
                    if (staffManager.getAdapter() != null && staffManager.getAdapter().getListView() != null) {
                        // Scroll the list to the newly filled last row; for example, with 4 rows
                        // it selects position 3. This is skipped if the manager has no adapter or
                        // the adapter has no ListView yet.
                        staffManager.getAdapter().getListView().setSelection(staffManager.getStaffCount() - 1);
                    }
                }
            }
        });
        //继续添加
        //把view的内容保存在集合中
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeSoftInput(v);  //首先关闭输入键盘

                //首先检查当前输入框是否合法
                if (!validateInput()) {
                    return;
                }
                // Set only after validation passes, so that a failed continue leaves the flag
                // false.
                continued = true;
                //加入该员工数据
                activity.getMainApp().getAddStaffManager().addItem(newStaff);   //新的员工数值data加入到staffManager的ListViewData

                // After adding, the parent view returns to state 0 in the same way as a submit.
                // Callers use isContinued to tell which button was used.
                view.switchState(0);
            }
        });
        //姓名输入框的监听，显示输入提示
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点
                if (!hasFocus) {
                    // When the field loses focus, an empty name shows the "must input" tip and any
                    // other text clears the tip.
                    if (nameEdit.getText().toString().length() == 0) {
                        nameTips.setText(R.string.must_input);
                    } else {
                        nameTips.setText("");
                    }
                }
            }
        });

        //姓名输入框内部数值变化监听
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every keystroke clears the name tip; losing focus or validateInput may set it again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //给提示赋值
                nameTips.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                //改变数值
                String name = s.toString();
                // While an existing entry is edited, the name goes only into existingStaff, so
                // newStaff keeps its old values until applyExistingStaff copies them across.
                // Otherwise the name is stored in newStaff and drawn red while it equals
                // originalName.
                if (existingStaff != null) {
                    existingStaff.setPrimary(name);
                } else {
                    nameEdit.setTextColor(activity.getColorRes((name.equals(originalName) ? R.color.red : R.color.black)));
                    getStaffData().setPrimary(s.toString());
                }
            }
        });

        //手机号码的输入监听
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点
                if (!hasFocus) {
                    String phone = phoneEdit.getText().toString();
                    // Same three-way check that validateInput uses: empty shows "must input", text
                    // PhoneHelper.isValidMobile rejects shows the format tip, and anything else
                    // clears the tip.
                    if (phone.length() == 0) {
                        //输入的内容为0
                        phoneTips.setText(activity.getString(R.string.must_input));
                    } else if (!PhoneHelper.isValidMobile(phone)) {
                        //输入的电话号码异常
                        phoneTips.setText(activity.getString(R.string.input_not_format));
                    } else {
                        phoneTips.setText("");
                    }
                }
            }
        });

        //手机号码
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //给提示赋值
                phoneTips.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                //改变数值
                if (existingStaff != null) {
                    // The phone follows the same routing as the name watcher, but the text colour
                    // is not changed.
                    existingStaff.setSecondary(s.toString());
                } else {
                    getStaffData().setSecondary(s.toString());
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //                                                                                                                                  界面核心方法                                                                            //
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    /**
     * 判断界面数据是否合法
     */
    public boolean validateInput() {
        // All three checks run without returning early, so every tip is updated at once.
        // closeInput records that the name field has already taken focus and the keyboard, so a
        // phone error does not move the keyboard. For example, an empty name with a badly
        // formatted phone focuses the name field, sets both tips and returns false. The department
        // check reads the displayed label, so an empty label counts as no department chosen and
        // shows a message.
        boolean valid = true;
        boolean closeInput = false;
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameEdit.requestFocus();
            activity.showSoftInput(nameEdit);
            nameTips.setText(R.string.must_input);
            closeInput = true;
            valid = false;
        }
        //获得电话号码的数据
        String phone = phoneEdit.getText().toString();
        if (phone.length() == 0) {
            //输入的内容为0
            phoneTips.setText(activity.getString(R.string.must_input));
            if (!closeInput) {
                activity.showSoftInput(phoneEdit);
            }
            valid = false;
        } else if (!PhoneHelper.isValidMobile(phone)) {
            //输入的电话号码异常
            phoneTips.setText(activity.getString(R.string.input_not_format));
            if (!closeInput) {
                activity.showSoftInput(phoneEdit);
            }
            valid = false;
        } else {
            phoneTips.setText("");
        }
        String dep = departmentText.getText().toString();
        if (dep.length() == 0) {
            activity.showMessageRes(R.string.select_member_department);
            valid = false;
        }
        return valid;
    }

    void setOriginalName(@Nullable String name) {
        this.originalName = name;
        // Recolours the current text at once; passing null always gives black, because
        // equals(null) is false. initViews must already have run.
        nameEdit.setTextColor(activity.getColorRes((nameEdit.getText().toString().equals(name) ? R.color.red : R.color.black)));
    }

    /**
     * 重置内部的变量:新的员工数据和现有的员工数据，并刷新界面
     */
    public void reset() {
        // Clearing both objects makes bindData's getStaffData calls create a fresh copy from the
        // manager's selected detail and show it in the form.
        newStaff = null;
        existingStaff = null;
        bindData();
        //姓名获得焦点
        nameEdit.requestFocus();
    }

    /**
     *  请求 姓名过滤 , 进度指示框
     */
    void sendNameRequest() {
        // The request is blocked when originalName is non-empty and equal to the current name. For
        // example, submitting the same name again only shows the "please input again" message.
        // Otherwise a progress dialog is shown and a list holding just this one name is sent.
        String filterName = getStaffData().getPrimary();
        if (!TextUtils.isEmpty(originalName) && originalName.equals(getStaffData().getPrimary())) {
            activity.showMessageRes(R.string.content_filter_please_input_again);
        } else {
            //开启请求
            view.showAddingDialog();
            ArrayList<String> filterWords = new ArrayList<>();
            filterWords.add(filterName);
            activity.addTask(StaffManageMessage.ofFilterWords(1, filterWords));   //发送姓名过滤请求
        }
    }

    /**
     * Builds a create request for one staff member, with company, name, phone and department all
     * written at slot 0. getStaffData().getSource() must not be null, because its index is read.
     */
    public void sendCreateStaffRequest() {
        //create上传的数据
        StaffManageMessage requestMessage = StaffManageMessage.ofSubCmd(0);
        //创建员工的个数
        requestMessage.setStaffSize(1);
        requestMessage.setCompanyId(activity.getEnterpriseId(), 0);
        requestMessage.setStaffType(activity.getType());

        requestMessage.setStaffName(getStaffData().getPrimary(), 0);
        requestMessage.setStaffPhone(getStaffData().getSecondary(), 0);
        requestMessage.setStaffDep(getStaffData().getSource().getIndex(), 0, 0);
        //加入请求
        activity.addTask(requestMessage);
    }

    //从staffManager中获取staffData 绑定界面
    public void bindData() {
        // getPrimary must not return null, because its length places the caret at the end of the
        // name.
        nameEdit.setText(getStaffData().getPrimary());
        nameEdit.setSelection(getStaffData().getPrimary().length());
        phoneEdit.setText(getStaffData().getSecondary());
        // The department label comes from existingStaff's source if there is one, then from
        // newStaff's source, and otherwise is empty. An empty label later fails validateInput.
        if (existingStaff != null && existingStaff.getSource() != null) {
            departmentText.setText(existingStaff.getSource().getLabel());
        } else {
            if (getStaffData().getSource() != null) {
                departmentText.setText(getStaffData().getSource().getLabel());
            } else {
                departmentText.setText("");
            }
        }
        // Edit and create modes show "save" and hide continue; every other mode shows "submit" and
        // continue.
        submitButton.setText(activity.getString(mode == MODE_EDIT || mode == MODE_CREATE ? R.string.save : R.string.submit));
        continueButton.setVisibility(mode == MODE_EDIT || mode == MODE_CREATE ? View.GONE : View.VISIBLE);
        // Only a non-empty, invalid phone shows the format tip here. An empty phone is not flagged
        // until focus is lost or validateInput runs.
        if (phoneEdit.getText().toString().length() > 0 && !PhoneHelper.isValidMobile(phoneEdit.getText().toString())) {
            phoneTips.setText(activity.getString(R.string.input_not_format));
        } else {
            phoneTips.setText("");
        }
        //部门信息尚未获取且未在请求中时，发送请求
        if (getStaffData().getSource() != null) {
            // Department info is requested only when the source is neither selected nor already
            // dirty. It is marked dirty before the request is sent, so binding again does not
            // queue a duplicate request.
            if (!getStaffData().getSource().isSelected() && !getStaffData().getSource().isDirty()) {
                getStaffData().getSource().markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(5, getStaffData().getSource().getKey()));
            }
        }
        // The keyboard for the name field is shown after a delay of 100 ms.
        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                activity.showSoftInput(nameEdit);
            }
        }, 100);
    }

    /**
     * 更新部门的名称
     */
    public void updateDepartment() {
        //1、更新部门的名称
        getStaffData().getSource().setLabel(staffManager.getStaffDetail(getStaffData().getSource().getIndex()).getLabel());
        // The label is first refreshed from the manager's detail at the source's index. The source
        // must not be null; SelectDepartmentUnit sets it just before calling this.
        departmentText.setText(getStaffData().getSource().getLabel());
    }

    /**
     * 清空内部的输入和编辑状态
     */
    public void clearEditingState() {
        // Same reset of state as reset(), but without rebinding the views or moving focus.
        existingStaff = null;
        newStaff = null;
    }

    /**
     * 获得该操作对象(ListViewData:新增员工)
     */
    public ListItemData getStaffData() {
        // Lazily copies the manager's detail at the selected index. A selected index of -1 is
        // logged with the caller's stack, but the copy is still attempted.
        if (newStaff == null) {
            if (staffManager.getSelectedIndex() == -1) {
                //不应该出现这种状况，记录调用栈
                AppLogger.logError("debugTest", "EditStaffView(getStaffView) : " + AppLogger.getCallerStackTrace());
            }
            newStaff = new ListItemData(staffManager.getStaffDetail(staffManager.getSelectedIndex()));
        }
        return newStaff;
    }

    /**
     * 获得现有的员工数据
     */
    public ListItemData getExistingStaff() {
        return existingStaff;
    }

    /**
     * 判断界面上的数据和currentStaff的数据是否存在差异
     */
    public boolean hasChanges() {
        // With no existing entry there is nothing to compare. Otherwise the name and phone are
        // compared first, then the department index, and the index only when both sources are set.
        // For example, equal name and phone with department indexes 2 and 5 returns true.
        if (existingStaff == null) {
            return false;
        }
        if (!getStaffData().getPrimary().equals(existingStaff.getPrimary())) {
            return true;
        }
        if (!getStaffData().getSecondary().equals(existingStaff.getSecondary())) {
            return true;
        }
        return getStaffData().getSource() != null && existingStaff.getSource() != null &&
                getStaffData().getSource().getIndex() != existingStaff.getSource().getIndex();
    }

    /**
     * 把修改反馈给default的staff
     */
    public void applyExistingStaff() {
        // Copies existingStaff's name, phone and source into getStaffData(). If the target is
        // visible and its name is about to change, it is hidden first. existingStaff must not be
        // null; submit checks this before calling.
        ListItemData staff = getStaffData();
        if (staff.isVisible() && !staff.getPrimary().equals(existingStaff.getPrimary())) {
            staff.setVisible(false);
        }
        staff.setPrimary(existingStaff.getPrimary());
        staff.setSecondary(existingStaff.getSecondary());
        staff.setSource(existingStaff.getSource());
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //                                                                                                                                  辅助方法                                                                            //
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    public View getRootView() {
        return rootView;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Setting the mode does not refresh the form. bindData reads it to choose the button label and
     * whether continue is shown.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isContinued() {
        return continued;
    }
}
