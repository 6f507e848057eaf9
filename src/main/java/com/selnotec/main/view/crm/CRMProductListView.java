/*
 * Lists one enterprise's products with paging, toolbar search, rename and delete, keeping two
 * HashLists keyed by product id: one for the main list and one for search results. Loads, searches
 * and deletes go out as CrmProcessMessage tasks through the activity. Replies come back on handler
 * 47, where registerCallbacks routes each sub-command to the matching list. Page replies and
 * search replies share sub-command 35 and are told apart by the reply's search text; only the
 * reply for the current query is applied. Each list has its own ProductListFilter, both set to the
 * same enterprise id and priv flag.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.ProductAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.ProductListFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.serialization.modifyStringData.CreateCRMProduct;
import com.selnotec.main.serialization.modifyStringData.ModifyCRMProductName;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 *product list screen
 */
@ViewLayoutId(R.layout.act_crm_product_list)
public class CRMProductListView extends BaseView
{
    public static CRMProductListView newInstance(BaseActivity activity)
    {
        CRMProductListView view = new CRMProductListView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Data, filters and adapters are all built here, before onCreateView wraps productAdapter
        // in a LoadMoreAdapter.
        super.attachActivity(activity);
        productMap = new HashList<>();
        CrmMainState crmMainState = activity.getMainApp().getCrmMainState();
        enterpriseId = crmMainState.getFollowId();
        productFilter = new ProductListFilter();
        productFilter.setEnterpriseId(enterpriseId);
        productFilter.setPrivFlag(crmMainState.getPrivFlag());
        productAdapter = new ProductAdapter(productMap);


        searchProductMap = new HashList<>();
        searchProductAdapter = new ProductAdapter(searchProductMap);
        searchFilter = new ProductListFilter();
        searchFilter.setEnterpriseId(enterpriseId);
        searchFilter.setPrivFlag(crmMainState.getPrivFlag());

        // The search adapter is installed on the host right away, so the host must be a
        // BaseActivityWithSearchToolbar, or this cast fails.
        BaseActivityWithSearchToolbar view = (BaseActivityWithSearchToolbar) activity;
        view.setAdapter(searchProductAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvProductList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadMoreAdapter = new LoadMoreAdapter(activity, productAdapter);
        recyclerView.setAdapter(loadMoreAdapter);

        initListeners();

        return rootView;
    }


    /**
     * Returns true for every item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                activity.onBackClicked();
                break;

            case R.id.item_first:
            {
                BaseActivityWithSearchToolbar baseActivityWithSearchToolbar = (BaseActivityWithSearchToolbar) activity;
                baseActivityWithSearchToolbar.enterSearch();
                break;
            }

            case R.id.item_second:
            {
                CreateCRMProduct modifyStringData;
                // The create-product screen opens for this enterprise, with a usage count reported
                // first.
                modifyStringData = new CreateCRMProduct(enterpriseId);

                StatisticsHelper.reportCount(10463, 0);
                ActivitySwitcher.switchToModifyStringData(activity, modifyStringData);
                break;
            }
        }

        return true;
    }


    /**
     * Any text change triggers a search; a cleared search passes null, which searchProducts treats
     * as empty.
     */
    private void initListeners()
    {
        BaseActivityWithSearchToolbar view = (BaseActivityWithSearchToolbar) activity;
        view.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener()
        {
            @Override
            public void onSearchTextChanged(CharSequence string, int arg2, int arg3, int arg4)
            {
                searchProducts(string.toString());
            }

            @Override
            public void onSearchCleared()
            {
                searchProducts(null);
            }
        });

        // Retry loads again with the current cursor; load-more only shows the no-more footer once
        // a reply has flagged the last page.
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
        {
            @Override
            public void onRetry()
            {
                loadProducts();
            }

            @Override
            public void onLoadMore()
            {
                if (loadedAll)
                {
                    loadMoreAdapter.showNoMore();
                }
                else
                {
                    loadProducts();
                }
            }
        });

        // A tap opens the rename screen for that product and a long press offers deletion; if the
        // lookup returns null, nothing happens.
        productAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                ProductData productData = productMap.getAt(position);
                if (productData != null)
                {
                    ActivitySwitcher.switchToModifyStringData(activity, new ModifyCRMProductName(enterpriseId, productData));
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                ProductData productData = productMap.getAt(position);
                if (productData != null)
                {
                    showDeleteDialog(productData);
                }
            }
        });

        // Same actions for search results, looked up in searchProductMap instead.
        searchProductAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                ProductData productData = searchProductMap.getAt(position);
                if (productData != null)
                {
                    ActivitySwitcher.switchToModifyStringData(activity, new ModifyCRMProductName(enterpriseId, productData));
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                ProductData productData = searchProductMap.getAt(position);
                if (productData != null)
                {
                    showDeleteDialog(productData);
                }
            }
        });
    }

    /**
     * Empty or null text clears search results locally without sending a request. Otherwise the
     * query is stored in searchFilter before sending, so registerCallbacks can drop replies for
     * older queries.
     */
    private void searchProducts(String searchStr)
    {
        if (TextUtils.isEmpty(searchStr))
        {
            searchProductMap.clear();
            searchProductAdapter.notifyDataSetChanged();
        }
        else
        {
            AppLogger.logFatal("crm~", "CRMProductListView,searchProduct, " + searchStr);
            CrmProcessMessage pm = CrmProcessMessage.create(35);
            searchFilter.setSearchStr(searchStr);
            pm.setSerializable(ProductListFilter.class.getSimpleName(), searchFilter);
            activity.addTask(pm);
        }
    }

    /**
     * The dialog has one option, at index 0, and choosing it sends the delete request; the lists
     * change only when the reply arrives.
     */
    private void showDeleteDialog(final ProductData productData)
    {
        HashList<Integer, String> deleteOptions = new HashList<>();
        deleteOptions.putLast(0, activity.getStringRes(R.string.delete));

        CommonDialog.Builder dialog = new CommonDialog.Builder(activity);
        dialog.setCancelType(2)
                .setListItems(deleteOptions).setIndexListener(new CommonDialog.IndexListener()
        {
            @Override
            public void onIndexSelected(int which)
            {
                if (which == 0)
                {
                    deleteProduct(productData);
                }
            }
        }).show();
    }

    /**
     * Only sends the request; removal from both lists happens in registerCallbacks on a 49 reply
     * with flag5 set.
     */
    private void deleteProduct(ProductData productData)
    {
        final CrmProcessMessage pm = CrmProcessMessage.create(49);
        pm.setInt("company_id", enterpriseId);
        pm.setInt("product_id", productData.getProductId());
        activity.addTask(pm);
    }

    /**
     * Keyset paging: when products are loaded, the last one's id and update time become the cursor
     * and the page size is set to 10. For example, a last product id of 57 asks for the next 10
     * after it. With an empty list the filter is sent unchanged.
     */
    private void loadProducts()
    {
        CrmProcessMessage pm = CrmProcessMessage.create(35);

        ProductData lastProductData = productMap.getLastValue();
        if (lastProductData != null)
        {
            productFilter.setLastID(lastProductData.getProductId());
            productFilter.setLastUpdateTime(lastProductData.getUpdateTime());
            productFilter.setPageCount(10);
        }
        pm.setSerializable(ProductListFilter.class.getSimpleName(), productFilter);
        activity.addTask(pm);
    }

    /**
     * Clears and redraws the list before resetting the filter, so the following load sees an empty
     * list and keeps the cursor fields as resetFilter left them.
     */
    private void reloadProducts()
    {
        productMap.clear();
        loadMoreAdapter.notifyDataSetChanged();
        productFilter.resetFilter();
        loadProducts();
    }

    /**
     * Requests another page with the current cursor only when isReusable returns true.
     */
    @Override
    public void onResumeView()
    {
        if(isReusable())
        {
            loadProducts();
        }
    }

    /**
     * Claims only keys equal to the enterprise id this view was built for.
     */
    @Override
    public boolean handleKey(int followId)
    {
        return enterpriseId == followId;
    }

    private LoadMoreAdapter loadMoreAdapter;
    private ProductAdapter productAdapter;
    private ProductListFilter productFilter;
    private HashList<Integer, ProductData> productMap;
    /**
     * Set from flag16 of each page reply; once true, load-more sends no further requests.
     */
    private boolean loadedAll;
    private int enterpriseId;

    private HashList<Integer, ProductData> searchProductMap;
    private ProductAdapter searchProductAdapter;
    private ProductListFilter searchFilter;

    /**
     * Appends getValue12() products, read from entries named ProductData0, ProductData1 and so on,
     * and keys each by product id. It then updates loadedAll from flag16 and shows the no-more
     * footer when it is set.
     */
    private void handleProductPage(CrmProcessMessage pm)
    {
        int pageCount = pm.getValue12();

        for (int i = 0; i < pageCount; i++)
        {
            ProductData productData = (ProductData) pm.getSerializable(ProductData.class.getSimpleName() + i);
            productMap.putLast(productData.getProductId(), productData);
        }
        loadMoreAdapter.notifyDataSetChanged();
        loadedAll = pm.isFlag16();
        if (loadedAll)
        {
            loadMoreAdapter.showNoMore();
        }
    }

    /**
     * Unlike a main-list page, a search reply replaces all earlier results, and hideResults is
     * then called on the host.
     */
    private void handleSearchPage(CrmProcessMessage pm)
    {
        searchProductMap.clear();
        int pageCount = pm.getValue12();

        for (int i = 0; i < pageCount; i++)
        {
            ProductData productData = (ProductData) pm.getSerializable(ProductData.class.getSimpleName() + i);
            searchProductMap.putLast(productData.getProductId(), productData);
        }
        searchProductAdapter.notifyDataSetChanged();
        BaseActivityWithSearchToolbar toolbar = (BaseActivityWithSearchToolbar) activity;
        toolbar.hideResults();

    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(47, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD())
                {
                    // Replies without flag5 are ignored. Empty search text marks a main-list page;
                    // otherwise the page is applied only if it matches the current query, so a
                    // reply to an older query is dropped.
                    case 35:
                        if (pm.isFlag5())
                        {
                            String searchStr = pm.getText7();
                            if(TextUtils.isEmpty(searchStr))
                            {
                                handleProductPage(pm);
                            }
                            else if(searchStr.equals(searchFilter.getSearchStr()))
                            {
                                handleSearchPage(pm);
                            }
                        }
                        break;
                    // Sub-command 46 with flag5 reloads the list from the start.
                    case 46:
                        if (pm.isFlag5())
                        {
                            reloadProducts();
                        }
                        break;

                    case 49:
                    {
                        // Any message text is shown whether or not flag5 is set; the product is
                        // removed from both lists only when it is.
                        String msgStr = pm.getText4();
                        if (!TextUtils.isEmpty(msgStr))
                        {
                            activity.showMessage(msgStr);
                        }
                        if (pm.isFlag5())
                        {
                            int productId = pm.getInt("product_id");
                            productMap.remove(productId);
                            loadMoreAdapter.notifyDataSetChanged();
                            searchProductMap.remove(productId);
                            searchProductAdapter.notifyDataSetChanged();
                        }
                        break;
                    }

                    // Sub-command 48 renames the product in each list that holds it and redraws
                    // just that row.
                    case 48:
                    {
                        int productId = pm.getInt("product_id");
                        String productName = pm.getString("product_name");

                        ProductData productData = productMap.get(productId);
                        if (productData != null)
                        {
                            productData.setName(productName);
                            // The row is redrawn only when valueIndex finds the id (index >= 0).
                            int index = productMap.valueIndex(productId);
                            if (index >= 0)
                            {
                                loadMoreAdapter.notifyItemChanged(index);
                            }
                        }

                        productData = searchProductMap.get(productId);
                        if (productData != null)
                        {
                            productData.setName(productName);
                            int index = searchProductMap.valueIndex(productId);
                            if (index >= 0)
                            {
                                searchProductAdapter.notifyItemChanged(index);
                            }
                        }

                        break;
                    }
                }

            }
        });
    }


}
