/*
 * Abstract base screen for a CRM create-or-edit form. onCreateView looks up a content container
 * and a bar with three buttons and a remark line, then calls the subclass's inflateContent and
 * initData to fill it. createFieldView turns each CRMModelFiled into a model view by its control
 * type and records each result in fieldViews, and the lifecycle hooks pass onHide, onResume and
 * release on to each non-null entry. The menu's first item runs a required-field check, then the
 * subclass's checkFormValid, and only then shows a timed wait dialog. attachActivity must run
 * before onCreateView, because onCreateView reads hostActivity and validation reads checkItems.
 */
package com.selnotec.main.view.crm.creatOrEdit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.crm.model.ModelAddressView;
import com.selnotec.main.view.crm.model.ModelAttachSelectView;
import com.selnotec.main.view.crm.model.ModelBaseCommonView;
import com.selnotec.main.view.crm.model.ModelBaseView;
import com.selnotec.main.view.crm.model.ModelCustomChooseView;
import com.selnotec.main.view.crm.model.ModelLabelTypeView;
import com.selnotec.main.view.crm.model.ModelLocationView;
import com.selnotec.main.view.crm.model.ModelPersonChoose;
import com.selnotec.main.view.crm.model.ModelProductChooseView;
import com.selnotec.main.view.crm.model.ModelSignTimeView;
import com.selnotec.main.view.crm.model.ModelSwitchView;
import com.selnotec.main.view.crm.model.ModelTextView;
import com.selnotec.main.view.crm.model.ModelTimeChooseView;
import com.selnotec.main.widget.CommonEditView;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.crm.FormItemHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class CRMCreateOrEditBaseView extends BaseView implements ModelBaseCommonView.ClickCallback {
    /**
     * Field definitions owned by the subclass; this class only reads its size in ensureDataLoaded.
     */
    protected List<CRMModelFiled> fields;
    /**
     * Created in onCreateView, so every hook that walks it checks for null first. Entries can be
     * null when a control type has no view, which keeps each entry in the same order the fields
     * were passed to createFieldView.
     */
    protected List<ModelBaseView> fieldViews;
    /**
     * Stays 0 until getHeadLoader sets it.
     */
    int operateType = 0;

    private View selectBar;
    private LinearLayout contentLayout;
    private TextView remarkText;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private WaitDialog loadingDialog ;
    /**
     * Null until attachActivity runs, so onCreateView must not be called before attaching.
     */
    BaseActivity hostActivity = null;
    /**
     * Holders that validateRequiredFields walks in order.
     */
    private ArrayList<FormItemHolder> checkItems = null;

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        hostActivity = baseActivity;
        // Each attach replaces the list with an empty one, so holders from an earlier attach are
        // dropped.
        checkItems = new ArrayList<>();
    }

    public CRMCreateOrEditBaseView(){
        super(R.layout.crm_create_or_edit_view);
    }
    public void getHeadLoader(int operateType){
        this.operateType = operateType;
    }
    /**
     * Positions 0, 1 and 2 pick the first, second and third button; any other value does nothing.
     * The buttons are null until onCreateView, so this must be called after it.
     */
    protected void setButtonBackground(int buttonPosition, int resId ){
        switch (buttonPosition){
            case 0:
                firstButton.setBackgroundResource(resId);
                break;
            case 1:
                secondButton.setBackgroundResource(resId);
                break;
            case 2:
                thirdButton.setBackgroundResource(resId);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fieldViews = new ArrayList<>();
        // rootView is read only after the superclass call above.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLl);
        selectBar = rootView.findViewById(R.id.selectBtn);
        firstButton = (Button) selectBar.findViewById(R.id.button0);
        secondButton = (Button) selectBar.findViewById(R.id.button1);
        thirdButton = (Button) selectBar.findViewById(R.id.button2);
        remarkText = (TextView) selectBar.findViewById(R.id.remarkTv);
        // The inflater comes from the host activity rather than the one passed in. inflateContent
        // runs before initData so that initData can fill views the subclass has just created, and
        // listeners are bound last.
        inflateContent((LayoutInflater)hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), contentLayout);
        initData();
        bindButtonListeners();
        return rootView;
    }
    @Override
    public boolean handleKey(int keyCode) {
        // True only when keyCode equals the index kept in the user view data; for example, index 3
        // and keyCode 3 give true, while keyCode 4 gives false.
        return hostActivity.getMainApp().getUserViewData().getIndex() == keyCode;
    }

    protected abstract void inflateContent(LayoutInflater inflater, LinearLayout parent);
    protected abstract void initData();

    private void bindButtonListeners() {
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstButtonClick();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondButtonClick();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThirdButtonClick();
            }
        });
    }

    void onFirstButtonClick() {
        // 子类覆写
    }

    void onSecondButtonClick() {
        // 子类覆写
    }

    void onThirdButtonClick() {
        // 子类覆写
    }

    /**
     * The remarkText parameter hides the field of the same name, hence the this prefix.
     */
    void setButtonTexts(@StringRes int firstText, @StringRes int secondText, @StringRes int thirdText, @StringRes int remarkText) {
        this.remarkText.setText(remarkText);
        firstButton.setText(firstText);
        secondButton.setText(secondText);
        thirdButton.setText(thirdText);
    }

    void setSelectBarVisible(boolean visible) {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        selectBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setRemarkVisible(boolean visible) {
        remarkText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setFirstButtonVisible(boolean visible) {
        firstButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setSecondButtonVisible(boolean visible) {
        secondButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setThirdButtonVisible(boolean visible) {
        thirdButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back and item_first tries to submit. Any other id still returns true, so the
        // menu event counts as handled.
        if(id == android.R.id.home){
            hostActivity.onBackClicked();
        }else if(id == R.id.item_first){
            // The required-field check runs first, and the subclass check runs only if it passes;
            // the dialog appears only when both return true.
            if(validateRequiredFields()){
                if(checkFormValid()){
                    submitWithWaiting();
                }
            }

        }
        return true;
    }

    private void submitWithWaiting(){
        // An earlier dialog is dismissed before the field is replaced, so a second tap does not
        // leave the old one on screen.
        dismissWaiting();
        loadingDialog=new WaitDialog(hostActivity);
        // Timeout is 5000 ms; when it expires the callback shows the timeout message and returns
        // true.
        loadingDialog.showTimed(hostActivity.getStringRes(R.string.web_app_requesting_please_wait), 5000, new WaitDialog.TimeoutCallback() {
            @Override
            public boolean shouldDismiss() {
                hostActivity.showMessageRes(R.string.connect_net_over_time_please_try_later);
                return true;
            }

        });

    }
    protected abstract boolean checkFormValid();
    /**
     * Does nothing when no dialog was ever shown; the field keeps pointing at the dismissed
     * dialog.
     */
    void dismissWaiting(){
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
    /**
     * Only direct children are touched: CommonEditView has its focus toggled, CommonViewRL has its
     * enabled state toggled, and every other child is left as it is.
     */
    void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CommonEditView) {
                child.setFocusable(enabled);
                child.setFocusableInTouchMode(enabled);
            }else if (child instanceof CommonViewRL){
                child.setEnabled(enabled);
            }
        }
    }

    private boolean validateRequiredFields() {
        for (FormItemHolder holder: checkItems) {
            // Only holders that are visible and marked required are checked, and the first failure
            // stops the loop and shows that holder's title as the message.
            if(holder.getVisibility() ==View.VISIBLE && holder.isRequired()){
                String str = holder.getValue();
                // A value equal to the "click to input or select" prompt string counts as empty,
                // the same as an empty string.
                if(str.equals(activity.getStringRes(R.string.click_input_select_input)) || TextUtils.isEmpty(str)){
                    hostActivity.showMessageRes(holder.getTitleRes());
                    return false;
                }
            }
        }
        return true;
    }
    void hideInputAndDetach(ViewGroup group) {
        // Soft input is closed only for direct children that are edit views, and then each
        // non-null field view gets onPrepare.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CommonEditView || child instanceof EditText) {
                hostActivity.closeSoftInput(child);
            }
        }
        for (int i=0;i<fieldViews.size();i++){
            if (fieldViews.get(i)!=null){
                fieldViews.get(i).onPrepare();
            }
        }
    }

    public void populateFields(LinearLayout container, List<CRMModelFiled> filedList) {
        // Only the container is cleared; fieldViews keeps growing across repeated calls, since it
        // is reset only in onCreateView.
        container.removeAllViews();
        for (int i = 0; i < filedList.size(); i++) {
            CRMModelFiled spilt = filedList.get(i);
            // Display values 0 and 1 show the field. For example, display 2 still builds a view
            // and records it in fieldViews, but it is not added to the container.
            boolean showInForm = (spilt.getDisplay() == 0 || spilt.getDisplay() == 1);
            // This screen is passed as the click callback for the views that take one.
            View v = createFieldView(spilt, activity, true, this);
            if (showInForm && v != null) {
                container.addView(v);
            }
        }
    }

    public abstract void applyData(Serializable serializable);

    public View createFieldView(CRMModelFiled field, BaseActivity activity, boolean isAllEdit, ModelBaseCommonView.ClickCallback callback) {
        ModelBaseView baseView;

        // Types 1 to 3 share the text view. Type 8 is a date picker with mode 2 and pattern
        // yyyy-MM-dd, type 9 uses mode 1 with minutes, and unknown types yield null.
        switch (field.getControlType()) {
            case 1:
            case 2:
            case 3:
                baseView = ModelTextView.create(field, activity, isAllEdit);
                break;
            case 4:
                baseView= ModelLabelTypeView.create(  activity, field, isAllEdit, callback);
                break;
            case 5:
                baseView= ModelAddressView.create( activity, field, isAllEdit, callback);
                break;
            case 6:
                baseView= ModelPersonChoose.create( activity, field, isAllEdit);
                break;
            case 7:
                baseView= ModelCustomChooseView.create(activity, field, isAllEdit);
                break;
            case 8:
                baseView= ModelTimeChooseView.create( activity, field, isAllEdit, callback, 2, "yyyy-MM-dd");
                break;
            case 9:
                baseView= ModelTimeChooseView.create( activity, field, isAllEdit, callback, 1, "yyyy-MM-dd HH:mm");
                break;
            case 10:
                baseView= ModelProductChooseView.create(activity, field, isAllEdit);
                break;
            case 11:
                baseView= ModelSignTimeView.create(activity, isAllEdit, field);
                break;
            case 12:
                baseView= ModelLocationView.create( activity, isAllEdit, field);
                break;
            case 13:
                baseView= ModelAttachSelectView.create( activity, field, isAllEdit);
                break;
            case 14:
                baseView= ModelSwitchView.create( activity, field, isAllEdit);
                break;
            default:
                baseView=null;
                break;
        }
        // The result is appended even when null, so fieldViews matches creation order and its size
        // counts every call.
        fieldViews.add(baseView);
        return baseView != null ? baseView.getView() : null;
    }

    // Returns false when both lists already hold the position; otherwise reloads data and returns true.
    protected boolean ensureDataLoaded(int position) {
        // Both lists must be longer than position; for position 3, each list needs at least 4
        // entries.
        if (fieldViews.size() > position && fields.size() > position) {
            return false;
        }
        initData();
        return true;
    }
    @Override
    public void onHide() {
        super.onHide();
        // fieldViews is null before onCreateView, so hiding before creation does nothing here.
        if (fieldViews!=null){
            for (int i=0;i<fieldViews.size();i++){
                if (fieldViews.get(i)!=null){
                    fieldViews.get(i).onHide();
                }
            }
        }
    }
    @Override
    public void onResumeView() {
        // Each non-null field view is resumed after the superclass has resumed.
        super.onResumeView();
        if (fieldViews!=null){
            for (int i=0;i<fieldViews.size();i++){
                if (fieldViews.get(i)!=null){
                    fieldViews.get(i).onResume();
                }
            }
        }
    }
    @Override
    public void onReleaseView() {
        // The superclass is released first, then each non-null field view.
        super.onReleaseView();
            if (fieldViews!=null) {
                for (int i = 0; i < fieldViews.size(); i++) {
                    if (fieldViews.get(i)!=null){
                        fieldViews.get(i).onReleaseView();
                    }
                }
            }
    }

}
