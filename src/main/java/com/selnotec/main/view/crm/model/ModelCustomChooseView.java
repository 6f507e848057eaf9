/*
 * Shows a CRM form field whose choice is kept in the app-wide CRM state, in a shared sparse map
 * from key to text found by cacheKey. On an editable row a click opens the client selection screen
 * with that key. setSelected, or code working through the same key, fills the map, and onResume
 * shows its first text on the row. getValue returns the first key, or 0 when the map is empty.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;

@SuppressLint("ValidFragment")
public class ModelCustomChooseView extends ModelBaseCommonView {
    /**
     * Selects which shared map is used; it stays 0 until setCacheKey is called.
     */
    private int cacheKey;

    @Override
    public Object getValue() {
        return getSelectedKey();
    }

    public static ModelBaseView create(BaseActivity activity, CRMModelFiled crmModelFiled, boolean editable) {
        ModelCustomChooseView view = new ModelCustomChooseView(editable, crmModelFiled);
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @SuppressLint("ValidFragment")
    private ModelCustomChooseView(boolean editable, CRMModelFiled modelField) {
        super(editable, modelField);
    }

    @Override
    public void onShow() {
        contentView.setTitleText(modelField.getID());
    }

    /**
     * Clears any earlier choice stored under this key, so the field starts with nothing selected.
     * getExtraTextMap must return a map here, since clear is called on it directly.
     */
    public void setCacheKey(int cacheKey) {
        this.cacheKey = cacheKey;
        SparseArray<String> extraText = activity.getMainApp().getCrmMainState().getExtraTextMap(this.cacheKey);
        extraText.clear();
    }

    @Override
    void bindEvents() {
        bindClick();
    }

    /**
     * Only the entry at index 0 counts. With keys 5 and 9 stored, 5 is returned, because
     * SparseArray keeps its keys in ascending order.
     */
    public Integer getSelectedKey() {
        SparseArray<String> extraText = activity.getMainApp().getCrmMainState().getExtraTextMap(cacheKey);
        if (extraText != null && extraText.size() > 0) {
            return extraText.keyAt(0);
        }
        return 0;
    }

    public void setSelected(int key, String content) {
        // Clearing first keeps at most one entry in the map, which getSelectedKey and onResume
        // rely on.
        SparseArray<String> extraText = activity.getMainApp().getCrmMainState().getExtraTextMap(cacheKey);
        extraText.clear();
        extraText.put(key, content);
        contentView.setRightContentText(content);
    }

    @Override
    public boolean validate() {
        // Required when editable and getMustInput() is not 2. An empty or missing map fails.
        boolean required = editable && modelField.getMustInput() != 2;
        SparseArray<String> extraText = activity.getMainApp().getCrmMainState().getExtraTextMap(cacheKey);
        boolean hasCustom = extraText != null && extraText.size() > 0;
        if (required && !hasCustom) {
            activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
            return false;
        }
        return super.validate();
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    protected void bindClick() {
        if(editable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.switchToCRMSelectClient(activity, cacheKey);
                }
            });
        }
        else {
            contentView.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SparseArray<String> mapClient = activity.getMainApp().getCrmMainState().getExtraTextMap(cacheKey);
        // The row is refreshed only when something is stored; an empty map leaves the previous
        // text in place.
        if (mapClient.size() > 0) {
            contentView.setRightContentText(mapClient.valueAt(0));
        }
    }
}
