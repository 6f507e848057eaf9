/*
 * Runs the create and edit form for a customer visit record. applyData either starts a new
 * CRMCustomVisit for a customer ID or, for an existing record, fills the views and queues message
 * 64 to fetch its details. The listener on command 47 handles the replies to 17, 64 and 77. A
 * matching 64 reply overwrites visitRecord and refills the views through submitWithWaiting. Saving
 * runs validateFields to copy view values into visitRecord, then shows a confirmation dialog that
 * queues message 17 (location and phone buttons) or 20 (checkFormValid). Deleting queues 77 after
 * confirmation, and a successful reply closes the screen.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.crm.CRMCreateOrEditActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.crm.CRMCustomVisit;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.crm.CRMCustomDetailView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelLocationView;
import com.selnotec.main.view.crm.model.ModelSignTimeView;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.Serializable;

public class CRMVisitRecordCreateOrEditView extends CRMCreateOrEditBaseView {
    /**
     * Container that holds the per-field views built by populateFields.
     */
    private LinearLayout dynamicAddLayout;
    /**
     * Record shared by every step: it is filled from the views before a save and copied into the
     * views after a fetch.
     */
    private CRMCustomVisit visitRecord = null;
    /**
     * Shared CRM state, read for the follow ID, privilege flag, phone-visit switch and field
     * model.
     */
    private CrmMainState mainState;

    public static CRMVisitRecordCreateOrEditView create(CRMCreateOrEditActivity activity, int opType) {
        CRMVisitRecordCreateOrEditView view = new CRMVisitRecordCreateOrEditView();
        view.getHeadLoader(opType);
        view.attachActivity(activity);
        // Assigned at creation; inflateContent assigns it again from the same source.
        view.mainState = activity.getMainApp().getCrmMainState();
        return view;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parentLayout) {
        parentLayout.addView(inflater.inflate(R.layout.crm_visit_record_create_or_edit_view, null), 0);
        mainState = activity.getMainApp().getCrmMainState();
        dynamicAddLayout = (LinearLayout) rootView.findViewById(R.id.llDynamicAdd);
        //拜访记录编辑和新建显示不同按钮
        if (operateType == 0) {
            setThirdButtonVisible(false);
            setFirstButtonVisible(true);
            //开启了电话拜访才显示
            setSecondButtonVisible(mainState.isTeleOn());
        } else {//编辑中的删除按钮
            setSecondButtonVisible(false);
            setFirstButtonVisible(false);
            //权限标志为1时才显示删除按钮
            setThirdButtonVisible(mainState.getPrivFlag() == 1);
        }
        setSelectBarVisible(true);
        // The texts follow button order: index 0 saves a location visit, 1 saves a phone visit, 2
        // deletes.
        setButtonTexts(R.string.save_location_visit, R.string.save_phone_visit, R.string.delete, R.string.deprecated_custom_hint);
        setRemarkVisible(false);

        // Indexes 0 and 1 are the two save buttons, drawn blue; index 2 is the delete button,
        // drawn red. This matches the order of setButtonTexts.
        setButtonBackground(0, R.drawable.crm_option_bg_blue);
        setButtonBackground(1, R.drawable.crm_option_bg_blue);
        setButtonBackground(2, R.drawable.crm_option_bg_red);


    }


    @Override
    protected void registerCallbacks() {
        // One listener on command 47 handles every reply this form waits for, chosen by
        // sub-command.
        registerHandler(47,
                new CmdRouter.CmdListener() {

                    @Override
                    public void onMessage(Message msg) {
                        CrmProcessMessage cpm = CrmProcessMessage.fromBundle(msg.getData());
                        switch (cpm.getSubCMD()) {
                            //新建拜访记录
                            case 17:
                                // The server text is shown whether or not the save succeeded. On
                                // success, the screen opens the customer's detail page on the
                                // visit tab if the shared state reports an update, and otherwise
                                // returns to the previous activity.
                                activity.showMessage(cpm.getText4());
                                if (cpm.isFlag5()) {
                                    if (activity.getMainApp().getCrmMainState().isUpdated())
                                        ActivitySwitcher.switchToCRMCustomDetailPage(activity, visitRecord.getCustomId(), CRMCustomDetailView.visitTabType);
                                    else
                                        activity.switchToLastActivity();
                                }
                                break;
                            //拜访记录基本信息 响应
                            case 64:

                                if (cpm.isFlag5()) {
                                    // A reply is applied only when its visit ID matches the record
                                    // being edited, so a reply for another visit is ignored. A
                                    // match overwrites visitRecord and refills the views.
                                    if (visitRecord.getVisitId() == cpm.getIndexedVisit25(0).getVisitId()) {
                                        visitRecord.setData(cpm.getIndexedVisit25(0));
                                        submitWithWaiting();
                                    }
                                } else {
                                    // On failure, only a message is shown, and the views keep
                                    // whatever applyData put in them.
                                    activity.showMessageRes(R.string.deal_fail_please_try_letter);
                                }
                                break;
                            //删除拜访记录  响应
                            case 77:
                                // Delete replies for other visit IDs are ignored entirely. A
                                // success message and back navigation happen only for this record.
                                if (cpm.getValue35() == visitRecord.getVisitId()) {
                                    if (cpm.isFlag5()) {
                                        activity.showMessageRes(R.string.delete_success);
                                        activity.onBackClicked();
                                    } else {
                                        activity.showMessageRes(R.string.deal_fail_please_try_letter);
                                    }
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 新建时记录客户ID，编辑时先通过接口获取拜访记录的信息，然后填充各字段
     *
     * @param data 客户ID或拜访记录
     */
    @Override
    public void applyData(Serializable data) {
        //Integer 为客户ID，CRMCustomVisit 为已有的拜访记录
        if (data instanceof Integer) {
            // For a new record, the company ID comes from the shared follow ID and the customer ID
            // from the passed Integer. Nothing is fetched.
            visitRecord = new CRMCustomVisit();
            visitRecord.setCompanyId(mainState.getFollowId());
            visitRecord.setCustomId((Integer) data);
        } else if (data instanceof CRMCustomVisit) {
            visitRecord = (CRMCustomVisit) data;
            //发送指令，获取该条记录的基本信息
            CrmProcessMessage crmMessage;
            // The fetch request carries the customer ID at indexed slot 0, the company ID in
            // value1 and the visit ID in value35. Its reply comes back as sub-command 64.
            crmMessage = CrmProcessMessage.create(64);
            crmMessage.setIndexedValue8(0, visitRecord.getCustomId());
            crmMessage.setValue1(visitRecord.getCompanyId());
            crmMessage.setValue35(visitRecord.getVisitId());

            activity.addTask(crmMessage);
            // The views are filled straight away from the passed record, then again when the fetch
            // reply arrives.
            submitWithWaiting();
        } else {
            //错误处理
            activity.showMessageRes(R.string.deal_fail_please_try_letter);
            // Any other input, including null (instanceof is false for null), shows an error and
            // leaves the screen.
            activity.switchToLastActivity();
        }

    }

    @Override
    protected void initData() {
        fields = mainState.getDefaultModel().getVisitRecordFiledList();
        // Without a field model, the screen closes before populateFields, so no views are built.
        if (fields == null) {
            activity.switchToLastActivity();
            activity.showMessageRes(R.string.get_fail_and_retry);
            return;
        }

        populateFields(dynamicAddLayout, fields);
        int itemsCount = fieldViews.size();
        for (int position = 0; position < itemsCount; position++) {
            if (ensureDataLoaded(position))
                return;
            ModelBaseView modelBaseView = fieldViews.get(position);
            CRMModelFiled crmModelFiled = fields.get(position);
            if (modelBaseView != null) {
                if (crmModelFiled.isSelfDefine())
                    continue;
                //编辑时权限标志不为1则不可编辑
                if (operateType == 1 && mainState.getPrivFlag() != 1) {
                    modelBaseView.setEditable(false);
                }
                //编辑时签到时间和位置控件不可编辑
                if (operateType == 1 && (crmModelFiled.getControlType() == 11 || crmModelFiled.getControlType() == 12)) {
                    modelBaseView.setEditable(false);
                }

            }
        }
    }

    @Override
    void onThirdButtonClick() {
        //删除拜访记录
        CommonDialog.Builder commonDialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                //确认删该记录？
                .setTitleRes(R.string.confirm_delete_visiit)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog b) {
                        // On confirm, a delete request is queued with the visit ID in value35 and
                        // the shared follow ID in value1. The result arrives as sub-command 77.
                        CrmProcessMessage crmMsg = CrmProcessMessage.create(77);
                        crmMsg.setValue35(visitRecord.getVisitId());
                        crmMsg.setValue1(activity.getMainApp().getCrmMainState().getFollowId());
                        activity.addTask(crmMsg);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel);
        commonDialog.show();

    }

    @Override
    void onFirstButtonClick() {
        super.onFirstButtonClick();

        // A location visit validates every field and marks the record as type 2. A phone visit
        // below skips the place field and marks type 1, and submitWithWaiting later hides the
        // place view for type 1.
        if (validateFields(true)) {
            visitRecord.setVisitType(2);
            bindButtonListeners();
        }
    }

    @Override
    void onSecondButtonClick() {
        super.onSecondButtonClick();
        if (validateFields(false)) {
            visitRecord.setVisitType(1);
            bindButtonListeners();
        }
    }

    public void bindButtonListeners() {
        // Shows the submit confirmation. Only on confirm is message 17 queued, carrying
        // visitRecord at indexed slot 0, and its reply is handled in registerCallbacks.
        CommonDialog.Builder dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitleRes(R.string.whether_submit_visit_record)
                .setMessageRes(R.string.submit_visit_record_remind)
                .setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, null)
                .setConfirmButtonResColor(R.string.vfb_commit, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        //创建拜访记录
                        CrmProcessMessage crmMsg = CrmProcessMessage.create(17);
                        crmMsg.setIndexedVisit25(0, visitRecord);
                        activity.addTask(crmMsg);
                        return true;
                    }
                });

        dialog.show();

    }

    /**
     * Validates the views and copies their values into visitRecord. A field is skipped only when
     * it is a phone visit, its ID equals the place ID, and it is not self-defined. For example,
     * with isLocationVisit false the place field is neither validated nor copied, so visitRecord
     * keeps its earlier place.
     */
    public boolean validateFields(boolean isLocationVisit) {
        int fieldsSize = fieldViews.size();
        CRMModelFiled crmModelFiled;
        // Self-defined values are appended in order on each pass, so they are cleared before the
        // loop.
        visitRecord.cleanDynamicData();
        for (int index = 0; index < fieldsSize; index++) {
            if (ensureDataLoaded(index))
                return false;
            ModelBaseView childView = fieldViews.get(index);
            crmModelFiled = fields.get(index);
            if (childView != null) {
                boolean isValid = false;
                //电话拜访不校验拜访地点
                if (isLocationVisit || !crmModelFiled.getID().equals("\u62dc\u8bbf\u5730\u70b9") || crmModelFiled.isSelfDefine()) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                if (isValid) {
                    // The first invalid view ends the check with false. Values copied before it
                    // remain in visitRecord.
                    if (!childView.validate())
                        return false;
                    if (crmModelFiled.isSelfDefine()) {
                        visitRecord.addDynamicData(childView.getValue());
                    } else {
                        switch (crmModelFiled.getControlType()) {
                            case 2: {
                                //拜访备注
                                if (crmModelFiled.getID().equals("\u62dc\u8bbf\u5907\u6ce8")) {
                                    visitRecord.setVisitRemark(((ModelTextView) childView).getText());
                                }
                            }
                            break;
                            case 1: {
                                //拜访人
                                if (crmModelFiled.getID().equals("\u62dc\u8bbf\u4eba")) {
                                    visitRecord.setVisitPerson(((ModelTextView) childView).getText());
                                }
                            }
                            break;
                            case 3: {
                                //拜访电话
                                if (crmModelFiled.getID().equals("\u62dc\u8bbf\u7535\u8bdd")) {
                                    visitRecord.setVisitPhone(((ModelTextView) childView).getText());
                                }
                            }
                            break;
                            case 12: {
                                //拜访地点
                                if (crmModelFiled.getID().equals("\u62dc\u8bbf\u5730\u70b9")) {
                                    visitRecord.setVisitPlace(((ModelLocationView) childView).getAddressData());
                                }
                            }
                            break;
                            case 11: {
                                //拜访时间
                                if (crmModelFiled.getID().equals("\u62dc\u8bbf\u65f6\u95f4")) {
                                    visitRecord.setVisitTime(((ModelSignTimeView) childView).getTime());
                                }
                            }
                            break;
                        }
                    }
                }
            } else
                break;
        }
        // A null view stops the loop through the else branch and the method still returns true, so
        // fields after it are neither validated nor copied.
        return true;
    }

    /**
     * Copies visitRecord into the views, matching each field by control type and ID. Self-defined
     * fields and null views are skipped.
     */
    private void submitWithWaiting() {
        //用拜访记录填充各字段
        if (visitRecord == null)
            return;
        int fieldsSize = fieldViews.size();
        CRMModelFiled crmModelFiled;
        for (int index = 0; index < fieldsSize; index++) {
            if (ensureDataLoaded(index))
                return;
            ModelBaseView childView = fieldViews.get(index);
            crmModelFiled = fields.get(index);
            if (childView != null) {
                if (crmModelFiled.isSelfDefine()) {
                    continue;
                }
                switch (crmModelFiled.getControlType()) {
                    case 2: {
                        //拜访备注
                        if (crmModelFiled.getID().equals("\u62dc\u8bbf\u5907\u6ce8")) {
                            childView.setData(visitRecord.getVisitRemark());
                        }
                    }
                    break;

                    case 1: {
                        //拜访人
                        if (crmModelFiled.getID().equals("\u62dc\u8bbf\u4eba")) {
                            childView.setData(visitRecord.getVisitPerson());
                        }
                    }
                    break;
                    case 3: {
                        //拜访电话
                        if (crmModelFiled.getID().equals("\u62dc\u8bbf\u7535\u8bdd")) {
                            childView.setData(visitRecord.getVisitPhone());
                        }
                    }
                    break;
                    case 12: {

                        //拜访地点
                        if (crmModelFiled.getID().equals("\u62dc\u8bbf\u5730\u70b9")) {
                            // The place view is hidden for a phone visit (type 1). Any other type
                            // fills it and makes it visible again, so a refill after a type change
                            // shows the right state.
                            if (childView.getView() != null) {
                                int visitType = visitRecord.getVisitType();
                                if (visitType == 1)
                                    childView.getView().setVisibility(View.GONE);
                                else {
                                    childView.setData(visitRecord.getVisitPlace());
                                    childView.getView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    break;
                    case 11: {
                        //拜访时间
                        if (crmModelFiled.getID().equals("\u62dc\u8bbf\u65f6\u95f4")) {
                            childView.setData(visitRecord.getVisitTime());
                        }
                    }
                    break;
                }
            }
        }
    }

    //验证表单数据是否通过
    @Override
    protected boolean checkFormValid() {
        // Validation here always runs in phone-visit mode, so the place field is skipped. In
        // create mode, message 20 is queued only after the dialog is confirmed; in edit mode it is
        // queued at once.
        if (validateFields(false)) {
            CrmProcessMessage crmMsg = null;
            crmMsg = CrmProcessMessage.create(20);

            if (crmMsg != null) {
                if (operateType == 0) {
                    final CrmProcessMessage msg = crmMsg;
                    CommonDialog.Builder dialog = new CommonDialog.Builder(activity)
                            .setCancelType(2)
                            .setTitleRes(R.string.whether_submit_visit_record)
                            .setMessageRes(R.string.submit_visit_record_remind)
                            .setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, null)
                            .setConfirmButtonResColor(R.string.vfb_commit, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    //提交拜访记录
                                    msg.setIndexedVisit25(0, visitRecord);
                                    activity.addTask(msg);
                                    return true;
                                }
                            });
                    dialog.show();
                } else {
                    crmMsg.setIndexedVisit25(0, visitRecord);
                    activity.addTask(crmMsg);
                }

            }
            // true is returned as soon as validation passes, even if the create-mode dialog is
            // later cancelled and nothing is queued.
            return true;
        }
        return false;
    }

    @Override
    public void onClick() {
        // A tap on the form hides the soft keyboard for the field container.
        hideInputAndDetach(dynamicAddLayout);
    }

}
