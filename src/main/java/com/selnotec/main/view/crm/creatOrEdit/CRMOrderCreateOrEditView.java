/*
 * Builds an order form from the default model's contract field list, fills the field views from a
 * CRMOrderItemData and reads them back into it. create passes opType to getHeadLoader and attaches
 * the activity. inflateContent sets rootLayout and the three action buttons. applyData stores or
 * creates orderItem and queues lookups. initData builds and configures the field views and, once
 * orderItem exists, bindButtonListeners pushes order values into them. checkFormValid copies the
 * values back and queues a save; the command-47 handler applies close, restore and delete results
 * to orderItem and refreshes the buttons. fields, fieldViews, orderItem and operateType are shared
 * by all of these.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.activity.crm.CRMCreateOrEditActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.crm.model.ModelAttachSelectView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelCustomChooseView;
import com.selnotec.main.view.crm.model.ModelPersonChoose;
import com.selnotec.main.view.crm.model.ModelProductChooseView;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.view.crm.model.ModelTimeChooseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.crm.CRMProductListView2;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.Serializable;

public class CRMOrderCreateOrEditView extends CRMCreateOrEditBaseView implements CRMProductListView2.ProductSelectListener {

    public static CRMOrderCreateOrEditView create(CRMCreateOrEditActivity activity, int opType){
        CRMOrderCreateOrEditView newOrderView = new CRMOrderCreateOrEditView();
        newOrderView.getHeadLoader(opType);
        newOrderView.attachActivity(activity);

        return newOrderView;
    }

    private LinearLayout rootLayout = null;

    /**
     * The order shown in the form; null until applyData runs. initData binds data only when it is
     * set, while checkFormValid and sendOrderOperation dereference it, so applyData must come
     * before either.
     */
    private CRMOrderItemData orderItem = null;

    /**
     * Set only when operateType is 0 and the passed order already has a positive client ID; the
     * binding loop then makes the customer chooser read-only.
     */
    private boolean clientLocked = false;

    /**
     * Starts as UNDEFINE and is set by the sub-command 32 reply: TRUE when the returned custom
     * state is -100, FALSE for any other value.
     */
    private BooleanExtended customStateFlag = BooleanExtended.UNDEFINE;

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parent) {
        // The form is inserted at index 0, above anything the parent already holds; rootLayoutLl
        // is looked up only after the add, so it must be inside the inflated layout.
        parent.addView(inflater.inflate(R.layout.crm_order_create_or_edit_view, null), 0);
        rootLayout = (LinearLayout) parent.findViewById(R.id.rootLayoutLl);

        // Slots 0, 1 and 2 match the first, second and third buttons that submitWithWaiting shows
        // or hides and that the onFirst/Second/ThirdButtonClick handlers serve.
        this.setButtonBackground(0, R.drawable.crm_option_bg_red);
        this.setButtonBackground(1, R.drawable.crm_option_bg_blue);
        this.setButtonBackground(2, R.drawable.crm_option_bg_red);
        this.setButtonTexts(R.string.close_order, R.string.restore_order, R.string.delete_order, R.string.delete_order_hint);

        this.setSelectBarVisible(this.operateType == 1);
    }

    @Override
    public void applyData(Serializable obj) {
        // A non-null argument is cast straight to CRMOrderItemData, so any other Serializable
        // fails here with a ClassCastException.
        if(obj != null){
            orderItem = (CRMOrderItemData) obj;
            if(orderItem.getClientID() > 0){
                if(this.operateType == 0){
                    clientLocked = true;
                }

                // A customer lookup runs only for a positive client ID, with the follow ID as
                // value1 and the client ID at index 0; the reply arrives as sub-command 32 in the
                // command-47 handler.
                CrmProcessMessage crmPM = CrmProcessMessage.create(32);
                crmPM.setValue1(activity.getMainApp().getCrmMainState().getFollowId());
                crmPM.setIndexedValue8(0, orderItem.getClientID());
                crmPM.setFlag14(true);
                activity.addTask(crmPM);
            }

            // This runs for every non-null order, but submitWithWaiting returns at once unless
            // operateType is 1.
            this.submitWithWaiting();
        }else{ //创建新的订单
            orderItem = new CRMOrderItemData(-1);
        }

        // For operateType 0 with a logged-in user, this queues ProcessMessage 34 with the follow
        // ID and seeds the order's follow-person arrays with that single user.
        if(this.operateType == 0){ //创建新订单，则默认跟进人为自己
            UserViewData user = activity.getMainApp().getUserViewData();
            if(user != null){
                ProcessMessage pm = ProcessMessage.create(34);
                pm.setIntValue(0, activity.getMainApp().getCrmMainState().getFollowId());
                activity.addTask(pm);

                final int personID = user.getIndex();
                final String personName = user.getLabel();

                this.orderItem.setFollowPersonID(new int[]{personID});
                this.orderItem.setFollowPersonName(new String[]{personName});
            }
        }

        // The order's attachments are registered in the CRM main state under slot 0, for new and
        // existing orders alike.
        activity.getMainApp().getCrmMainState().putAttachList(this.orderItem.getCommonAttach(), 0);

        // The company ID is always overwritten with the current follow ID, so sendOrderOperation's
        // company_id comes from here, not from the passed data.
        this.orderItem.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());

        bindButtonListeners();
    }

    /**
     * Pushes orderItem values into the field views, index by index. The field list is loaded from
     * the default model if initData has not set it. A client ID of 0 disables toolbar item 0 and
     * makes every bound view read-only.
     */
    private void bindButtonListeners()
    {
        if(fields == null)
            fields = activity.getMainApp().getCrmMainState().getDefaultModel().getContractFiledList();

        final int count = fields.size();

        if(this.orderItem.getClientID() == 0)
            ((BaseActivityWithToolBar)activity).getMenuHelper().setItemEnabled(0, false);

        for(int i = 0; i < count; ++i) {
            // When ensureDataLoaded reports true, the whole method returns rather than skipping
            // one field, so the remaining fields stay unbound.
            if(ensureDataLoaded(i))
                return;

            ModelBaseView view = this.fieldViews.get(i);
            // fields and fieldViews are read by the same index, so both lists must stay in step; a
            // null view is skipped.
            CRMModelFiled filed = this.fields.get(i);
            if (view == null) continue;

            if(this.orderItem.getClientID() == 0)
                view.setEditable(false);

            // Custom fields are not bound here; checkFormValid collects them through getValue into
            // the order's dynamic data.
            if (!filed.isSelfDefine()) {
                // Types 1 to 3 are matched by field ID to the name, amount, deposit and remark
                // getters; an ID that matches none of these sets nothing.
                switch (filed.getControlType()) {
                    case 1:
                    case 2:
                    case 3:
                        switch (filed.getID()) {
                            case "\u8ba2\u5355\u540d\u79f0": //订单名称
                                view.setData(orderItem.getBusinessName());
                                break;
                            case "\u8ba2\u5355\u91d1\u989d": //订单金额
                                view.setData(orderItem.getPredictSaleNum());
                                break;
                            case "\u5b9a\u91d1": //定金
                                view.setData(this.orderItem.getDeposit());
                                break;
                            case "\u8ba2\u5355\u63cf\u8ff0": //订单描述
                                view.setData(orderItem.getRemark());
                                break;
                        }
                        break;
                    case 7:
                        if (filed.getID().equals("\u6240\u5c5e\u5ba2\u6237")) //所属客户
                        {
                            ((ModelCustomChooseView) view).setSelected(this.orderItem.getClientID(), orderItem.getClientName());
                            // The lock only adds to the earlier rule: with client ID 0 this view
                            // was already made read-only above.
                            if (clientLocked)
                                view.setEditable(false);
                        }
                        break;
                    case 6:
                        if (filed.getID().equals("\u8ddf\u8fdb\u4eba"))  //跟进人
                        {
                            SparseArray<String> ary = new SparseArray<String>();
                            if (operateType != 0) {
                                int[] personID = orderItem.getFollowPersonID();
                                String[] personName = orderItem.getFollowPersonName();
                                // The arrays are paired only when both are non-null and of equal
                                // length. For example, IDs {3,7} with names {"A","B"} give two
                                // entries, but IDs {3,7} with names {"A"} leave the chooser empty.
                                // A repeated ID keeps the later name, because SparseArray.put
                                // replaces.
                                if(personID != null && personName != null && personID.length == personName.length) {
                                    int selectCount = personID.length;
                                    for (int j = 0; j < selectCount; ++j) {
                                        ary.put(personID[j], personName[j]);
                                    }
                                }
                            }
                            ((ModelPersonChoose) view).setSelectedPersons(ary);
                        }
                        break;
                    case 10:    //产品列表
                        if(filed.getID().equals("\u4ea7\u54c1\u5217\u8868")){
                            ((ModelProductChooseView) view).bindProductData(orderItem.getProductList());
                        }

                        break;
                    case 8:
                        if(filed.getID().equals("\u9884\u8ba1\u56de\u6b3e\u65f6\u95f4")){ //预计回款时间
                            view.setData(orderItem.getPredictPaybackTime());
                        }
                        break;
                    case 13:
                        if(filed.getID().equals("\u9644\u4ef6")){ //附件
                            ((ModelAttachSelectView)view).setAttachData(orderItem.getCommonAttach());
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onProductSelected(ProductData product) {

    }

    private void submitWithWaiting(){
        // Runs only for operateType 1. It shows toolbar item 0, restores full opacity and enables
        // the form's children, then chooses the buttons: with the business switch on, only close
        // is shown; with it off, restore and delete are shown.
        if(this.operateType != 1) return;

        ((BaseActivityWithToolBar)activity).getMenuHelper().setItemVisible(0, true);
        this.rootLayout.setAlpha(1.0f);
        this.setChildrenEnabled(this.rootLayout, true);
        boolean closeVisible;
        boolean restoreVisible;
        boolean deleteVisible;
        if(this.orderItem.isBusinessSwitch()){
            closeVisible = true;
            restoreVisible = false;
            deleteVisible = false;
        }else{
            closeVisible = false;
            restoreVisible = true;
            deleteVisible = true;
        }

        // close and delete stay hidden unless the state is 1 or 2 or the role is 1
        if(this.orderItem.getState() != 1 && this.orderItem.getState() != 2 && this.activity.getMainApp().getCrmMainState().getPrivFlag() != 1){
            closeVisible = false;
            deleteVisible = false;
        }

        this.setFirstButtonVisible(closeVisible);
        this.setSecondButtonVisible(restoreVisible);
        this.setThirdButtonVisible(deleteVisible);
    }

    @Override
    public void onClick() {
        this.hideInputAndDetach(this.rootLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void registerCallbacks() {
        this.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage crmPM = CrmProcessMessage.fromBundle(msg.getData());
                // Sub-command 32 answers the customer lookup from applyData; sub-command 51
                // answers sendOrderOperation.
                switch (crmPM.getSubCMD()){
                    case 32:
                        if(crmPM.getViewData().getCustomState() == -100)
                            customStateFlag = BooleanExtended.TRUE;
                        else
                            customStateFlag = BooleanExtended.FALSE;
                        break;
                    case 51:
                        // The waiting state is dismissed and text4 is shown for every 51 reply,
                        // before the operation code is checked.
                        CRMOrderCreateOrEditView.this.dismissWaiting();
                        CRMOrderCreateOrEditView.this.activity.showMessage(crmPM.getText4());
                        int oprate = crmPM.getInt("order_opt");
                        // In this file, sendOrderOperation is only called with 2 (close), 3
                        // (restore) and 4 (delete). Opt 0 reports statistic 10455. Opt 4 switches
                        // to the CRM main screen and returns without reading flag5, and unknown
                        // codes return at once.
                        switch (oprate){
                            case 0:
                                StatisticsHelper.reportCount(10455, 0);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                break;
                            case 4:
                                ActivitySwitcher.switchToCRMMain(CRMOrderCreateOrEditView.this.activity);
                                return;
                            default:
                                return;
                        }
                        // On success, the returned state and switch are copied into orderItem
                        // before submitWithWaiting recomputes the buttons. Opt 0 goes back and, if
                        // the main state was updated, opens the detail for the returned order ID.
                        // Opt 1 or 2 goes back. Opt 3 stays here with the refreshed buttons.
                        if(crmPM.isFlag5()){
                            int state = crmPM.getInt("order_state");
                            int switchValue = crmPM.getInt("order_switch");
                            CRMOrderCreateOrEditView.this.orderItem.setState(state);
                            CRMOrderCreateOrEditView.this.orderItem.setIsBusinessSwitch(switchValue);

                            CRMOrderCreateOrEditView.this.submitWithWaiting();
                            if(oprate == 0){
                                CRMOrderCreateOrEditView.this.activity.onBackClicked();
                                if(CRMOrderCreateOrEditView.this.activity.getMainApp().getCrmMainState().isUpdated()){
                                    final int orderID = crmPM.getInt("order_id");
                                    CRMOrderItemData orderData = new CRMOrderItemData(orderID);
                                    ActivitySwitcher.switchToCRMOrderDetail(CRMOrderCreateOrEditView.this.activity, orderData, 0);
                                }
                            }else if(oprate == 1 ||
                                    oprate == 2){
                                CRMOrderCreateOrEditView.this.activity.onBackClicked();
                            }
                        }
                        break;
                }
            }
        });
        this.registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage proPM = ProcessMessage.fromBundle(msg.getData());
                switch (proPM.getSubCMD()){
                    case 34:
                        // A reply is ignored while no user is logged in.
                        if(CRMOrderCreateOrEditView.this.activity.getMainApp().getUserViewData() == null)
                            return;

                        if(proPM.getIntValue(0) == CRMOrderCreateOrEditView.this.activity.getMainApp().getCrmMainState().getFollowId()){
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onFirstButtonClick() { //Close order
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setCancelType(2)
                .setTitleRes(R.string.confirm_close_order)
                .setMessageRes(R.string.close_order_hint)
                .setConfirmButtonResColor(R.string.close_remind, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlg) {
                        // Closing runs only after the user confirms the dialog and sends operation
                        // 2; the result comes back through the sub-command 51 handler.
                        CRMOrderCreateOrEditView.this.sendOrderOperation(2);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    @Override
    protected void onSecondButtonClick() { //Restore order
        // Restoring sends operation 3 at once, with no confirmation dialog.
        this.sendOrderOperation(3);
    }

    @Override
    protected void onThirdButtonClick() { //Delete
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setCancelType(2)
                .setTitleRes(R.string.confirm_delete_order)
                .setMessageRes(R.string.delete_order_hint)
                .setConfirmButtonResColor(R.string.delete, R.color.red, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlg) {
                        // Deleting sends operation 4 after confirmation; a reply with operation 4
                        // leaves this screen for the CRM main screen.
                        CRMOrderCreateOrEditView.this.sendOrderOperation(4);
                        return true;
                    }
                })
                .setBottomTipRes(R.string.cancel)
                .show();
    }

    private void sendOrderOperation(int optType){
        // When the network is not ready, nothing is sent and the user gets no feedback here.
        // Otherwise company_id comes from applyData's follow ID and order_id from the business ID.
        if(this.activity.isNetworkReady()){
            CrmProcessMessage crmPM = CrmProcessMessage.create(51);
            crmPM.setInt("company_id", this.orderItem.getCompanyID());
            crmPM.setInt("order_id", this.orderItem.getBusinessID());
            crmPM.setInt("order_opt", optType);
            this.activity.addTask(crmPM);
        }
    }

    @Override
    protected void initData(){
        if(fields == null)
            fields = this.activity.getMainApp().getCrmMainState().getDefaultModel().getContractFiledList();

        populateFields(rootLayout, fields);

        final int count = fields.size();
        for(int i = 0; i < count; ++i)
        {
            // As in the binding loop, a true result from ensureDataLoaded ends the method, which
            // also skips the bindButtonListeners call below.
            if(ensureDataLoaded(i))
                return;

            ModelBaseView view = this.fieldViews.get(i);
            CRMModelFiled filed = this.fields.get(i);
            if(view == null || filed.isSelfDefine()) continue;

            switch (filed.getControlType()){
                case 6:
                    if(filed.getID().equals("\u8ddf\u8fdb\u4eba")){ //跟进人
                        ModelPersonChoose control = (ModelPersonChoose)view;
                        control.setSelectIndex(i);
                        control.setMaxSelect(5);
                        control.setSelectTitle(activity.getStringRes(R.string.choose_follow_person));

                        if(this.operateType == 0)
                        {
                            UserViewData currentUser = activity.getMainApp().getUserViewData();
                            if(currentUser != null)
                            {
                                int[] currentUserID = {currentUser.getIndex()};
                                String[] currentUserName = {currentUser.getLabel()};

                                SparseArray<String> array = new SparseArray<String>();
                                array.put(currentUserID[0], currentUserName[0]);

                                control.setSelectedPersons(array);
                            }
                        }
                    }
                    break;
                case 10:
                    if(filed.getID().equals("\u4ea7\u54c1\u5217\u8868")){ //产品列表
                        ((ModelProductChooseView) view).setSelectIndex(i);
                    }
                    break;
                case 13:
                    if(filed.getID().equals("\u9644\u4ef6")) //附件
                    {
                        ((ModelAttachSelectView)view).setAttachIndex(i);
                    }
                    break;
                case 7:
                    if(filed.getID().equals("\u6240\u5c5e\u5ba2\u6237")){ //所属客户
                        ((ModelCustomChooseView)view).setCacheKey(i);
                        if(this.operateType == 1)
                            view.setEditable(false);
                    }
                    break;
            }
        }

        if(this.orderItem != null)
        {
            bindButtonListeners();
        }
    }

    @Override
    protected boolean checkFormValid(){
        // Dynamic data is cleared first so that repeated submits do not pile up custom-field
        // values from earlier passes.
        this.orderItem.cleanDynamicData();

        final int size = this.fields.size();
        for(int i = 0; i < size; ++i)
        {
            if(ensureDataLoaded(i))
                return true;

            ModelBaseView view = this.fieldViews.get(i);
            CRMModelFiled filed = this.fields.get(i);
            if (view == null) continue;
            // The first failing view returns false, but values already copied from earlier fields
            // stay in orderItem.
            if (!view.validate())
                return false;

            if(filed.isSelfDefine()){ //自定义字段
                // Custom values are appended in field order, one per custom field.
                this.orderItem.addDynamicData(view.getValue());
            }else{
                switch (filed.getControlType())
                {
                    case 1:
                    case 2:
                    case 3:
                        switch (filed.getID()){
                            case "\u8ba2\u5355\u540d\u79f0": //订单名称
                                // Types 1 to 3 are cast to ModelTextView, so every text-like
                                // standard field must use that view class.
                                orderItem.setBusinessName((((ModelTextView)view).getText()));
                                break;
                            case "\u8ba2\u5355\u63cf\u8ff0": //订单描述
                                orderItem.setRemark((((ModelTextView)view).getText()));
                                break;
                            case "\u5b9a\u91d1": //定金
                                orderItem.setDeposit((((ModelTextView)view).getText()));
                                break;
                            case "\u8ba2\u5355\u91d1\u989d": //订单金额
                                orderItem.setPredictSaleNum((((ModelTextView)view).getText()));
                                break;
                        }

                        break;
                    case 8:
                        if(filed.getID().equals("\u9884\u8ba1\u56de\u6b3e\u65f6\u95f4")){ //预计回款时间
                            orderItem.setPredictDealTime(((ModelTimeChooseView)view).getSelectedTime());
                        }
                        break;
                    case 7:
                        if(filed.getID().equals("\u6240\u5c5e\u5ba2\u6237")){ //所属客户
                            orderItem.setClientID(((ModelCustomChooseView)view).getSelectedKey());
                        }
                        break;
                    case 6:
                        if(filed.getID().equals("\u8ddf\u8fdb\u4eba")){ //跟进人
                            SparseArray<String> selected = ((ModelPersonChoose)view).getSelectedPersons();
                            int[] personID = new int[selected.size()];
                            String[] personName = new String[selected.size()];
                            // SparseArray keeps its keys in ascending order, so {9:"B", 2:"A"}
                            // becomes IDs {2,9} and names {"A","B"}; an empty selection gives
                            // zero-length arrays.
                            for(int j = 0; j < selected.size(); ++j){
                                personID[j] = selected.keyAt(j);
                                personName[j] = selected.valueAt(j);
                            }
                            orderItem.setFollowPersonID(personID);
                            orderItem.setFollowPersonName(personName);
                        }
                        break;
                    case 10:
                        if(filed.getID().equals("\u4ea7\u54c1\u5217\u8868")){ //产品列表
                            orderItem.setDisplayProductList(((ModelProductChooseView)view).getProductData());
                        }
                        break;
                    case 13:
                        if(filed.getID().equals("\u9644\u4ef6")) //附件
                        {
                            orderItem.setCommonAttach(((ModelAttachSelectView)view).getAttachData());
                        }
                        break;
                }
            }
        }

        CrmProcessMessage crmPM;
        // operateType 0 queues sub-command 4 and 1 queues sub-command 5, each with orderItem at
        // index 0; any other value sends nothing yet still returns true.
        switch (this.operateType){
            case 0:

                crmPM = CrmProcessMessage.create(4);
                crmPM.setOrderItem13(0, this.orderItem);
                this.activity.addTask(crmPM);
                break;
            case 1:

                crmPM = CrmProcessMessage.create(5);
                crmPM.setOrderItem13(0, this.orderItem);
                this.activity.addTask(crmPM);
                break;
        }

        return true;
    }
}
