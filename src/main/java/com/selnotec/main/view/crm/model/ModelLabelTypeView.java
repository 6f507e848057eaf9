/*
 * Shows a CRM form field for picking one label from a group held in the app-wide CRM state.
 * loadGroup stores the group id, takes that group's label map and asks the state to fetch the
 * list. A registered handler redraws the chosen label 500 ms after a matching list update arrives.
 * On an editable click, the callback runs, loadLabels builds the name array once from the map, and
 * a single-choice dialog writes the picked position back to selectedLabelId. With showNone, the
 * first map entry is left out of the dialog, which shifts every position by one.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMLabelData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class ModelLabelTypeView extends ModelBaseCommonView {
    /**
     * Ordered map from label id to label; the dialog positions follow the order of this map.
     */
    private HashList<Integer, CRMLabelData> labels;
    /**
     * Built once, on the first load that finds labels, and reused after that; later changes to the
     * map do not rebuild it.
     */
    private String[] labelNames;
    private int groupId = 0;
    /**
     * -1 means nothing is chosen, and validate treats it as empty.
     */
    private int selectedLabelId = -1;
    private boolean showNone = false;
    private CrmMainState labelManager;
    private ClickCallback clickCallback;

    @Override
    public Object getValue() {
        return getSelectedLabelId();
    }

    @SuppressLint("ValidFragment")
    private ModelLabelTypeView(boolean editable, CRMModelFiled modelField) {
        super(editable, modelField);
    }

    public static ModelBaseView create(BaseActivity activity, CRMModelFiled modelField, boolean editable, ClickCallback clickCallback) {
        ModelLabelTypeView view = new ModelLabelTypeView(editable, modelField);
        view.attachActivity(activity);
        view.inflateView();
        view.clickCallback = clickCallback;
        return view;
    }

    public void setShowNone(boolean showNone) {
        this.showNone = showNone;
    }

    public void setSelectedLabelId(int selectedLabelId) {
        this.selectedLabelId = selectedLabelId;
        // The row is redrawn only when the id is already in the map; otherwise the update handler
        // shows it after the list arrives. loadGroup must run first, because labels is read here.
        if (labels.containsKey(selectedLabelId)) {
            showSelectedLabel();
        }
    }


    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // create calls this before inflateView, so labelManager is ready for loadGroup and for the
        // handlers.
        labelManager = this.activity.getMainApp().getCrmMainState();
    }

    @Override
    public void onShow() {
        contentView.setTitleText(modelField.getID());
    }

    public void loadGroup(int groupId) {
        this.groupId = groupId;
        labels = labelManager.getLabelMap(groupId);
        labelManager.requestLabelList(activity, groupId);
    }

    @Override
    void bindEvents() {
        bindClick();
    }

    private void loadLabels() {
        if (labelNames != null) {
            return;
        }
        if (labels == null) {
            labels = labelManager.getLabelMap(groupId);
        }
        // An empty map triggers another fetch and leaves labelNames null, so the click shows the
        // loading message instead of a dialog.
        if (labels.size() == 0) {
            labelManager.requestLabelList(activity, groupId);
            return;
        }
        int count;
        // showNone drops the first entry: with four labels, three names are built from positions 1
        // to 3.
        if (showNone) {
            count = labels.size() - 1;
        }
        else {
            count = labels.size();
        }
        labelNames = new String[count];
        if (showNone) {
            for (int i = 0; i < count; i++) {
                labelNames[i] =  labels.getAt(i + 1).getName();
            }
        }
        else {
            int index = 0;
            for (CRMLabelData value : labels.values()) {
                labelNames[index] =  value.getName();
                index++;
            }
        }
    }

    private void showSelectedLabel() {
        CRMLabelData label = labels.get(selectedLabelId);
        // An id that is missing from the map clears the row text instead of leaving an old name
        // shown.
        contentView.setRightContentText(label == null ? "" : label.getName());
    }

    @Override
    public boolean validate() {
        boolean required = editable && modelField.getMustInput() != 2;
        // Checks that a group was loaded and that a label was picked.
        boolean noLabel = groupId == 0 || selectedLabelId == -1;
        if (required && noLabel) {
            activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
            return false;
        }
        return super.validate();
    }

    @Override
    protected void registerCallbacks() {
        // 监听标签数据更新
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage cmd = CrmProcessMessage.fromBundle(msg.getData());
                // Only sub-command 25 for this field's group redraws the row, and the redraw is
                // posted 500 ms later on the row view.
                if (cmd.getSubCMD() == 25 && cmd.getValue32() == groupId) {
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectedLabel();
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    public void setData(Object data) {
    }

    public Integer getSelectedLabelId() {
        return selectedLabelId;
    }

    @Override
    protected void bindClick() {
        if(editable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.onClick();
                    loadLabels();
                    // Still null after loadLabels means the map was empty and a fetch is pending.
                    if (labelNames == null) {
                        activity.showMessageRes(R.string.loading_label_data);
                        return;
                    }
                    int selected;
                    // The dialog position is the map index minus one when showNone is set; for
                    // example, a label at map index 2 preselects dialog item 1.
                    if (showNone) {
                        selected = labels.indexOfKey(selectedLabelId) - 1;
                    }
                    else {
                        selected = labels.indexOfKey(selectedLabelId);
                    }
                    new CommonDialog.Builder(activity).setCancelType(2)
                            .setSelectedItemSafe(selected, labelNames)
                            .setSelectionListener(new CommonDialog.SelectionListener() {
                                @Override
                                public void onSelectionChanged(int[] selectedIndices) {
                                    selectedLabelId = selectedIndices[0];
                                    if (showNone) {
                                        selectedLabelId += 1;
                                    }
                                    showSelectedLabel();
                                }
                            })
                            .show();
                }
            });
        }
        else {
            contentView.setOnClickListener(null);
        }
    }


}
