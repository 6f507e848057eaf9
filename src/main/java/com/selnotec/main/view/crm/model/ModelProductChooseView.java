/*
 * Shows an editable product list in a CRM form and supplies the listed products as the field's
 * value. The list widget is built in onCreateView and starts empty. Products are added in one of
 * two ways: from the product selection screen, whose result onResume takes from CrmMainState under
 * selectIndex, or, in multi-select mode, from a dialog over the productData catalog. The widget
 * calls back onProductSelected, which chooses between these two paths. When the field is required,
 * validation needs at least one product, and every listed product must have a non-zero count.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.widget.crm.CRMProductListView2;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class ModelProductChooseView extends ModelBaseView implements CRMProductListView2.ProductSelectListener {
    private CRMProductListView2 productListView;//选产品的列表
    /**
     * Slot in CrmMainState where the selection screen leaves its result for this field; it is also
     * passed to that screen.
     */
    private int selectIndex;//选产品跳转的索引
    /**
     * Catalog offered by the multi-select dialog, listed in SparseArray key order; while it is
     * null, a tap in multi-select mode does nothing.
     */
    private SparseArray<ProductData>productData;
    /**
     * When false, product taps go to the selection screen; when true, they open the dialog in
     * place.
     */
    private boolean multiSelect=false;

    @Override
    public Object getValue(){
        // Returns the widget's current list, not the productData catalog, and needs onCreateView
        // to have built the widget.
        return getProductData();
    }
    @SuppressLint("ValidFragment")
    private ModelProductChooseView(boolean editable, CRMModelFiled field) {
        super(editable, field);
    }

    public void setMultiSelect(boolean multiSelect){
        this.multiSelect=multiSelect;
    }
    public void setProductData(SparseArray<ProductData>data){
        this.productData=data;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public static ModelProductChooseView create(BaseActivity activity, CRMModelFiled filed, boolean editable) {
        ModelProductChooseView dateTimeView = new ModelProductChooseView(editable, filed);
        dateTimeView.attachActivity(activity);
        dateTimeView.inflateView();
        return dateTimeView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list widget itself is the root view; productListView must be assigned before
        // initState and bindProductData run, because both use it.
        rootView = new CRMProductListView2(activity,editable);
        productListView = (CRMProductListView2) rootView;

        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initState();
        // Starts with an empty list, so getValue and validate have data before any product is
        // added.
        bindProductData(new SparseArray<ProductData>());
        return rootView;
    }
    @Override
    public void onPrepare() {
        // Guarded because productListView stays null until onCreateView runs.
        if (productListView != null) {
            productListView.clearAllFocus();
        }
    }
    private void initState() {
        bindClick();
    }
    public SparseArray<ProductData> getProductData() {
        return productListView.getProductListData();
    }
    public void bindProductData(SparseArray<ProductData> data) {
        productListView.setProducts(data, this);
    }
    @Override
    protected void bindClick() {
        productListView.setCanChange(editable);
    }
    @Override
    public boolean validate() {
        // Required only when editable and mustInput is not 2; then an empty list fails, and so
        // does any entry with count 0, e.g. products with counts 3 and 0 fail on the second.
        boolean canBeNull = !(editable && modelField.getMustInput() != 2);
        if (!canBeNull) {
            SparseArray<ProductData> data = productListView.getProductListData();
            if (data.size() <= 0) {
                activity.showMessageRes(R.string.please_select_product);
                return false;
            } else {
                for (int i = 0; i < data.size(); i++) {
                    ProductData s = data.valueAt(i);
                    if (s.getCount() == 0) {
                        activity.showMessageRes(R.string.please_select_product_num);
                        return false;
                    }
                }
            }
        }
        return super.validate();
    }
    @Override
    public void setData(Object data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        CrmMainState crmState = activity.getMainApp().getCrmMainState();
        // The selection screen's result for this field; a non-empty result is appended to what the
        // list already holds.
        SparseArray<ProductData> selectedProds = crmState.getProductList(selectIndex);
        if (selectedProds.size() > 0) {
            productListView.appendProducts(selectedProds, this);
            // Emptying the slot after appending stops the next resume from adding the same
            // products again.
            crmState.clearProductList(selectIndex);
        }
    }
    @Override
    public void onProductSelected(ProductData selectedItem) {
          if(!multiSelect) {
              ActivitySwitcher.switchToCRMSelectProduct(activity, selectIndex);
          }
          else{
             if(productData == null) return;
              new CommonDialog.Builder(activity)
                      .setCancelType(2)
                      .setSelectedItem(-1, buildProductNames())
                      .setSelectionListener(new CommonDialog.SelectionListener() {
                          @Override
                          public void onSelectionChanged(int[] selectedItems) {
                              // Collects the checked products keyed by product id, so two picks
                              // with one id leave a single entry.
                              SparseArray<ProductData>productDataSparseArray=new SparseArray<>();
                              for(int i=0;i<selectedItems.length;i++){
                                  // index 0 is the "none" entry, so product positions are shifted by one
                                  if(selectedItems[i]!=0){
                                      // E.g. checked positions {0, 3} skip the none entry and take
                                      // only productData.valueAt(2).
                                      ProductData product=productData.valueAt(selectedItems[i]-1);
                                      if(product!=null){
                                          // Only id and name are copied into a new ProductData;
                                          // the catalog entry itself never enters the list.
                                          ProductData productCopy=new ProductData(product.getProductId());
                                          productCopy.setName(product.getName());
                                          productDataSparseArray.put(product.getProductId(),productCopy);
                                      }
                                  }
                              }
                              productListView.appendProducts(productDataSparseArray, ModelProductChooseView.this);

                          }

                          }).show();
                      }
           }
    private String[] buildProductNames() {
        // One slot longer than the catalog, e.g. a catalog of 2 gives [none label, name0, name1].
        String[] names = new String[productData.size() + 1];
        names[0] = activity.getStringRes(R.string.no_have);
        for (int i = 0; i < productData.size(); i++) {
            names[i + 1] = productData.valueAt(i).getName();
        }
        return names;
    }
}
