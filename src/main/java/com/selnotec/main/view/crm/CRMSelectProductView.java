/*
 * Lets the user pick one product for a CRM record from a paged list, with an optional search mode
 * driven by the host activity's search toolbar. Creation builds two product adapters, two filters
 * and their listeners, then sends the first list request. List and search requests both go out as
 * sub-command 35 messages through the activity's task queue. Replies arrive through the handler
 * registered for 47, which fills either the main list or the search list. Choosing a product
 * writes it into the shared CRM state under the current list type and returns to the previous
 * activity.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.crm.CRMSelectProductActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.ProductListAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.filter.ProductListFilter;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.serialization.modifyStringData.CreateCRMProduct;
import com.selnotec.main.view.BaseView;

/**
 * The host activity must be a CRMSelectProductActivity and, for search, a
 * BaseActivityWithSearchToolbar, because this view casts it to both without checking.
 */
@ViewLayoutId(R.layout.crm_select_list_item)
public class CRMSelectProductView extends BaseView
{
	private CRMSelectProductActivity productActivity = null;
	private RecyclerView recyclerView = null;
	/**
	 * selectedAdapter shows the main paged list and is wrapped by loadMoreAdapter; searchAdapter
	 * is handed to the toolbar only while the view is resumed.
	 */
	private ProductListAdapter selectedAdapter = null, searchAdapter = null;
	private LoadMoreAdapter loadMoreAdapter = null;
	/**
	 * SparseArray keeps keys sorted, so each list is ordered by product ID and adapter positions
	 * map to valueAt indexes; putting an existing ID replaces the old entry instead of adding a
	 * duplicate.
	 */
	private SparseArray<ProductData> selectedProducts = null, searchProducts = null;
	/**
	 * lastFilter carries the paging cursor for the main list, and searchFilter carries the current
	 * search text.
	 */
	private ProductListFilter lastFilter = null, searchFilter = null;
	private BaseActivityWithSearchToolbar.SearchTextListener searchListener = null;

	/**
	 * Set through getHeadLoader and used by selectProduct to pick which shared product list to
	 * overwrite; it stays 0 until then.
	 */
	private int listType; //列表类型

	public static CRMSelectProductView newInstance(BaseActivity activity)
	{
		CRMSelectProductView view = new CRMSelectProductView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity does nothing, so the cast below runs once per distinct
		// activity.
		if(this.productActivity == activity){
			return;
		}

		super.attachActivity(activity);
		this.productActivity = (CRMSelectProductActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// recyclerView has to be found before initViews, and initViews has to run before
		// setupListeners, because the listeners are set on adapters that initViews creates.
		recyclerView = (RecyclerView) rootView.findViewById(R.id.pullListRV);

		initViews();
		setupListeners();
		return rootView;
	}

	private void selectProduct(ProductData product)
	{
		// The shared list is emptied first so that it ends up holding exactly the chosen product;
		// for example, picking product 12 leaves one entry keyed 12.
		SparseArray<ProductData> data = activity.getMainApp().getCrmMainState().getProductList(listType);
		data.clear();
		data.put(product.getProductId(),product);
		productActivity.switchToLastActivity();
	}

	@Override
	public boolean handleKey(int keyCode)
	{
		// Reports the key as handled only when it equals the followed enterprise ID from the CRM
		// state.
		final int entID = activity.getMainApp().getCrmMainState().getFollowId();
		return entID == keyCode;
	}

	private void setupListeners()
	{
		selectedAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{ //页面中产品列表
			@Override
            public void onItemClick(View itemView, int position)
			{
				// position indexes the sorted SparseArray directly, so the adapter must list
				// products in key order.
				selectProduct(selectedProducts.valueAt(position));
			}

			@Override
            public void onItemLongClick(View itemView, int position)
			{
			}
		});

		searchAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
		{ //搜索结果列表
			@Override
            public void onItemClick(View itemView, int position)
			{
				selectProduct(searchProducts.valueAt(position));
			}

			@Override
            public void onItemLongClick(View itemView, int position)
			{
			}
		});

		loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// The footer switches to "no more" before each request and stays that way until
				// more data arrives and the list is redrawn.
				loadMoreAdapter.showNoMore();

				if(selectedProducts.size() > 0){
					// With keys sorted, the last value is the product with the highest ID, and its
					// ID and update time become the cursor for the next page of 10. If the list is
					// empty, the filter goes out unchanged.
					final ProductData lastProduct = selectedProducts.valueAt(selectedProducts.size() - 1);
					if(lastProduct == null){
						return;
					}
					lastFilter.setLastID(lastProduct.getProductId());
					lastFilter.setLastUpdateTime(lastProduct.getUpdateTime());
					lastFilter.setPageCount(10);
				}

				requestProductList();
			}

			@Override
			public void onRetry()
			{
			}
		});

		searchListener = new BaseActivityWithSearchToolbar.SearchTextListener()
		{
			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count)
			{
				String searchStr = s.toString();
				// Clearing the text drops the search results instead of sending an empty search.
				if(TextUtils.isEmpty(searchStr)){
					resetSearch();
				}
				else{
					searchFilter.setSearchStr(searchStr);
					requestSearchList();
				}
			}

			@Override
			public void onSearchCleared()
			{
				resetSearch();
			}
		};
	}

	private void updateSearchMode(boolean isExitSearch)
	{
		final BaseActivityWithSearchToolbar activity = (BaseActivityWithSearchToolbar) this.activity;
		// Leaving search clears the results and detaches the listener and adapter from the
		// toolbar, so typing there no longer reaches this view.
		if(isExitSearch){
			resetSearch();
			activity.setSearchTextListener(null);
			activity.setAdapter((RecyclerView.Adapter) null);
		}
		else{
			activity.setSearchTextListener(searchListener);
			activity.setAdapter(searchAdapter);
		}
	}

	private void resetSearch()
	{
		searchProducts.clear();
		searchFilter.reset();
		searchAdapter.notifyDataSetChanged();
	}

	private void initViews()
	{
		searchProducts = new SparseArray<ProductData>();
		selectedProducts = new SparseArray<ProductData>();

		searchAdapter = new ProductListAdapter(activity, searchProducts);

		selectedAdapter = new ProductListAdapter(productActivity, selectedProducts);

		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		// The pool for view type 1 keeps up to 20 recycled item views.
		recyclerView.getRecycledViewPool()
				.setMaxRecycledViews(1, 20);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		loadMoreAdapter = new LoadMoreAdapter(activity, selectedAdapter);
		recyclerView.setAdapter(loadMoreAdapter);

		searchFilter = new ProductListFilter();
		// Both filters are scoped to the followed enterprise ID, read once here; a later change in
		// the CRM state does not update them.
		searchFilter.setEnterpriseId(productActivity.getMainApp().getCrmMainState().getFollowId());

		lastFilter = new ProductListFilter();
		lastFilter.setEnterpriseId(productActivity.getMainApp().getCrmMainState().getFollowId());

		// The first page is requested at once, while lastFilter still has no cursor.
		requestProductList();
	}

	private void requestProductList()
	{
		// Returns early for calls made before initViews has built the filter.
		if(lastFilter == null){
			return;
		}

		final CrmProcessMessage msg = CrmProcessMessage.create(35);
		msg.setSerializable(ProductListFilter.class.getSimpleName(), lastFilter);
		activity.addTask(msg);
	}

	private void requestSearchList()
	{
		if(searchFilter == null){
			return;
		}

		// Uses the same sub-command as the main list; the reply handler tells the two apart by
		// text7 rather than by command.
		final CrmProcessMessage msg = CrmProcessMessage.create(35);
		msg.setSerializable(ProductListFilter.class.getSimpleName(), searchFilter);
		activity.addTask(msg);
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();

		// Entering search mode on resume and leaving it on hide keeps the toolbar's listener and
		// adapter bound only while this view is shown.
		updateSearchMode(false);
	}

	@Override
	public void onHide()
	{
		super.onHide();

		updateSearchMode(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
		case R.id.item_first:
			productActivity.enterSearch();
			break;

		case android.R.id.home:
			productActivity.closeActivity();
			break;

		// Opens a string-editing screen preloaded to create a product for the followed enterprise.
		case R.id.item_third:
			final CreateCRMProduct create = new CreateCRMProduct(productActivity.getMainApp().getCrmMainState().getFollowId());
			ActivitySwitcher.switchToModifyStringData(activity, create);
			break;
		}

		return true;
	}

	@Override
	protected void registerCallbacks()
	{
		registerHandler(47, new CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				final CrmProcessMessage cur_process_msg = CrmProcessMessage.fromBundle(msg.getData());

				switch(cur_process_msg.getSubCMD()){
				case 35:
					// A failed reply shows a retry message and leaves both lists as they were.
					if(!cur_process_msg.isFlag5()){
						activity.showMessageRes(R.string.get_fail_and_retry);
						return;
					}

					// value12 is the number of products in the reply, stored under keys
					// "ProductData0", "ProductData1" and so on; a count of 3 reads three keys,
					// ending at "ProductData2".
					int count = cur_process_msg.getValue12();
					// Empty text7 marks a main-list page, so products are merged into the existing
					// list: later pages append and repeated IDs overwrite. Otherwise the search
					// list is replaced outright.
					if(TextUtils.isEmpty(cur_process_msg.getText7())){
						for(int i = 0; i < count; i++){
							final String key = ProductData.class.getSimpleName() + i;
							final ProductData product = (ProductData) cur_process_msg.getSerializable(key);
							selectedProducts.put(product.getProductId(), product);
						}
						loadMoreAdapter.notifyDataSetChanged();
						loadMoreAdapter.showNoMore();
					}
					else{
						searchProducts.clear();
						for(int i = 0; i < count; i++){
							final String key = ProductData.class.getSimpleName() + i;
							final ProductData product = (ProductData) cur_process_msg.getSerializable(key);
							searchProducts.put(product.getProductId(), product);
						}
						searchAdapter.notifyDataSetChanged();

						final BaseActivityWithSearchToolbar toolbar = (BaseActivityWithSearchToolbar) activity;
						toolbar.hideResults();
					}

					break;

				case 49:
					String showMessage = cur_process_msg.getText4();
					if(!TextUtils.isEmpty(showMessage)){
						activity.showMessage(showMessage);
					}
					if(cur_process_msg.isFlag5()){
						// A successful reply removes the product with this ID from both lists;
						// SparseArray.remove ignores an ID that a list does not hold.
						int deletedProductID = cur_process_msg.getInt("product_id");
						selectedProducts.remove(deletedProductID);
						loadMoreAdapter.notifyDataSetChanged();
						searchProducts.remove(deletedProductID);
						searchAdapter.notifyDataSetChanged();
					}
					break;

				case 46:
					if(cur_process_msg.isFlag5()){
						// A successful reply re-sends the main list request with lastFilter's
						// current cursor, so the fetched page is merged in rather than reloading
						// the whole list.
						requestProductList();
					}
					break;
				}

			}
		});
	}

	public void getHeadLoader(int type)
	{
		// Must be called before a product is selected, since selectProduct reads listType.
		listType = type;
	}
}
