package com.selnotec.main.widget.crm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.crm.ProductData;

import java.util.ArrayList;

/**
 * 产品列表显示对象，此对象能够显示产品对象列表，显示的每条目为 <code>CRMProductSelectView</code> 对象<br>
 * 默认情况下本对象是能够编辑的，可以通过<code>setCanChange(false)</code>来不允许编辑<br>
 * 只有在编辑状态时才会显示添加按钮，否则编辑文本框为非编辑状态
 * 
 */
public class CRMProductListView2 extends LinearLayout {
  private TextView addProductButton = null;
  private LinearLayout productList = null;
  private Context context;
  private TextView titleView = null;
  private boolean editable = true;//是否可以编辑

  /**
   * 选择产品时的监听接口
   */
  public interface ProductSelectListener {
    /**
     * 选择了某一产品后的回调
     * 
     * @param product
     *          选择了的产品对象
     */
    void onProductSelected(ProductData product);
  }// end public interface CRMProductListView2.ProductSelectListener

  private ProductSelectListener listener = null;

  public CRMProductListView2(Context context) {
    this(context, null);
    this.context = context;
  }// end public CRMProductListView2(Context context)

  public CRMProductListView2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    this.context = context;
  }// end public CRMProductListView2(Context context, AttributeSet attrs)

  public CRMProductListView2(Context context, boolean isCanChange) {
    this(context);
    // The delegated constructor has already inflated the view using the default true.
    // refreshEditable must run to hide the add button and rebind the rows.
    this.editable = isCanChange;
    refreshEditable();
  }// end public CRMProductListView2(Context context, boolean isCanChange)

  public CRMProductListView2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    layoutInflater.inflate(R.layout.crm_product_select_list_view, this);

    this.addProductButton = (TextView) findViewById(R.id.addProductTv);
    // editable still holds its field default, true, at this point.
    this.addProductButton.setVisibility(editable?VISIBLE:GONE);
    this.productList = (LinearLayout) findViewById(R.id.productListLl);
    this.titleView = (TextView) findViewById(R.id.titleTv);

    bindAddButton();
  }// end public CRMProductListView2(Context context, AttributeSet attrs, int defStyle)

  /**
   * 绑定添加按钮事件
   */
  private void bindAddButton() {
    this.addProductButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null product gives a blank row with id -1 and no count.
        addProduct(null);
      }// end public void onClick(View v)
    });// end this.addProductButton.setOnClickListener(new OnClickListener()
  }// end private void bindAddButton()

  /**
   * 获取标题
   */
  public String getTitle() {
    return this.titleView.getText().toString();
  }// end public String getTitle()

  /**
   * 添加一条产品记录
   * 
   * @param product
   *          产品数据
   */
  private void addProduct(ProductData product) {
    // New rows always go to the end of the list.
    addProductRow(this.productList.getChildCount(), product);
  }// end private void addProduct(ProductData product)

  /**
   * 清除此列表中所有的焦点，使输入法落下
   */
  public void clearAllFocus() {
    int count = this.productList.getChildCount();
    View view = null;
    CRMProductSelectView selectView;
    for (int i = 0; i < count; i++) {
      view = this.productList.getChildAt(i);
      if (view instanceof CRMProductSelectView) {
        selectView = (CRMProductSelectView) view;
        selectView.clearInputFocus();
      }// end if
    }// end for
  }// end public void clearAllFocus()

  /**
   * 添加一行产品记录
   * 
   * @param position
   *          在列表中的位置
   * @param product
   *          产品数据
   */
  private void addProductRow(int position, ProductData product) {
    int id = -1;
    String productName = "";
    int count = -1;
    if (product != null) {
      id = product.getProductId();
      productName = product.getName();
      count = product.getCount();
    }// end if

    CRMProductSelectView selectView = new CRMProductSelectView(this.context);
    selectView.setProductID(id);
    // The name and count are written only when set. A count of 0 or less leaves the input empty,
    // which getCount reads back as 0.
    if(!TextUtils.isEmpty(productName)){
      selectView.setProductName(productName);
    }
    if (count > 0) {
      selectView.setCount(count);
    }// end if
    bindRow(selectView, product);

    this.productList.addView(selectView, position);
    this.productList.invalidate();
  }// end private void addProductRow(int position,ProductData product)

  /**
   * 设置当前产品列表数据
   * 
   * @param list
   *          产品数据列表
   */
  public void setProducts(SparseArray<ProductData> list, ProductSelectListener listener) {
    if(list==null){
     return;
    }
    this.listener = listener;
    // Once the list is emptied, addMissingProducts adds every entry.
    this.productList.removeAllViews();

    addMissingProducts(list);
  }// end public void setProducts(SparseArray<ProductData> list, ProductSelectListener listener)

  private void addMissingProducts(SparseArray<ProductData> list) {
    // This call also removes rows that have no product chosen.
    SparseArray<ProductData> currentList = getProductListData();

    boolean add;
    for (int i = 0; i < list.size(); i++) {
      add = true;
      for (int j = 0; j < currentList.size(); j++) {
        // Entries whose key matches a product id already shown are skipped.
        if (list.keyAt(i) == currentList.keyAt(j)) {
          add = false;
          break;
        }// end if
      }// end for
      if (add) {
        // The new row takes the product's own id from the value, not the key.
        addProduct(list.valueAt(i));
      }// end if
    }// end for
  }// end private void addMissingProducts(SparseArray<ProductData> list)

  /**
   * 追加当前产品列表数据
   * 
   * @param list
   *          产品数据列表
   */
  public void appendProducts(SparseArray<ProductData> list, ProductSelectListener listener) {
    if(list==null){
      return;
    }
    this.listener = listener;
    addMissingProducts(list);
  }// end public void appendProducts(SparseArray<ProductData> list, ProductSelectListener listener)

  /**
   * 获取所有选择了的产品列表，此函数会尝试遍历当前列表中所有的子对象，并将产品ID为空的对象移除
   * 
   * @return 产品列表
   */
  public SparseArray<ProductData> getProductListData() {
    // Side effect: rows with id -1 are removed from the view. Entries are keyed by product id, so
    // two rows with the same id collapse into one, with the later row winning.
    SparseArray<ProductData> list = new SparseArray<ProductData>();
    CRMProductSelectView selectView;
    ArrayList<CRMProductSelectView> removeList = new ArrayList<CRMProductSelectView>();

    for (int i = 0; i < this.productList.getChildCount(); i++) {
      // Every child is cast, so the list must hold only CRMProductSelectView rows.
      selectView = (CRMProductSelectView) this.productList.getChildAt(i);
      int id = selectView.getProductID();
      if (id == -1) {
        removeList.add(selectView);
      } else {
        ProductData product = new ProductData(id);
        product.setCount(selectView.getCount());
        product.setName(selectView.getProductName());
        list.put(product.getProductId(), product);
      }// end if
    }// end for

    //移除未选择产品的条目
    for (CRMProductSelectView selView : removeList) {
      // Removal happens after the loop so that child indexes do not shift during iteration.
      this.productList.removeView(selView);
    }// end for

    return list;
  }// end public SparseArray<ProductData> getProductListData()

  /**
   * 是否可以编辑此列表
   * 
   * @param canChange
   *          如果可编辑，则此参数为true
   */
  public void setCanChange(boolean canChange) {
    this.editable = canChange;
    refreshEditable();
  }// end public void setCanChange(boolean canChange)

  private void refreshEditable(){
    this.addProductButton.setVisibility(editable?VISIBLE:GONE);

    View view;
    CRMProductSelectView selectView;
    ProductData product;
    for (int i = 0; i < this.productList.getChildCount(); i++) {
      view = this.productList.getChildAt(i);
      if (view instanceof CRMProductSelectView) {
        selectView = (CRMProductSelectView) view;
        // A fresh snapshot of the row's current id, name and count is bound, so the click callback
        // receives current values.
        product = new ProductData(selectView.getProductID());
        product.setName(selectView.getProductName());
        product.setCount(selectView.getCount());

        bindRow(selectView, product);
      }// end if
    }// end for
  }

  /**
   * 绑定某个内容对象
   * 
   * @param selectView
   *          内容对象
   * @param product
   *          内容所关联的产品数据
   */
  private void bindRow(final CRMProductSelectView selectView, final ProductData product) {
    // The row's editability is applied in both branches.
    selectView.setCanChange(editable);
    if(editable) {
      selectView.setProductClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // Passes the product captured at bind time. This is null for a row added by the
            // button, until refreshEditable rebinds it.
            listener.onProductSelected(product);
          }
        }// end public void onClick(View v)
      });// end selectView.setProductClickListener ...

      selectView.setDeleteListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Removal only detaches the row; no callback is made.
          productList.removeView(selectView);
        }// end public void onClick(View v)
      });// end selectView.setDeleteListener ...
    }else{
      // The delete listener stays attached, but the icon is INVISIBLE while the list is not
      // editable.
      selectView.setProductClickListener(null);
      selectView.clearInputFocus();
    }
  }// end  private void bindRow(CRMProductSelectView selectView,final ProductData product)
}
