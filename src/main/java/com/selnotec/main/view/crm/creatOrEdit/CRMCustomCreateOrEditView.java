/*
 * Builds an editable form for one customer record, held in a CRMCustomViewData, and sends it to
 * the processing layer as CrmProcessMessage tasks. create() loads the header, attaches the
 * activity and seeds customData. inflateContent() then finds the container, and initData() builds
 * one view per field in fields, configures them and calls bindData() to fill them.
 * checkFormValid() reads the views back into the same customData and queues command 1 or 2. Three
 * action buttons queue commands 28, 29 and 30, and every reply arrives through the handler
 * registered for 47, where subCMD selects the branch.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.crm.model.ModelAddressView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelLabelTypeView;
import com.selnotec.main.view.crm.model.ModelPersonChoose;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.Serializable;
import java.util.List;

/**
 * create new or edit custom
 */
public class CRMCustomCreateOrEditView extends CRMCreateOrEditBaseView {
    /**
     * Container that populateFields fills with the per-field views; it is also handed to
     * hideInputAndDetach on click.
     */
    private LinearLayout dynamicLayout;
    /**
     * The single record both read into the form and written back from it; the three button
     * handlers guard against it being null.
     */
    private CRMCustomViewData customData;

    public CRMCustomCreateOrEditView() {
    }

    /**
     * Order matters: initCustomData reads the activity field and operateType, so it runs last,
     * after getHeadLoader and attachActivity.
     */
    public static CRMCustomCreateOrEditView create(BaseActivityWithToolBar activity,
                                                   int viewId,
                                                   int customId) {
        CRMCustomCreateOrEditView view = new CRMCustomCreateOrEditView();
        view.getHeadLoader(viewId);
        view.attachActivity(activity);
        view.initCustomData(customId);
        return view;
    }

    private void initCustomData(int customId) {
        AppLogger.logFatal("crm~", "CRMCustomCreateOrEditView,initData, " + customId);
        customData = new CRMCustomViewData(customId);
        // With operateType 0 the current user's index and name are preset as the charge person, so
        // bindData later preselects that user in the "负责人" picker, provided the index is nonzero.
        if (operateType == 0) {
            customData.setChargeId(activity.getMainApp().getUserViewData().getIndex());
            customData.setChargeName(activity.getMainApp().getUserViewData().getName());
        }
        // This enterprise id is what every command sends as "company_id" or value1.
        customData.setEnterpriseId(activity.getMainApp().getCrmMainState().getFollowId());
    }


    @Override
    protected void inflateContent(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        // Inflated with no parent, then inserted at index 0 so it sits before anything the base
        // layout already holds.
        View containerView = layoutInflater.inflate(R.layout.crm_custom_create_or_edit_view, null);
        linearLayout.addView(containerView, 0);
        // The lookup goes through rootView rather than containerView, so it has to follow the
        // addView above.
        dynamicLayout = rootView.findViewById(R.id.llCustomDynamic);
        bindButtonListeners();
    }

    /**
     * Only applies the button styles and visibility; no click listeners are set here.
     */
    private void bindButtonListeners() {
        validateRequiredFields();
    }

    /**
     * button type = first
     */
    @Override
    protected void onFirstButtonClick() {
        if (customData == null) {
            activity.showMessageRes(R.string.act_exception_please_try_letter);
            return;
        }
        // Deprecation is confirmed first: the title formats the customer name into the string
        // resource, and only the red confirm button reaches submitWithWaiting().
        new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitle(String.format(activity.getStringRes(R.string.confirm_deprecated_custom), customData.getCustomName()))
                .setMessageRes(R.string.deprecated_custom_hint)
                .setConfirmButtonResColor(R.string.deprecate, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog commonDialog) {
                        submitWithWaiting();
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    /**
     * button type = second, restore
     */
    @Override
    void onSecondButtonClick() {
        if (customData == null) {
            activity.showMessageRes(R.string.act_exception_please_try_letter);
            return;
        }
        // Unlike the first and third buttons, restore queues command 29 at once with no
        // confirmation dialog.
        CrmProcessMessage msg1 = CrmProcessMessage.create(29);
        msg1.setInt("company_id", customData.getEnterpriseId());
        msg1.setInt("custom_id", customData.getId());
        activity.addTask(msg1);
    }

    @Override
    void onThirdButtonClick() {
        if (customData == null) {
            activity.showMessageRes(R.string.act_exception_please_try_letter);
            return;
        }
        // Deletion needs confirmation; customData's ids are read when the confirm button is
        // pressed, not when the dialog opens.
        new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setMessageRes(R.string.delete_custom_warn)
                .setConfirmButtonResColor(R.string.delete, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog commonDialog) {
                        CrmProcessMessage msg1 = CrmProcessMessage.create(30);
                        msg1.setInt("company_id", customData.getEnterpriseId());
                        msg1.setInt("custom_id", customData.getId());
                        activity.addTask(msg1);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    /**
     * Queues command 28 for this customer; its reply is handled by case 28 in registerCallbacks.
     */
    private void submitWithWaiting() {
        AppLogger.logInfo("crm~", "CRMCustomCreateOrEditView,deprecatedCustom, " + customData.getId());
        CrmProcessMessage msg = CrmProcessMessage.create(28);
        msg.setInt("company_id", customData.getEnterpriseId());
        msg.setInt("custom_id", customData.getId());
        activity.addTask(msg);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeView() {
        // Only a reusable view with operateType 1 refreshes: it asks for command 32 with the
        // enterprise id as value1 and the customer id at index 0 of value8. The reply, subCMD 32,
        // is merged into customData and rebound.
        if (isReusable() && operateType == 1) {
            CrmProcessMessage msg = CrmProcessMessage.create(32);
            msg.setValue1(customData.getEnterpriseId());
            msg.setIndexedValue8(0, customData.getId());
            msg.setFlag14(true);
            activity.addTask(msg);
        }
    }

    /**
     * Sets styles and visibility for the three action buttons. Backgrounds by index are red, blue,
     * red. With operateType 1 and customState -100 only restore shows, plus delete when privFlag
     * is 1; for example state -100 with privFlag 0 leaves restore alone. With any other state only
     * deprecate shows, again gated by privFlag 1, together with the remark.
     */
    private void validateRequiredFields() {
        setButtonBackground(0, R.drawable.crm_option_bg_red);
        setButtonBackground(1, R.drawable.crm_option_bg_blue);
        setButtonBackground(2, R.drawable.crm_option_bg_red);
        // customState is consulted only in this branch; any other operateType hides the whole
        // selection bar.
        if (operateType == 1) {
            if (customData.getCustomState() != -100) {
                setButtonTexts(R.string.deprecated_custom, R.string.restore_custom, R.string.delete_custom, R.string.deprecated_custom_hint);
                setSelectBarVisible(true);
                setFirstButtonVisible(activity.getMainApp().getCrmMainState().getPrivFlag() == 1);
                setSecondButtonVisible(false);
                setThirdButtonVisible(false);
                setRemarkVisible(true);
            } else {
                setButtonTexts(R.string.deprecated_custom, R.string.restore_custom, R.string.delete_custom, R.string.deprecated_custom_hint);
                setSelectBarVisible(true);
                setFirstButtonVisible(false);
                setSecondButtonVisible(true);
                setThirdButtonVisible(activity.getMainApp().getCrmMainState().getPrivFlag() == 1);
                setRemarkVisible(false);
            }
        } else {
            setSelectBarVisible(false);
        }
    }

    @Override
    protected void initData() {
        // fields is filled lazily from the default model's custom field list when nothing was set
        // beforehand.
        if (fields == null) {
            fields = activity.getMainApp().getCrmMainState().getDefaultModel().getCustomFiledList();
        }
        populateFields(dynamicLayout, fields);
        final int size = fields.size();
        for (int i = 0; i < size; i++) {
            // When ensureDataLoaded reports true for a position, the whole method stops, so
            // bindData() is not reached on that pass.
            if (ensureDataLoaded(i)) {
                return;
            }
            ModelBaseView view = fieldViews.get(i);
            CRMModelFiled filed = fields.get(i);
            // Self-defined fields need no setup; bindData fills them from the dynamic data list.
            if (view == null || filed.isSelfDefine()) {
                continue;
            }
            // Setup depends on the pair of control type and field ID: type 4 "客户标签", type 5 "客户地址"
            // and type 6 "负责人" each get their own configuration. Other pairs are left as
            // populateFields built them.
            switch (filed.getControlType()) {
                case 4:
                    switch (filed.getID()) {
                        case "客户标签":
                            if (view instanceof ModelLabelTypeView) {
                                ModelLabelTypeView temp = (ModelLabelTypeView) view;
                                // Loads label group 1 and lets the picker show a "none" option.
                                temp.loadGroup(1);
                                temp.setShowNone(true);
                            }
                            break;
                    }
                    break;
                case 5:
                    switch (filed.getID()) {
                        case "客户地址":
                            if (customData != null) {
                                ModelAddressView temp = (ModelAddressView) view;
                                // The address view receives customData's address object only when
                                // a record exists.
                                temp.setAddressData(customData.getAddress());
                            }
                            break;
                    }
                    break;
                case 6:
                    switch (filed.getID()) {
                        case "负责人":
                            ModelPersonChoose temp = (ModelPersonChoose) view;
                            // The picker gets its field position as the select index and allows
                            // one selection; true is passed to setSelectType.
                            temp.setSelectIndex(i);
                            temp.setMaxSelect(1);
                            temp.setSelectType(true);
                            temp.setSelectTitle(activity.getStringRes(R.string.assign_charge_man));
                            break;
                    }
                    break;
            }
        }
        bindData();
    }

    /**
     * Copies customData into the field views. It also runs again after a refresh reply (subCMD
     * 32), so every matched view is overwritten with the stored values. A null customData returns
     * before validateRequiredFields, leaving the buttons as they were.
     */
    private void bindData() {
        if (fields == null) {
            fields = activity.getMainApp().getCrmMainState().getDefaultModel().getCustomFiledList();
        }
        if (customData == null) {
            return;
        }
        List<Object> dynamicData = customData.getDynamicData();
        int dynamicDataIndex = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (ensureDataLoaded(i)) {
                return;
            }
            ModelBaseView view = fieldViews.get(i);
            CRMModelFiled field = fields.get(i);
            if (view == null) {
                continue;
            }
            // Self-defined fields take dynamic values in order. With fields [A self, B built-in, C
            // self] and data [x, y], A gets x and C gets y. With only [x], C is left unset.
            if (field.isSelfDefine()) {
                if (dynamicDataIndex < dynamicData.size()) {
                    view.setData(dynamicData.get(dynamicDataIndex));
                    dynamicDataIndex++;
                }
                continue;
            }
            switch (field.getControlType()) {
                case 1:
                    switch (field.getID()) {
                        case "客户名称":
                            view.setData(customData.getCustomName());
                            break;
                        case "联系人":
                            view.setData(customData.getContactName());
                            break;
                    }
                    break;
                case 2:
                    switch (field.getID()) {
                        case "客户详细地址":
                            view.setData(customData.getAddress().getDetailAddress());
                            break;
                        case "客户描述":
                            view.setData(customData.getCustomRemark());
                            break;
                    }
                    break;
                case 3:
                    switch (field.getID()) {
                        case "电话":
                            view.setData(customData.getContactPhone());
                            break;
                    }
                    break;
                case 4:
                    switch (field.getID()) {
                        case "客户标签":
                            if (view instanceof ModelLabelTypeView) {
                                ModelLabelTypeView temp = (ModelLabelTypeView) view;
                                temp.loadGroup(1);
                                // A stored label of 0 is shown as label id 1.
                                temp.setSelectedLabelId(customData.getCustomLabel() == 0 ? 1 : customData.getCustomLabel());
                            }
                            break;
                    }
                    break;
                case 5:
                    switch (field.getID()) {
                        case "客户地址":
                            view.setData(customData.getAddress());
                            break;
                    }
                    break;
                case 6:
                    switch (field.getID()) {
                        case "负责人":
                            SparseArray<String> select = new SparseArray<>();
                            // A charge id of 0 stands for no charge person, so an empty array is
                            // passed and the picker's selection is cleared.
                            if (customData.getChargeId() != 0) {
                                select.put(customData.getChargeId(), customData.getChargeName());
                            }
                            ((ModelPersonChoose) view).setSelectedPersons(select);
                            break;
                    }
                    break;
            }
        }
        // Button visibility is recomputed here because a refresh can change customState.
        validateRequiredFields();
    }

    //----------------------------data----------------------------

    @Override
    public void applyData(Serializable data) {
    }

    //---------------custom logic-----------------
    @Override
    protected boolean checkFormValid() {
        // Clearing first keeps repeated saves from appending duplicates. The add loop below
        // rebuilds the list in field order, the same order bindData reads it in.
        customData.cleanDynamicData();
        for (int i = 0; i < fields.size(); i++) {
            // Returns true without queuing anything when ensureDataLoaded stops the loop.
            if (ensureDataLoaded(i)) {
                return true;
            }
            ModelBaseView view = fieldViews.get(i);
            CRMModelFiled field = fields.get(i);
            if (view == null) {
                continue;
            }
            // validate
            if (!view.validate()) {
                // Stops at the first invalid view and returns false. Fields before that view have
                // already been written into customData.
                return false;
            }
            if (field.isSelfDefine()) {
                customData.addDynamicData(view.getValue());
                continue;
            }
            switch (field.getControlType()) {
                case 1:
                    switch (field.getID()) {
                        case "客户名称":
                            customData.setCustomName(((ModelTextView) view).getText());
                            break;
                        case "联系人":
                            customData.setContactName(((ModelTextView) view).getText());
                            break;
                    }
                    break;
                case 2:
                    switch (field.getID()) {
                        case "客户详细地址":
                            customData.getAddress().setDetailAddress(((ModelTextView) view).getText());
                            break;
                        case "客户描述":
                            customData.setCustomRemark(((ModelTextView) view).getText());
                            break;
                    }
                    break;
                case 3:
                    switch (field.getID()) {
                        case "电话":
                            customData.setContactPhone(((ModelTextView) view).getText());
                            break;
                    }
                    break;
                case 4:
                    switch (field.getID()) {
                        case "客户标签":
                            if (view instanceof ModelLabelTypeView) {
                                customData.setCustomLabel(((ModelLabelTypeView) view).getSelectedLabelId());
                            }
                            break;
                    }
                    break;
                case 5:
                    switch (field.getID()) {
                        case "客户地址":
                            // Nothing is copied back for "客户地址" here; only the detail address
                            // (type 2) and other text fields are read from their views.
                            break;
                    }
                    break;
                case 6:
                    switch (field.getID()) {
                        case "负责人":
                            SparseArray<String> array = ((ModelPersonChoose) view).getSelectedPersons();
                            // Only the first selected person is kept, and an empty selection
                            // leaves the previous charge person in place.
                            if (array != null && array.size() > 0) {
                                customData.setChargeId(array.keyAt(0));
                                customData.setChargeName(array.valueAt(0));
                            }
                            break;
                    }
                    break;
            }
        }
        emptyHook();

        AppLogger.logFatal("crm~", "CRMCustomCreateOrEditView,clickSaveBtn");
        // Sends command 1 when operateType is 0 and command 2 otherwise, with the whole customData
        // attached.
        CrmProcessMessage msg = CrmProcessMessage.create(operateType == 0 ? 1 : 2);
        msg.setViewData(customData);
        activity.addTask(msg);
        return true;
    }

    private void emptyHook() {

    }

    //-------------------------core--------------------------------
    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // After the base release, this view is removed from the EventBus singleton.
        EventBus.getInstance().unregister(this);
    }

    //---------------------------callbacks---------------------------
    @Override
    protected void registerCallbacks() {
        // All replies for this view arrive on handler 47 and are dispatched by subCMD.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                CrmProcessMessage msg = CrmProcessMessage.fromBundle(message.getData());
                int subCMD = msg.getSubCMD();
                boolean success;
                switch (subCMD) {
                    case 1:
                        dismissWaiting();
                        handleSaveResult(msg);
                        break;
                    // Shows any text from the reply and closes the activity when flag5 is set.
                    case 2:
                        dismissWaiting();
                        boolean flag = msg.isFlag5();
                        String txt = msg.getText4();
                        if (!TextUtils.isEmpty(txt)) {
                            activity.showMessage(txt);
                        }
                        if (flag) {
                            activity.closeActivity();
                        }
                        break;
                    case 32:
                        // Merges the refreshed record into customData and rebinds the form; a null
                        // record ignores the reply.
                        if (customData == null) {
                            return;
                        }
                        customData.setData(msg.getViewData());
                        bindData();
                        break;
                    case 30:
                        // Switches to the CRM main screen only when the id matches this customer
                        // and the activity is resumed.
                        int customId = msg.getInt("custom_id");
                        if (customData.getId() == customId && activity.isActivityResumed()) {
                            ActivitySwitcher.switchToCRMMain(activity);
                        }
                        break;
                    case 31:
                        int customId1 = msg.getInt("custom_id");
                        // Replies about other customers are logged and ignored.
                        if (customData.getId() != customId1) {
                            AppLogger.logInfo("crm~", "CRMCustomDetailView,SUB_DELETE_CUSTOM, " + customId1);
                            return;
                        }
                        String txt1 = msg.getText4();
                        if (!TextUtils.isEmpty(txt1)) {
                            activity.showMessage(txt1);
                        }
                        success = msg.isFlag5();
                        if (success) {
                            ActivitySwitcher.switchToCRMMain(activity);
                        }
                        break;
                    case 28:
                        if (customData == null) {
                            return;
                        }
                        success = msg.isFlag5();
                        String txt2 = msg.getText4();
                        if (!TextUtils.isEmpty(txt2)) {
                            activity.showMessage(txt2);
                        }
                        if (success) {
                            // On success the switch is set to 2 before the activity closes; the
                            // message is shown whether or not it succeeded.
                            customData.setSwitch(2);
                            activity.closeActivity();
                        }
                        break;
                    case 29:
                        success = msg.isFlag5();
                        // Unlike case 28, this case closes before showing the message.
                        if (success) {
                            activity.closeActivity();
                        }
                        String errorMsg = msg.getText4();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            activity.showMessage(errorMsg);
                        }
                        break;

                }
            }
        });
    }

    /**
     * Handles the save reply: any text is shown first. On success the count is reported under
     * 10450. If the CRM main state reports isUpdated, the activity closes and opens the detail
     * view for the id at index 0 of value8; otherwise it only closes.
     */
    private void handleSaveResult(CrmProcessMessage msg) {
        String txt = msg.getText4();
        if (!TextUtils.isEmpty(txt)) {
            activity.showMessage(txt);
        }
        boolean flag = msg.isFlag5();
        if (flag) {
            StatisticsHelper.reportCount(10450, 0);
            if (activity.getMainApp().getCrmMainState().isUpdated()) {
                int customId = msg.getIndexedValue8(0);
                activity.closeActivity();
                ActivitySwitcher.switchToCRMCustomDetail(activity, customId);
            } else {
                activity.closeActivity();
            }
        }
    }

    //-----------------------other-------------------------
    @Override
    public void onClick() {
        // Hides the input for the dynamic field container and detaches it.
        hideInputAndDetach(dynamicLayout);
    }
}
