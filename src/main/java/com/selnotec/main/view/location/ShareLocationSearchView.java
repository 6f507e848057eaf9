/*
 * Runs keyword POI searches for the location picker and pages their results into the
 * PoiSearchResult. Each text change discards the previous query and result and starts a new search
 * with no city. onPoiSearched accepts only results for the current query, and when the first page
 * is empty it retries once within the city held as the data's keyword. Further pages are appended
 * as the user scrolls to the footer, and picking a row stores it in the data and hands control
 * back through parentView.setSharing(false).
 */
package com.selnotec.main.view.location;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.location.ShareLocationActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.LocationUtils;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.viewData.PoiSearchResult;
import com.selnotec.main.adapter.location.SignLocationSearchAdapter;

import java.util.List;

/**
 * 位置搜索界面（按关键字）
 */
class ShareLocationSearchView implements PoiSearch.OnPoiSearchListener {
  private View rootView = null;
  private ShareLocationActivity activity = null;
  private ShareLocationView parentView = null;
  private ImageView backButton = null;
  private EditText searchEdit = null;
  private ImageButton deleteButton = null;
  private ListView resultList = null;
  private RelativeLayout loadingLayout = null;
  private RelativeLayout noResultLayout = null;
  private PoiSearch.Query query = null;
  private PoiSearch poiSearch = null;
  private SignLocationSearchAdapter adapter = null;
  /**
   * Result of the last accepted page. Null means no page has been accepted for the current
   * keyword, which both blocks loadMore and allows the city retry.
   */
  private PoiResult lastResult = null;
  private PoiSearchResult locationData = null;
  private String keyword = null;

  /**
   * 构造位置搜索界面
   *
   * @param parentView
   *          位置视图
   * @param data
   *          搜索数据
   */
  public ShareLocationSearchView(ShareLocationView parentView, PoiSearchResult data) {
    this.parentView = parentView;
    locationData = data;
  }

  /**
   * 关联到界面
   *
   * @param locationActivity
   *          界面
   */
  public void attach(ShareLocationActivity locationActivity) {
    activity = locationActivity;
    // attach must precede createView, which puts this adapter on the list.
    adapter = new SignLocationSearchAdapter(activity, locationData);
  }

  /**
   * 创建图象
   *
   * @param inflater
   *          inflater
   * @return 界面
   */
  @SuppressLint("InflateParams")
  public View createView(LayoutInflater inflater) {
    rootView = View.inflate(activity, R.layout.sign_location_search, null);
    View footerView = inflater.inflate(R.layout.item_loading_more, null);
    backButton = (ImageView) rootView.findViewById(R.id.iv_back);
    searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
    deleteButton = (ImageButton) rootView.findViewById(R.id.search_delete);
    resultList = (ListView) rootView.findViewById(R.id.lv_result);
    TextView noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
    noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);
    loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);

    // The footer holds the loading indicator, whose visibility loadMore also uses as its
    // request-in-flight flag.
    resultList.addFooterView(footerView);
    resultList.setAdapter(adapter);

    noResultText.setText(activity.getStringRes(R.string.no_find_your_search_location));
    noResultLayout.setVisibility(View.GONE);
    bindListeners();

    return rootView;
  }

  /**
   * 清除搜索
   */
  public void clearSearch() {
    // Setting empty text also triggers afterTextChanged with an empty keyword, which resets the
    // same state and starts no search.
    searchEdit.setText("");
    activity.showSoftInput(searchEdit);
    lastResult = null;
    locationData.clearMore();
    adapter.notifyDataSetChanged();
    loadingLayout.setVisibility(View.GONE);
    noResultLayout.setVisibility(View.GONE);
  }

  private void bindListeners() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        parentView.setSharing(false);
      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        keyword = "";
        if (s != null) {
          keyword = s.toString();
        }

        // Nulling query and poiSearch makes onPoiSearched drop any answer still pending for the
        // old keyword, and blocks loadMore until the new search returns.
        lastResult = null;
        query = null;
        poiSearch = null;
        locationData.clearMore();
        adapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);

        // An empty keyword only clears; a non-empty one starts a search with an empty city.
        if (!"".equals(keyword)) {
          deleteButton.setVisibility(View.VISIBLE);
          doSearch(keyword, "");
        } else {
          deleteButton.setVisibility(View.GONE);
        }
      }
    });

    InputFilter[] inputFilters = InputFilters.maxLengthFilter(50);
    searchEdit.setFilters(inputFilters);

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        searchEdit.setText("");
        activity.showSoftInput(searchEdit);
      }
    });

    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows at or past the item count minus the footer count are the loading footer and are
        // ignored.
        if (position >= resultList.getCount() - resultList.getFooterViewsCount()) {
          return;
        }
        // The row is stored as position + 1, and mergeMore is called on the data before the parent
        // leaves search mode.
        locationData.setSelectedIndex(position + 1);
        locationData.mergeMore();
        parentView.setSharing(false);
      }
    });

    resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Another page is requested only when scrolling stops with the last row, the footer,
        // visible.
        if ((scrollState == SCROLL_STATE_IDLE)
            && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
          loadMore();
        }
      }

      @Override
      public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
      }
    });
  }

  private void loadMore() {
    // Skips when there is no active search, no accepted page yet, or a page request already
    // showing the loader.
    if ((query == null) || (poiSearch == null) || (lastResult == null)
        || (loadingLayout.getVisibility() == View.VISIBLE)) {
      return;
    }

    // The selected index serves as the next page number; with a page count of 3 and an index of 3,
    // no request is made.
    if (lastResult.getPageCount() <= locationData.getSelectedIndex()) {
      return;
    }

    query.setPageNum(locationData.getSelectedIndex());
    poiSearch.searchPOIAsyn();
    loadingLayout.setVisibility(View.VISIBLE);
  }

  private void doSearch(String keyword, String city) {
    AppLogger.logFatal("shareLocation~", "ShareLocationSearchView(search) : " + city);
    query = new PoiSearch.Query(keyword, "", city);
    query.setPageSize(20);// 设置每页最多返回多少条poiitem
    query.setPageNum(0);// 设置查第一页

    poiSearch = new PoiSearch(activity.getApplicationContext(), query);
    poiSearch.setOnPoiSearchListener(this);
    poiSearch.searchPOIAsyn();
  }

  @Override
  public void onPoiSearched(PoiResult result, int rCode) {
    // A null query or search means the keyword changed after this request started.
    if ((poiSearch == null) || (query == null)) {
      return;
    }

    if ((result == null) || (result.getQuery() == null)) {
      activity.showMessageRes(R.string.search_fail_no_data);
      loadingLayout.setVisibility(View.GONE);
      noResultLayout.setVisibility(View.VISIBLE);
    } else if (query.equals(result.getQuery())) {// 是否是同一条
      loadingLayout.setVisibility(View.GONE);
      if (rCode == AMapException.CODE_AMAP_SUCCESS) {
        // 搜索poi的结果
        List<PoiItem> poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
        // Only a first page can trigger the retry, and only while the query has no city and a
        // keyword city exists; the retry query carries that city, so the retry cannot repeat.
        if ((lastResult == null) && ((poiItems == null) || (poiItems.size() < 1))) {
          String city = locationData.getKeyword();
          if ((query != null) && TextUtils.isEmpty(query.getCity()) && !TextUtils.isEmpty(city)) {
            doSearch(query.getQueryString(), city);
            AppLogger.logInfo("shareLocation~", "ShareLocationSearchView(onPoiSearched)search again in city : ");
            return;
          }
        }
        lastResult = result;

        if ((poiItems != null) && (poiItems.size() > 0)) {
          locationData.appendMoreResults(poiItems);
          adapter.notifyDataSetChanged();
        }

        // Advanced after every successful page, even an empty one, so loadMore asks for the next
        // page number.
        locationData.nextSelectedIndex();
        noResultLayout.setVisibility(locationData.getMoreCount() > 0 ? View.GONE : View.VISIBLE);
      } else if (LocationUtils.isRetryErrorCode(rCode)) {
        activity.showMessageRes(R.string.search_fail_check_net_please);
      } else {
        AppLogger.logFatal("shareLocation~", "ShareLocationSearchView(onPoiSearched) : search fail!");
        activity.showMessage(activity.getStringRes(R.string.unknown_mistake_check_later_please)
            + rCode);
      }
    }
  }

  @Override
  public void onPoiItemSearched(PoiItem arg0, int arg1) {
  }

  /**
   * 得到视图
   *
   * @return 视图
   */
  public View getView() {
    return rootView;
  }

  /**
   * 隐藏键盘
   */
  public void hideKeyboard() {
    activity.closeSoftInput(searchEdit);
  }
}
