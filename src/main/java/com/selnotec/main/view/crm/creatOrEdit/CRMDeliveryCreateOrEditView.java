/*
 * Builds the form for creating or editing a delivery record and moves data between it and a shared
 * CRMDeliveryData. initData takes the field definitions, lays them out in rootLayout and sets up
 * the attachment, person and product widgets. applyData stores the incoming record and copies its
 * values into the matching widgets through submitWithWaiting. checkFormValid validates each widget
 * in order, copies the values back into the same record and queues a process message chosen by
 * operateType. fields and fieldViews are read by the same index throughout, and deliveryData must
 * already be set by applyData before checkFormValid runs.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.crm.CRMCreateOrEditActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.crm.model.ModelAttachSelectView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelPersonChoose;
import com.selnotec.main.view.crm.model.ModelProductChooseView;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.view.crm.model.ModelTimeChooseView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发货单创建/编辑视图
 */

public class CRMDeliveryCreateOrEditView extends CRMOrderDetailCreateOrEditBaseView {
    /**
     * Filled with field views by populateFields in initData, and handed to hideInputAndDetach in
     * onClick.
     */
    private LinearLayout        rootLayout              = null;
    /**
     * Stays null until applyData receives non-null data; submitWithWaiting reads it and
     * checkFormValid writes into it.
     */
    private CRMDeliveryData     deliveryData            = null;

    /**
     * The header loader is chosen from operateType before the activity is attached.
     */
    public static CRMDeliveryCreateOrEditView newInstance(CRMCreateOrEditActivity activity, int operateType) {
        CRMDeliveryCreateOrEditView view = new CRMDeliveryCreateOrEditView();
        view.getHeadLoader(operateType);
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout container) {
        // rootLayout is looked up in rootView after inflation, so it must run before initData
        // places field views into rootLayout.
        inflater.inflate(R.layout.crm_shipments_create_or_edit_view, container);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.rootLayoutLl);
        bindButtonListeners();
    }

    @Override
    public void applyData(Serializable data) {
        if(data == null) {
            new NullPointerException(" CRMContractCreateOrEditView refreshData object == null");
            return;
        }

        deliveryData = (CRMDeliveryData) data;

        // Without order data the method stops before opType and the company ID are set, and no
        // widget is filled; the product widget in submitWithWaiting reads the order's product
        // list.
        if(deliveryData.getOrderData() == null)
            return;

        // opType keeps the business ID, and onRefreshDone later uses it to open the order detail.
        setOpType(deliveryData.getBusinessID());
        // The company ID from the incoming record is replaced with the follow ID held in the app's
        // CRM state.
        deliveryData.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());

        //将发货单数据填入各模块
        submitWithWaiting();
    }

    private void submitWithWaiting() {
        // Each branch needs both the control type and the field ID to match. For example, control
        // type 9 with ID "发货时间" receives the date, but control type 9 with any other ID is left
        // empty. When ensureDataLoaded(i) returns true, all later fields are skipped. Self-defined
        // fields are never filled here.
        int fieldSize = fieldViews.size();
        for(int i = 0; i < fieldSize; i++) {
            if (ensureDataLoaded(i))
                return;

            ModelBaseView modelBaseView = fieldViews.get(i);
            CRMModelFiled modelFiled = fields.get(i);
            // fields.get(i) is called before the null check on the view, so fields needs at least
            // as many entries as fieldViews.
            if (modelBaseView != null && !modelFiled.isSelfDefine()) {
                int controlType = modelFiled.getControlType();
                switch (controlType) {
                    case 2:
                        if (modelFiled.getID().equals("发货描述"))
                            modelBaseView.setData(deliveryData.getRemark());

                        break;
                    case 9:
                        if (modelFiled.getID().equals("发货时间")) {
                            modelBaseView.setData(deliveryData.getDate());
                        }
                        break;
                    case 13:
                        if(modelFiled.getID().equals("发货凭证")) {
                            ModelAttachSelectView attachSelectView = (ModelAttachSelectView)modelBaseView;
                            attachSelectView.setAttachData(deliveryData.getCommonAttach());
                        }
                        break;
                    case 6:
                        if (modelFiled.getID().equals("发货跟进人")) {
                            ModelPersonChoose choose = (ModelPersonChoose)modelBaseView;
                            SparseArray personsMap = new SparseArray<>();
                            List<Integer> followIDs = deliveryData.getFollowID();
                            List<String> followNames = deliveryData.getFollowName();
                            // IDs and names are paired by position, and the loop runs over the ID
                            // count, so the name list must be at least as long. A repeated ID
                            // overwrites the earlier pair in the SparseArray, so the last name
                            // wins.
                            for(int k = 0; k < followIDs.size(); k++)
                                personsMap.put(followIDs.get(k), followNames.get(k));

                            choose.setSelectedPersons(personsMap);
                        }
                        break;
                    case 10:
                        if (modelFiled.getID().equals("发货列表")) {
                            ModelProductChooseView productChooseView = (ModelProductChooseView)modelBaseView;
                            // The widget receives two lists: the delivery's own products through
                            // bindProductData and the order's full product list through
                            // setProductData.
                            productChooseView.bindProductData(deliveryData.getProductList());
                            productChooseView.setProductData(deliveryData.getOrderData().getProductList());
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Field definitions come from the default model only when none were assigned earlier, so
        // fields set beforehand are kept.
        if(fields == null)
            fields = activity.getMainApp().getCrmMainState().getDefaultModel().getDeliveryFiledList();

        // populateFields builds fieldViews in the same order as fields, which is why the loops
        // below can index both with i.
        populateFields(rootLayout, fields);

        int fieldSize = fieldViews.size();
        for(int i = 0; i < fieldSize; i++) {
            if (ensureDataLoaded(i))
                return;

            ModelBaseView modelBaseView = fieldViews.get(i);
            CRMModelFiled modelFiled = fields.get(i);
            if (modelBaseView != null && !modelFiled.isSelfDefine()) {
                int controlType = modelFiled.getControlType();
                switch (controlType) {
                    case 13:
                        if(modelFiled.getID().equals("发货凭证")) {
                            ModelAttachSelectView attachSelectView = (ModelAttachSelectView)modelBaseView;
                            // The widget is given its position in the field list.
                            attachSelectView.setAttachIndex(i);
                        }
                        break;
                    case 6:
                        if (modelFiled.getID().equals("发货跟进人")) {
                            ModelPersonChoose choose = (ModelPersonChoose)modelBaseView;
                            choose.setSelectIndex(i);
                            // At most five follow-up persons can be picked.
                            choose.setMaxSelect(5);
                            choose.setSelectTitle(activity.getStringRes(R.string.choose_follow_person));
                        }
                        break;
                    case 10:
                        if (modelFiled.getID().equals("发货列表")) {
                            ModelProductChooseView productChooseView = (ModelProductChooseView)modelBaseView;
                            productChooseView.setSelectIndex(i);
                            productChooseView.setMultiSelect(true);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected boolean checkFormValid() {
        // Dynamic data is cleared first so that self-defined values from an earlier submit attempt
        // do not pile up. addDynamicData below appends them in field order.
        deliveryData.cleanDynamicData();
        int fieldSize = fieldViews.size();
        for(int i = 0; i < fieldSize; i++) {
            // When ensureDataLoaded(i) returns true, the method reports success without reading
            // the remaining fields or queuing any task.
            if (ensureDataLoaded(i)) {
                return true;
            }

            ModelBaseView modelBaseView = fieldViews.get(i);
            CRMModelFiled modelFiled = fields.get(i);
            if (modelBaseView != null) {
                // The first widget that fails validation ends the method with false. Fields after
                // it are not read, and nothing is queued.
                if (!modelBaseView.validate())
                    return false;

                if (modelFiled.isSelfDefine()) {
                    deliveryData.addDynamicData(modelBaseView.getValue());
                } else {
                    int controlType = modelFiled.getControlType();
                    switch (controlType) {
                        case 2:
                            if (modelFiled.getID().equals("发货描述"))
                                deliveryData.setRemark(((ModelTextView) modelBaseView).getText());

                            break;
                        case 9:
                            if (modelFiled.getID().equals("发货时间")) {
                                deliveryData.setDate(((ModelTimeChooseView) modelBaseView).getSelectedTime());
                            }
                            break;
                        case 13:
                            if (modelFiled.getID().equals("发货凭证")) {
                                ModelAttachSelectView attachSelectView = (ModelAttachSelectView)modelBaseView;
                                deliveryData.setCommonAttach(attachSelectView.getAttachData());
                            }
                            break;
                        case 6:
                            if (modelFiled.getID().equals("发货跟进人")) {
                                ModelPersonChoose choose = (ModelPersonChoose)modelBaseView;
                                // SparseArray keeps its keys sorted, so the stored IDs come out
                                // ascending, with the names aligned to them. For example, {12:"A",
                                // 7:"B"} gives IDs [7, 12] and names ["B", "A"].
                                SparseArray<String> persons = choose.getSelectedPersons();
                                List<Integer> followPersonID = new ArrayList<>();
                                List<String> followPersonName = new ArrayList<>();
                                for(int j = 0; j < persons.size(); j++) {
                                    followPersonID.add(persons.keyAt(j));
                                    followPersonName.add(persons.valueAt(j));
                                }
                                deliveryData.setFollowID(followPersonID);
                                deliveryData.setFollowName(followPersonName);
                            }
                            break;
                        case 10:
                            if (modelFiled.getID().equals("发货列表")) {
                                ModelProductChooseView productChooseView = (ModelProductChooseView)modelBaseView;
                                deliveryData.setProductList(productChooseView.getProductData());
                            }
                            break;
                    }
                }
            }
        }

        // Audit is needed unless the privilege flag is exactly 1. For example, a flag of 0 or 2
        // sets needAudit to true.
        deliveryData.setNeedAudit(activity.getMainApp().getCrmMainState().getPrivFlag() != 1);
        //创建还是编辑,分别处理
        switch (operateType) {
            case 0:
                CrmProcessMessage update = CrmProcessMessage.create(37);
                update.setSerializable(CRMDeliveryData.class.getSimpleName(), deliveryData);
                activity.addTask(update);
                break;
            case 1:
                CrmProcessMessage create = CrmProcessMessage.create(38);
                create.setSerializable(CRMDeliveryData.class.getSimpleName(), deliveryData);
                activity.addTask(create);
                break;
        }

        return true;
    }

    @Override
    protected void onRefreshDone(boolean isMissionOK) {
        // Opens the order detail for opType (the business ID) in mode 3, whether or not the mission succeeded.
        ActivitySwitcher.switchToCRMOrderDetail(activity, new CRMOrderItemData(opType), 3);
    }

    private void bindButtonListeners() {

    }

    @Override
    public void onClick() {
        // Tapping the view passes rootLayout to hideInputAndDetach.
        hideInputAndDetach(rootLayout);
    }
}
