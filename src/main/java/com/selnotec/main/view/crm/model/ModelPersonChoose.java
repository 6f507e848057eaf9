/*
 * Shows a CRM form field for choosing people and keeps the choice as a SparseArray that maps user
 * id to name. When the field is editable, a tap turns the current choice into ChargeMenBean
 * entries, puts it in the app's CrmMainState under selectIndex and opens the person selector
 * screen. onResume reads that same slot back and redraws the joined names. The host must set
 * selectIndex, and usually the title, maximum and type, before the user taps. onReleaseView
 * empties every stored text map.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.ChargeMenBean;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objects.crm.selectChargeMan.SelectChargeManBase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ModelPersonChoose extends ModelBaseCommonView {
    /**
     * Keys are user ids and values are display names. Null means nothing is chosen and is handled
     * like an empty selection.
     */
    private SparseArray<String>selectedPersons;//已经选取的人
    /**
     * Passed to the selector both in its constructor and through setMaxSelect.
     */
    private int maxSelect=1;//最大选取人数
    private String selectTitle;
    /**
     * Slot in CrmMainState that this field shares with the selector screen. It stays -1 until the
     * host sets it, so fields on one form need distinct values.
     */
    private int selectIndex=-1;
    /**
     * Sent to the selector as type 1 when true and 0 when false.
     */
    private boolean selectType=false;
    @SuppressLint("ValidFragment")
    public ModelPersonChoose(CRMModelFiled field, boolean editable) {
        super(editable, field);
    }

    public void setSelectType(boolean selectType) {
        this.selectType = selectType;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect=maxSelect;
    }
    public SparseArray<String>getSelectedPersons()
    {
        return selectedPersons;
    }
    public static ModelPersonChoose create(BaseActivity activity, CRMModelFiled filed, boolean editable) {
        ModelPersonChoose dateTimeView=new ModelPersonChoose(filed,editable);
        dateTimeView.attachActivity(activity);
        dateTimeView.inflateView();
        return dateTimeView;
    }
    @Override
    public void onShow() {
        super.onShow();
        contentView.setTitleText(modelField.getID());
    }

    @Override
    void bindEvents() {
        if (editable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ChargeMenBean> beanList = new ArrayList<>();
                    // The null check in the loop condition lets a field with no choice open the
                    // selector with an empty list.
                    for (int i=0; selectedPersons != null && i < selectedPersons.size(); i++) {
                        int uid = selectedPersons.keyAt(i);
                        String name = selectedPersons.get(uid);
                        ChargeMenBean bean=new ChargeMenBean();
                        // The SparseArray key is an int, but the bean carries the uid as a string.
                        bean.setUid(String.valueOf(uid));
                        bean.setName(name);
                        beanList.add(bean);
                    }
                    SelectChargeManBase base=new SelectChargeManBase(selectTitle,maxSelect,beanList);
                    base.setMaxSelect(maxSelect);
                    base.setIndex(selectIndex);
                    base.setType(selectType?1:0);
                    // The current choice goes into the shared slot before the screen switch, so
                    // the slot holds this field's choice when the selector opens and when onResume
                    // reads it back.
                    activity.getMainApp().getCrmMainState().setTextMap(selectIndex, selectedPersons);
                    ActivitySwitcher.switchToCRMSelectChargeMan(activity, base);
                }
            });
        }
        else {
            contentView.setOnClickListener(null);
        }
    }

    @Override
    protected void bindClick() {
        contentView.setClickable(editable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the local choice with the shared slot's content, which is how a
        // pick made on the selector screen reaches this field; a null result shows empty text.
        selectedPersons = activity.getMainApp().getCrmMainState().getTextMap(false, selectIndex);
        refreshSelectedText();
    }

    public void refreshSelectedText() {
        StringBuilder builder=new StringBuilder();
        if (selectedPersons == null) {
            contentView.setRightContentText("");
            return;
        }
        // SparseArray iterates in ascending key order, so {12:"Ann", 7:"Bo"} shows as "Bo、Ann",
        // not in the order picked.
        for (int i = 0; i < selectedPersons.size(); i++) {
            builder.append(selectedPersons.valueAt(i));
            if (i < (selectedPersons.size() - 1)) {
                builder.append("、");
            }
        }
        contentView.setRightContentText(builder.toString());
    }

    @Override
    public boolean validate() {
        // Input is required only when the field is editable and mustInput is not 2; a read-only
        // field always passes this check.
        boolean canBeNull = !(editable && modelField.getMustInput() != 2);
        if (!canBeNull) {
            if(selectedPersons==null||selectedPersons.size()<=0) {
                activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
                return false;
            }
        }
        return super.validate();
    }
    @Override
    public void setData(Object data) {

    }

    @Override
    public Object getValue(){return null;}
    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Clears all text maps in the shared state, not only this field's slot, so other person
        // fields lose their stored choices too.
        activity.getMainApp().getCrmMainState().clearTextMaps();
    }
    /**
     * Also writes the choice into the shared slot, so a later onResume shows it instead of
     * replacing it; needs an attached activity.
     */
    public void setSelectedPersons(SparseArray<String> selectedPersons) {
        this.selectedPersons = selectedPersons;
        activity.getMainApp().getCrmMainState().setTextMap(selectIndex, this.selectedPersons);
        refreshSelectedText();
    }

    public void setSelectTitle(String selectTitle) {
        this.selectTitle = selectTitle;
    }
}
