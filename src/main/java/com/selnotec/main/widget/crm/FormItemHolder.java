package com.selnotec.main.widget.crm;

import android.support.annotation.StringRes;
import android.view.View;

import com.selnotec.main.widget.CommonEditView;
import com.selnotec.main.widget.CommonViewRL;

public class FormItemHolder {
  @StringRes private int titleRes;
  private CommonViewRL rowView;
  private CommonEditView editView;
  private boolean required;

  public FormItemHolder(@StringRes int titleRes, CommonViewRL rowView, CommonEditView editView, boolean required) {
    this.titleRes = titleRes;
    this.rowView = rowView;
    this.editView = editView;
    this.required = required;
  }

  /**
   * rowView wins when both views are set; the result is null when neither is set.
   */
  private View getActiveView(){
    if(this.rowView!=null){
      return this.rowView;
    }// end if
    if(this.editView!=null){
      return this.editView;
    }// end if
    return null;
  }// end private View getActiveView()

  @StringRes
  public int getTitleRes() {
    return titleRes;
  }// end public int getTitleRes()

  public boolean isRequired() {
    return required;
  }// end public boolean isRequired()

  /**
   * At least one of the two views must be set, since the result of getActiveView is dereferenced.
   */
  public int getVisibility() {
    return getActiveView().getVisibility();
  }// end public int getVisibility()

  public String getValue() {
    if(getActiveView() instanceof CommonEditView){
      return this.editView.getEditContent();
    }// end if

    if(getActiveView() instanceof CommonViewRL){
      return this.rowView.getRightContent();
    }// end if

    // Returns an empty string when neither view is set.
    return "";
  }// end public String getValue()
}
