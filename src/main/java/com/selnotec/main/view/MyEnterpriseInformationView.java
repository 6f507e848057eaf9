/*
 * Shows the user's details inside one enterprise: name, departments, job, work phone and work
 * mail. Each row except the job opens an editor or a review screen. The rows are filled by the
 * command 8 handler when a sub-command 34 reply arrives whose first enterprise id equals
 * enterpriseId. Until such a reply arrives, dataLoaded stays false and every row click returns at
 * once. setEnterpriseId must be called before the reply comes, or the default 2 is compared
 * instead.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.serialization.modifyStringData.ModifyEmail;
import com.selnotec.main.serialization.modifyStringData.ModifyNameInEnterprise;
import com.selnotec.main.serialization.modifyStringData.ModifyPhone;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.ccenum.BooleanExtended;

public class MyEnterpriseInformationView extends BaseView implements View.OnClickListener {

    /**
     * Taken from the latest matching reply, and null when the reply had none. The department row
     * only opens its review screen when this is non-null.
     */
    private  String[] departments;

    private CommonViewRL staffNameView;
    private CommonViewRL departmentView;
    private CommonViewRL jobView;
    private CommonViewRL workingPhoneView;
    private CommonViewRL workingMailView;
    private int enterpriseId = 2;
    /**
     * Set by the first matching reply and never cleared, so later clicks use whatever the rows
     * last showed.
     */
    private boolean dataLoaded = false;

    public MyEnterpriseInformationView(){
        super();
        setLayoutRes(R.layout.my_enterprise_information_view);

    }

    public static MyEnterpriseInformationView create(BaseActivity activity) {
        MyEnterpriseInformationView view = new MyEnterpriseInformationView();
        view.attachActivity(activity);
        return view;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        staffNameView = (CommonViewRL) rootView.findViewById(R.id.cvStaffName);
        departmentView = (CommonViewRL) rootView.findViewById(R.id.cvDepartment);
        jobView = (CommonViewRL) rootView.findViewById(R.id.cvJob);
        workingPhoneView = (CommonViewRL) rootView.findViewById(R.id.cvWorkingPhone);
        workingMailView = (CommonViewRL) rootView.findViewById(R.id.cvWorkingMail);

        staffNameView.setOnClickListener(this);
        departmentView.setOnClickListener(this);
        // jobView gets no listener, so the job is shown but not editable here.
        workingPhoneView.setOnClickListener(this);
        workingMailView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());
                if(processMessage.getSubCMD() == 34){
                    // Only the first enterprise id in the reply is compared; replies for other
                    // enterprises are dropped.
                    if (processMessage.getEnterpriseIdAt(0) != enterpriseId){
                        return;
                    }
                    String duty = processMessage.getDutyAt(0);
                    String phone = processMessage.getEnterprisePhone();
                    String mail = processMessage.getEnterpriseMail();
                    String staffName = processMessage.getEnterpriseStaffName();
                    // The department and job rows are always overwritten below. The name, phone
                    // and mail rows keep their earlier text when the reply's value is empty.
                    departments = processMessage.getDepartments();

                    if(!TextUtils.isEmpty(staffName)){
                        staffNameView.setRightContentText(staffName);
                    }
                    // For departments {"Sales", "R&D"} the row reads "Sales | R&D"; null gives an
                    // empty row.
                    departmentView.setRightContentText(departments == null ? "" : android.text.TextUtils.join(" | ",departments));
                    jobView.setRightContentText(TextUtils.isEmpty(duty) ? "--" : duty);
                    if (!TextUtils.isEmpty(phone)){
                        workingPhoneView.setRightContentText(phone);
                    }
                    if (!TextUtils.isEmpty(mail)){
                        workingMailView.setRightContentText(mail);
                    }

                    dataLoaded = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.cvWorkingPhone://工作电话

                if(!dataLoaded)
                    return;

                // Each row click reports its own statistics code before opening the screen.
                StatisticsHelper.reportCount(10027, 0);

                // The row's current text becomes the editor's starting value, paired with
                // enterpriseId.
                String rightContentPhone = workingPhoneView.getRightContent();
                ModifyPhone modifyPhone = new ModifyPhone(enterpriseId, rightContentPhone);
                ActivitySwitcher.switchToModifyStringData(activity, modifyPhone);

                break;

            case R.id.cvWorkingMail://工作邮箱

                if(!dataLoaded)
                    return;
                StatisticsHelper.reportCount(10026, 0);

                String rightContentEmail = workingMailView.getRightContent();
                ModifyEmail modifyEmail = new ModifyEmail(enterpriseId, rightContentEmail);
                ActivitySwitcher.switchToModifyStringData(activity, modifyEmail);

                break;

            case R.id.cvStaffName://我在本企业的姓名

                if(!dataLoaded)
                    return;

                StatisticsHelper.reportCount(10028, 0);

                // The name can only be edited when the user's main permission for this enterprise
                // is BooleanExtended.TRUE. Missing user data or any other value shows the
                // no-permission message instead.
                if(activity.getMainApp().getUserViewData() != null
                        && activity.getMainApp().getUserViewData().getMainPermission(enterpriseId) == BooleanExtended.TRUE) {
                    String rightContent = staffNameView.getRightContent();
                    ModifyNameInEnterprise modifyNameInEnterprise = new ModifyNameInEnterprise(enterpriseId, rightContent);
                    ActivitySwitcher.switchToModifyStringData(activity,modifyNameInEnterprise);
                }else{
                    activity.showMessageRes(R.string.has_no_limit_to_mod_nickname);
                }
                break;

            case R.id.cvDepartment://所属部门

                if(!dataLoaded)
                    return;

                if (departments != null){
                    ActivitySwitcher.switchToReviewDepartment(activity,departments);
                }
                break;
        }
    }

    public void setEnterpriseId(int enterpriseId){
        this.enterpriseId = enterpriseId;
    }
}
