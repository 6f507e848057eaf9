/*
 * Builds and fills the form for creating or editing a payback record. initData reads the payback
 * field list from the shared CRM state, has the base class build one view per field inside
 * rootLayout, and sets up the follower picker and attachment views by their position. applyData
 * takes a CRMPaybackData and copies its remark, date, bill flag, followers, attachments and amount
 * into the matching views. checkFormValid runs the other way: it validates each view, copies the
 * values back into the same record, and queues process message 41 (operateType 0) or 42
 * (operateType 1). The fields and fieldViews lists are read with the same index, so each position
 * pairs a field definition with its view.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.crm.CRMCreateOrEditActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.crm.model.ModelAttachSelectView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelPersonChoose;
import com.selnotec.main.view.crm.model.ModelSwitchView;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.view.crm.model.ModelTimeChooseView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CRMPayBackCreateOrEditView extends CRMOrderDetailCreateOrEditBaseView {
    /**
     * Container that populateFields fills with one view per payback field; it is also the target
     * for hiding the keyboard on click.
     */
    private LinearLayout rootLayout;
    /**
     * Record being edited. It is set only by applyData, and checkFormValid writes into it without
     * a null check, so applyData must run before a submit.
     */
    private CRMPaybackData paybackData = null;

    public static CRMPayBackCreateOrEditView create(CRMCreateOrEditActivity activity, int opType) {
        // Passes opType to getHeadLoader and then attaches the activity. The opType later read by
        // onRefreshDone is replaced by applyData with the record's business ID.
        CRMPayBackCreateOrEditView view = new CRMPayBackCreateOrEditView();
        view.getHeadLoader(opType);
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parentLayout) {
        // The payback layout is inflated without a parent and inserted at index 0, ahead of
        // anything parentLayout already holds. rootLayout is then found through rootView rather
        // than through the inflated view.
        parentLayout.addView(inflater.inflate(R.layout.crm_payback_create_or_edit_view, null), 0);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayoutLl);
    }

    @Override
    public void applyData(Serializable data) {
        // A null record fails at once, because every later step dereferences paybackData.
        if (data == null) {
            throw new NullPointerException("CRMPayBackCreateOrEditView refreshData data = null!");
        }
        paybackData = (CRMPaybackData) data;
        // The business ID becomes the op type, which onRefreshDone wraps in the CRMOrderItemData
        // that opens the order detail page.
        setOpType(paybackData.getBusinessID());
        fillViewsFromData();
        // Puts the record's attachments into the shared CRM state's attachment list at index 0.
        activity.getMainApp().getCrmMainState().putAttachList(paybackData.getCommonAttach(), 0);
        // The company ID is overwritten with the shared state's follow ID, so a later submit
        // carries the current follow ID whatever the loaded data held.
        paybackData.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());
    }

    /**
     * Copies paybackData into the views built by initData. A view is filled only when both its
     * control type and its field ID match one of the cases. A matching type with a different ID
     * leaves the view unchanged, and self-defined fields are skipped.
     */
    private void fillViewsFromData() {
        int itemsCount = fieldViews.size();
        for (int position = 0; position < itemsCount; position++) {
            // When ensureDataLoaded returns true, the whole fill stops, not just this field.
            if (ensureDataLoaded(position))
                return;
            ModelBaseView modelBaseView = fieldViews.get(position);
            CRMModelFiled crmModelFiled = fields.get(position);
            if (modelBaseView != null) {
                if (crmModelFiled.isSelfDefine()) {
                    continue;
                } else {
                    switch (crmModelFiled.getControlType()) {
                        case 1: {
                            //回款描述
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u63cf\u8ff0")) {
                                modelBaseView.setData(paybackData.getRemark());
                            }

                        }
                        break;

                        case 9: {
                            //回款时间
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u65f6\u95f4")) {
                                modelBaseView.setData(paybackData.getDate());
                            }

                        }
                        break;
                        case 14: {
                            //开票
                            if (crmModelFiled.getID().equals("\u5f00\u7968")) {
                                modelBaseView.setData(paybackData.isBill());
                            }
                        }
                        break;
                        case 6: {
                            //回款跟进人
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u8ddf\u8fdb\u4eba")) {

                                {
                                    // Followers are stored as two parallel lists paired by index.
                                    // For example, IDs [7, 9] and names [P, Q] become 7→P and 9→Q.
                                    // followName must be at least as long as followID or get(i)
                                    // throws, and a repeated ID keeps the later name.
                                    SparseArray<String> persons = new SparseArray<>();
                                    List<Integer> followID = paybackData.getFollowID();
                                    List<String> followName = paybackData.getFollowName();

                                    for (int i = 0; i < followID.size(); i++) {
                                        persons.put(followID.get(i), followName.get(i));
                                    }

                                    ((ModelPersonChoose) modelBaseView).setSelectedPersons(persons);
                                }

                            }
                        }
                        break;
                        case 13: {
                            //回款凭证
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u51ed\u8bc1")) {
                                ((ModelAttachSelectView) modelBaseView).setAttachData(paybackData.getCommonAttach());
                            }
                        }
                        break;
                        case 3: {
                            //回款金额
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u91d1\u989d")) {
                                modelBaseView.setData(paybackData.getAmount());
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void initData() {
        // fields must be assigned before populateFields and before any loop, because every method
        // here indexes fields by the same position as fieldViews.
        fields = activity.getMainApp().getCrmMainState().getDefaultModel().getPayBackFiledList();
        populateFields(rootLayout, fields);
        int itemsCount = fieldViews.size();
        for (int position = 0; position < itemsCount; position++) {
            if (ensureDataLoaded(position))
                return;
            ModelBaseView modelBaseView = fieldViews.get(position);
            CRMModelFiled crmModelFiled = fields.get(position);
            if (modelBaseView != null) {
                if (crmModelFiled.isSelfDefine()) {
                    continue;
                } else {
                    switch (crmModelFiled.getControlType()) {
                        case 6: {
                            //回款跟进人
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u8ddf\u8fdb\u4eba")) {
                                ModelPersonChoose modelPersonChoose = (ModelPersonChoose) modelBaseView;
                                // Each picker is given its own position in the field list, and the
                                // attachment view below is given its position the same way. The
                                // picker allows at most 5 people.
                                modelPersonChoose.setSelectIndex(position);
                                modelPersonChoose.setMaxSelect(5);
                                modelPersonChoose.setSelectTitle(activity.getStringRes(R.string.choose_follow_person));
                            }
                        }
                        break;
                        case 13: {
                            //回款凭证
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u51ed\u8bc1")) {
                                ((ModelAttachSelectView) modelBaseView).setAttachIndex(position);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }


    @Override
    protected boolean checkFormValid() {
        // Self-defined values are appended in field order on every pass, so they are cleared
        // first. Without this, a second submit would hold each value twice.
        paybackData.cleanDynamicData();
        // Audit is requested whenever the shared privilege flag is anything other than 1.
        paybackData.setNeedAudit(activity.getMainApp().getCrmMainState().getPrivFlag() != 1);
        int itemsCount = fields.size();
        for (int position = 0; position < itemsCount; position++) {
            if (ensureDataLoaded(position))
                return true;
            ModelBaseView modelBaseView = fieldViews.get(position);
            CRMModelFiled crmModelFiled = fields.get(position);
            if (modelBaseView != null) {
                // The first view that fails validation ends the method with false and queues
                // nothing. Values already copied into paybackData stay there.
                if (!modelBaseView.validate())
                    return false;
                if (crmModelFiled.isSelfDefine()) {
                    paybackData.addDynamicData(modelBaseView.getValue());
                } else {
                    switch (crmModelFiled.getControlType()) {
                        case 1: {
                            //回款描述
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u63cf\u8ff0")) {
                                paybackData.setRemark(((ModelTextView) modelBaseView).getText());

                            }
                        }
                        break;

                        case 9: {
                            //回款时间
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u65f6\u95f4")) {
                                paybackData.setDate(((ModelTimeChooseView) modelBaseView).getSelectedTime());
                            }

                        }
                        break;
                        case 14: {
                            //是否开发票
                            if (crmModelFiled.getID().equals("\u5f00\u7968")) {
                                paybackData.setIsBill(((ModelSwitchView) modelBaseView).getChecked());
                            }
                        }
                        break;
                        case 6: {
                            //回款跟进人
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u8ddf\u8fdb\u4eba")) {
                                SparseArray<String> chooseFollowPersons = ((ModelPersonChoose) modelBaseView).getSelectedPersons();
                                List<Integer> followId = new ArrayList<>();
                                List<String> followName = new ArrayList<>();
                                // SparseArray iterates in ascending key order, so followers are
                                // written back sorted by ID. For example, picking 9 then 7 gives
                                // IDs [7, 9], with the names in the same order.
                                for (int i = 0; i < chooseFollowPersons.size(); i++) {
                                    followId.add(chooseFollowPersons.keyAt(i));
                                    followName.add(chooseFollowPersons.valueAt(i));
                                }
                                paybackData.setFollowID(followId);
                                paybackData.setFollowName(followName);
                            }
                        }
                        break;
                        case 13: {
                            //回款凭证
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u51ed\u8bc1")) {
                                paybackData.setCommonAttach(((ModelAttachSelectView) modelBaseView).getAttachData());
                            }
                        }
                        break;
                        case 3: {
                            //回款金额
                            if (crmModelFiled.getID().equals("\u56de\u6b3e\u91d1\u989d")) {
                                paybackData.setAmount(((ModelTextView) modelBaseView).getText());
                            }
                        }
                        break;
                    }
                }
            }
        }
        // operateType 0 queues message 41 and 1 queues message 42. Any other value queues nothing,
        // but the method still returns true.
        if (operateType == 0) {
            CrmProcessMessage msg = CrmProcessMessage.create(41);
            msg.setSerializable(CRMPaybackData.class.getSimpleName(), paybackData);
            activity.addTask(msg);
        } else if (operateType == 1) {
            CrmProcessMessage msg = CrmProcessMessage.create(42);
            msg.setSerializable(CRMPaybackData.class.getSimpleName(), paybackData);
            activity.addTask(msg);

        }
        return true;
    }

    @Override
    protected void onRefreshDone(boolean completeOrAdded) {
        // Opens the order detail screen for the opType that applyData set from the business ID,
        // passing 4 as the third argument.
        CRMOrderItemData orderItemData = new CRMOrderItemData(opType);
        ActivitySwitcher.switchToCRMOrderDetail(activity, orderItemData, 4);
    }

    @Override
    public void onClick() {
        // A tap on the form hides the soft keyboard for the field container.
        hideInputAndDetach(rootLayout);
    }
}
