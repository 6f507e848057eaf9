/*
 * Shows a CRM form field as an attachment row whose list lives in the app-wide CRM state under
 * attachIndex, so another screen can edit the same list. setAttachData stores the list there,
 * onResume reads it back, and onReleaseView removes the entry. On an editable row a click opens
 * the attachment screen with 0 and the index; on a read-only row it passes 1 without the index.
 * validate requires at least one attachment when the field is required.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;

@SuppressLint("ValidFragment")
public class ModelAttachSelectView extends ModelBaseCommonView {
    /**
     * Key into the shared attachment store. Call setAttachIndex before setAttachData, because that
     * call stores the list under whatever index is current.
     */
    private int attachIndex = 0;
    private AttachListData attachData;

    @Override
    public Object getValue() {
        return getText();
    }

    @SuppressLint("ValidFragment")
    private ModelAttachSelectView(boolean editable, CRMModelFiled modelField) {
        super(editable, modelField);
    }

    public void setAttachIndex(int attachIndex) {
        this.attachIndex = attachIndex;
    }

    public void setAttachData(AttachListData data) {
        this.attachData = data;
        // Writes through to the shared state so the attachment screen and onResume see the same
        // list.
        activity.getMainApp().getCrmMainState().putAttachList(attachData, attachIndex);
    }

    public AttachListData getAttachData() {
        return attachData;
    }

    public static ModelAttachSelectView create(BaseActivity activity, CRMModelFiled crmModelFiled, boolean editable) {
        ModelAttachSelectView view = new ModelAttachSelectView(editable, crmModelFiled);
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public void onShow() {
        contentView.setTitleText(modelField.getID());
    }

    @Override
    void bindEvents() {
        bindClick();
    }

    @Override
    protected void bindClick() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editable is read at click time, so a later setEditable changes the behaviour
                // without needing a new listener.
                if(editable) {
                    ActivitySwitcher.switchToCommonAttachIndex(activity, attachData, 0, attachIndex);
                }
                else {
                    ActivitySwitcher.switchToCommonAttach(activity, attachData, 1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the local list with whatever the shared state holds for this index, which picks
        // up changes made on the attachment screen.
        attachData = activity.getMainApp().getCrmMainState().getAttachList(attachIndex);
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Drops the shared entry so it does not outlive this view.
        activity.getMainApp().getCrmMainState().removeAttachList(attachIndex);
    }

    @Override
    public boolean validate() {
        boolean required = editable && modelField.getMustInput() != 2;
        // A null list or a list with size zero both fail a required field.
        boolean hasAttach =  attachData != null && attachData.getAttachSize() > 0;
        if (required && !hasAttach) {
            activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
            return false;
        }
        return super.validate();
    }

    @Override
    public void setData(Object data) {
    }

    public String getText() {
        return null;
    }
}
