package com.selnotec.main.widget.crm;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

/**
 * 产品选择基础对象
 * 
 * @see CRMProductListView2
 */
public class CRMProductSelectView extends LinearLayout {
  private TextView productNameView = null;
  private EditText countInput = null;
  private ImageView deleteIcon = null;
  /**
   * -1 means no product has been chosen yet. CRMProductListView2 drops rows still holding -1 when
   * it collects its data.
   */
  private int productId = -1;

  public CRMProductSelectView(Context context) {
    this(context, null);
  }// end public CRMProductSelectView(Context context)

  public CRMProductSelectView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }// end public CRMProductSelectView(Context context, AttributeSet attrs)

  public CRMProductSelectView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Passing this as the root attaches the inflated children directly, so the findViewById calls
    // below find them.
    layoutInflater.inflate(R.layout.crm_product_select_view, this);

    this.deleteIcon = (ImageView) findViewById(R.id.deleteIv);
    this.countInput = (EditText) findViewById(R.id.inputNumberEt);
    this.productNameView = (TextView) findViewById(R.id.selectProductTv);
  }// end public CRMProductSelectView(Context context, AttributeSet attrs, int defStyle)

  /**
   * 清除焦点使输入法消失
   */
  public void clearInputFocus() {
    if (this.countInput == null) {
      return;
    }//end if
    // Focus is cleared first, then the soft keyboard is hidden using the input's window token.
    this.countInput.clearFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(this.countInput.getWindowToken(), 0);
    }// end if
  }// end public void clearInputFocus()

  /**
   * 设置内容文本
   * 
   * @param name
   *          内容文本
   */
  public void setProductName(String name) {
    this.productNameView.setText(name);
  }// end public void setProductName(String name)

  /**
   * 获取产品名字
   * 
   * @return 产品名字
   */
  public String getProductName() {
    return this.productNameView.getText().toString();
  }// end public String getProductName()

  /**
   * 获取目前的计数
   * 
   * @return 目前的计数
   */
  public int getCount() {
    String text = this.countInput.getText().toString();
    // Empty input counts as 0. Any other text must parse as an int.
    if (TextUtils.isEmpty(text)) {
      return 0;
    }// end if

    return Integer.parseInt(text);
  }// end public int getCount()

  /**
   * 设置计数
   * 
   * @param number
   *          要设置的计数
   */
  public void setCount(int number) {
    this.countInput.setText(String.valueOf(number));
  }// end public void setCount(int number)

  /**
   * 设置产品id
   * 
   * @param id
   *          产品id
   */
  public void setProductID(int id) {
    this.productId = id;
  }// end public void setProductID(int id)

  /**
   * 获取产品id
   * 
   * @return 产品id
   */
  public int getProductID() {
    return this.productId;
  }// end public int getProductID()

  /**
   * 替换内容文本的点击事件
   * 
   * @param listener
   *          点击事件
   */
  public void setProductClickListener(OnClickListener listener) {
    this.productNameView.setOnClickListener(listener);
  }// end public void setProductClickListener(OnClickListener listener)

  /**
   * 替换删除图标的点击事件
   * 
   * @param listener
   *          点击事件
   */
  public void setDeleteListener(OnClickListener listener) {
    this.deleteIcon.setOnClickListener(listener);
  }

  private void setCanDelete(boolean canDelete) {
    // INVISIBLE keeps the icon's space, so the row layout does not shift when deletion is turned
    // off.
    this.deleteIcon.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * 使本条目可以修改，主要包括计数器修改功能，以及删除功能
   * 
   * @param canChange
   *          可以修改则为true
   */
  public void setCanChange(boolean canChange) {
    setCanDelete(canChange);
    this.countInput.setEnabled(canChange);
    if (canChange) {
      this.countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    } else {
      // TYPE_NULL stops the soft keyboard from opening for the count field.
      this.countInput.setInputType(InputType.TYPE_NULL);
    }
  }// end public void setCanChange(boolean canChange)
}
