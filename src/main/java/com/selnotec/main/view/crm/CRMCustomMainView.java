/*
 * Builds the CRM customer list screen: a pull-to-refresh, load-more list of customers, a search
 * result adapter handed to the host activity, and four filter panels (location, label, time,
 * state/type) shown in the activity's screen bar. Filter clicks only change the shared
 * CustomListFilter held by the data manager and update the bar titles; the list is reloaded when
 * the panel is dismissed with a changed filter. Province and year options, label names and refresh
 * completion arrive as sub-commands of handler 47, matched to the requests sent in onResume and
 * onCreateView. create must be used so that the activity is attached before the data manager is
 * built.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.crm.CRMMainActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.CRMCustomDataAdapter;
import com.selnotec.main.adapter.crm.CRMCustomListAdapter;
import com.selnotec.main.adapter.crm.SelectableStringAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMLabelData;
import com.selnotec.main.objects.crm.Location;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.objmgr.crm.CustomListManager;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CRMCustomMainView extends BaseView {
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private CRMCustomListAdapter customListAdapter = null;
    private ExpandMenuLayout expandMenu = null;
    private HashList<Integer, LinkedList<Integer>> selectionMap = null;


    private SelectableStringAdapter provinceAdapter;
    private SelectableStringAdapter cityAdapter;
    private SelectableStringAdapter localityAdapter;
    private SelectableStringAdapter quarterAdapter;
    private SelectableStringAdapter monthAdapter;
    private SelectableStringAdapter labelAdapter;
    private SelectableStringAdapter yearAdapter;


    /**
     * Filled by the sub-command 72 response; province clicks index into its province list, so that
     * response has to arrive before a province other than the first entry is picked.
     */
    private Location locationData;
    private CRMMainActivity crmActivity;
    private List<String> provinceNames;//省份名
    private List<String> cityNames;
    private ArrayList<String> localityNames;
    private List<String> labelNames;
    private List<String> yearNames;
    private List<String> quarterNames;//季度名
    private List<String> monthNames;//月份名
    /**
     * These three lists run in parallel, one entry per panel, in the order location, label, time,
     * state/type; filterLabels index 0 to 2 are rewritten by clicks, so each index must stay tied
     * to its panel.
     */
    private List<View> filterViews;
    private List<String> filterLabels;
    private List<Integer> filterViewHeights;
    /**
     * Handed to the activity in onResume; it reloads the list on dismiss only if a filter click
     * marked the filter as changed.
     */
    private BaseActivityWithScreen.DismissListener screenListener;
    private BaseActivityWithSearchToolbar.SearchTextListener searchListener;

    /**
     * Label map for kind 1 taken from the CRM state; the label panel and the delayed rebuild in
     * sub-command 25 both copy names from it.
     */
    private HashList<Integer, CRMLabelData> labelCache;

    /**
     * Kept between clicks so the city click can find its City object; null while the "all"
     * province entry is selected.
     */
    private Location.Province selectedProvince;
    private Location.City selectedCity;

    private CRMCustomDataAdapter typeAdapter;//搜索结果adapter

    private CustomListManager dataManager;
    private RelativeLayout nullHintLayout;

    /**
     * Set when an item changes during a scroll and flushed by one full notify once scrolling
     * stops, so rows are not rebound while the list moves.
     */
    private boolean pendingRefresh;
    private boolean scrolling;
    private LoadMoreAdapter listAdapter;

    public CRMCustomMainView() {
        super();
        setLayoutRes(R.layout.sub_act_crm_custom_main);
    }


    /**
     * Order matters: initDataManager reads the main app through the attached activity, and
     * attachActivity also fixes the CRMMainActivity reference used by every filter click.
     */
    public static CRMCustomMainView create(BaseActivity _activity) {
        CRMCustomMainView instance = new CRMCustomMainView();
        instance.attachActivity(_activity);
        instance.initDataManager();
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter panels are built in onCreateView, so this relies on the view having been
        // created before resume; the province and year lists are refilled each time through
        // requestFilterData.
        crmActivity.setupScreen(filterLabels, filterViews, filterViewHeights);
        crmActivity.showAgreementDialog(screenListener);
        requestFilterData();
    }

    /**
     * 请求筛选组件的数据（省份、年份）
     */
    private void requestFilterData() {
        // Sends two requests keyed by the current follow id; their replies come back as
        // sub-commands 72 and 73 of handler 47 and refill the province and year options.
        CrmProcessMessage pm1 = CrmProcessMessage.create(72);
        pm1.setValue1(activity.getMainApp().getCrmMainState().getFollowId());
        activity.addTask(pm1);

        CrmProcessMessage pm2 = CrmProcessMessage.create(73);
        pm2.setValue1(activity.getMainApp().getCrmMainState().getFollowId());
        activity.addTask(pm2);
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // Re-attaching the same activity is a no-op; any other activity is cast to
        // CRMMainActivity, so a different activity type fails here with a ClassCastException.
        if (activity == _activity) {
            return;
        }
        crmActivity = (CRMMainActivity) _activity;
        super.attachActivity(_activity);
    }

    private void initDataManager() {
        CrmMainState state = activity.getMainApp().getCrmMainState();
        UserViewData current = activity.getMainApp().getUserViewData();
        // With no current user the manager gets index -1.
        int userIndex = current != null ? current.getIndex() : -1;
        dataManager = new CustomListManager(userIndex, state.getFollowId(), state.refreshPrivFlag(activity));
        // Registers the activity with the manager before any list request is sent.
        dataManager.registerListener(activity);
        // The view is inflated only after the manager exists, since onCreateView reads the
        // manager's enterprise id and list map.
        inflateView();
    }

    private void initFilterBar() {
        filterLabels = new ArrayList<>(4);
        filterLabels.add(activity.getString(R.string.all_province));
        filterLabels.add(activity.getString(R.string.all_label));
        filterLabels.add(activity.getString(R.string.all_time));
        filterLabels.add(activity.getString(R.string.filter));
        filterViews = new ArrayList<>(4);
        filterViewHeights = new ArrayList<>(4);

        // Each add method inserts at a fixed index, so the call order decides the panel order: the
        // state view goes in first, giving [state]; location inserts at 0 giving [location,
        // state]; label at 1 giving [location, label, state]; time at 2 giving [location, label,
        // time, state], which matches filterLabels.
        int height = addStateAndTypeFilter(filterViews);
        addLocationFilter(height, filterViews);
        addLabelFilter(height, filterViews);
        addTimeFilter(filterViews, height);

        // All four panels share the measured height of the state/type view, one entry per panel.
        filterViewHeights.add(height);
        filterViewHeights.add(height);
        filterViewHeights.add(height);
        filterViewHeights.add(height);
    }

    private void addTimeFilter(List<View> views, int height) {
        yearNames = new ArrayList<>();
        monthNames = new ArrayList<>();

        final CustomListFilter filter = dataManager.getListFilter();
        final ListView monthListView = new ListView(activity);
        final ListView quarterListView = new ListView(activity);
        ListView yearListView = new ListView(activity);

        // Index 0 is always the "all time" entry, so real years start at position 1 and the year
        // click treats position 0 as a reset.
        yearNames.add(activity.getString(R.string.all_time));
        quarterNames = new ArrayList<>(4);
        quarterNames.add(activity.getStringRes(R.string.first_quarter));
        quarterNames.add(activity.getStringRes(R.string.second_quarter));
        quarterNames.add(activity.getStringRes(R.string.third_quarter));
        quarterNames.add(activity.getStringRes(R.string.fourth_quarter));

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(activity.getColorRes(R.color.white));

        //季度筛选
        quarterListView.setVerticalScrollBarEnabled(false);
        // Zero width with weight 1 splits the row evenly among the year, quarter and month
        // columns.
        quarterListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        quarterListView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);
        quarterAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, quarterNames);
        quarterListView.setAdapter(quarterAdapter);
        quarterListView.setDivider(null);
        quarterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title joins the year already stored in the filter with the quarter name, so
                // a quarter can only be picked after a year has made this column visible.
                String quarterName = filter.getYear() + "/" + quarterNames.get(position);
                crmActivity.setTitleText(2, quarterName);
                filterLabels.set(2, quarterName);
                // The filter stores quarters as 1 to 4, one more than the list position; the month
                // click subtracts 1 again to find the quarter name.
                filter.setQuarter(position + 1);
                monthListView.setVisibility(View.VISIBLE);
                quarterAdapter.setSelectedPosition(position);
                quarterAdapter.notifyDataSetChanged();
                monthNames.clear();
                // Each quarter covers three months starting at position*3+1; for position 1
                // (second quarter) this gives 4, 5 and 6, each with the 月 suffix that the month
                // click strips again.
                for (int i = 0; i < 3; i++) {
                    monthNames.add((position * 3 + 1) + i + "月");
                }
                monthAdapter.setSelectedPosition(-1);
                monthAdapter.notifyDataSetChanged();
                // Choosing a new quarter drops any earlier month choice, both in the list
                // highlight and in the filter, where 0 means no month.
                filter.setMonth(0);
            }
        });
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        // The quarter and month columns stay hidden until a year is chosen, keeping the year,
        // quarter, month order.
        quarterListView.setVisibility(View.INVISIBLE);


        //选择年份
        yearListView.setVerticalScrollBarEnabled(false);
        yearListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        yearListView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);
        yearAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, yearNames);
        // Preselects "all time", which matches the filter's year of 0.
        yearAdapter.setSelectedPosition(0);
        yearListView.setAdapter(yearAdapter);
        yearListView.setDivider(null);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                crmActivity.setTitleText(2, yearNames.get(position));
                filterLabels.set(2, yearNames.get(position));
                yearAdapter.setSelectedPosition(position);
                // The "all time" entry clears year, quarter and month to 0 and hides the lower
                // columns, so no quarter or month survives without a year.
                if (position == 0) {
                    filter.setYear(0);
                    filter.setQuarter(0);
                    filter.setMonth(0);
                    yearAdapter.notifyDataSetChanged();
                    quarterListView.setVisibility(View.INVISIBLE);
                    monthListView.setVisibility(View.INVISIBLE);
                    return;
                }
                // Year entries other than the first come from sub-command 73 texts and are parsed
                // as integers here; a text that is not a number throws NumberFormatException.
                filter.setYear(Integer.parseInt(yearNames.get(position)));
                yearAdapter.notifyDataSetChanged();
                quarterListView.setVisibility(View.VISIBLE);
                // A new year clears the quarter highlight and leaves the month column hidden until
                // a quarter is picked.
                quarterAdapter.setSelectedPosition(-1);
                quarterAdapter.notifyDataSetChanged();
                monthListView.setVisibility(View.INVISIBLE);
                filter.setQuarter(0);
                filter.setMonth(0);
            }
        });


        //月份筛选
        monthListView.setVerticalScrollBarEnabled(false);
        monthListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        monthListView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);
        monthAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, monthNames);
        monthListView.setAdapter(monthAdapter);
        monthListView.setDivider(null);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a year/quarter/month title; it reads the quarter from the filter, so it
                // relies on a quarter having been picked first, which the visibility rules
                // enforce.
                String time = filter.getYear() + "/" + quarterNames.get(filter.getQuarter() - 1) + "/"
                        + monthNames.get(position);
                crmActivity.setTitleText(2, time);
                filterLabels.set(2, time);
                // Recovers the month number by removing the 月 suffix, for example "5月" gives 5.
                int month = Integer.parseInt(monthNames.get(position).replace("月", ""));
                filter.setMonth(month);
                monthAdapter.setSelectedPosition(position);
                monthAdapter.notifyDataSetChanged();
            }
        });
        monthListView.setVisibility(View.INVISIBLE);


        linearLayout.addView(yearListView);//选择年份筛选
        linearLayout.addView(quarterListView);//选择几季度的筛选
        linearLayout.addView(monthListView);//选择月份筛选
        // Inserting at index 2 places the time panel after location and label, given the call
        // order in initFilterBar.
        views.add(2, linearLayout);
    }

    private void addLabelFilter(int height, List<View> views) {
        labelNames = new ArrayList<>();

        // Reads labelCache, which onCreateView sets just before initFilterBar; names are in the
        // map's index order, and that index is what the filter receives.
        for (int i = 0; i < labelCache.size(); i++) {
            labelNames.add(labelCache.getAt(i).getName());
        }

        LinearLayout labelScreeLayout = new LinearLayout(activity);
        labelScreeLayout.setBackgroundColor(activity.getColorRes(R.color.white));
        labelScreeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        ListView labelListView = new ListView(activity);
        labelListView.setVerticalScrollBarEnabled(false);
        labelListView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        labelScreeLayout.addView(labelListView);
        labelListView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);

        labelAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, labelNames);
        // Starts with the first label highlighted; sub-command 25 later selects position 0 again
        // once the labels have been reloaded.
        labelAdapter.setSelectedPosition(0);
        labelListView.setAdapter(labelAdapter);
        labelListView.setDivider(null);
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getHeadLoader(position);
            }
        });
        // Index 1 puts the label panel after the location panel inserted at 0.
        views.add(1, labelScreeLayout);
    }

    /**
     * 选中标签筛选项，并更新顶栏文字
     */
    private void getHeadLoader(int position) {
        // Stores the list position as the label filter, then updates the bar title through
        // updateTitle, unlike the other panels, which use setTitleText, and keeps filterLabels
        // index 1 in step.
        dataManager.getListFilter().setCustomLabel(position);
        crmActivity.updateTitle(1, labelNames.get(position));
        labelAdapter.setSelectedPosition(position);
        labelAdapter.notifyDataSetChanged();
        filterLabels.set(1, labelNames.get(position));
    }

    /**
     * 添加状态顶布局
     *
     * @param views 筛选视图列表
     * @return 该筛选栏高度
     */
    private int addStateAndTypeFilter(List<View> views) {
        // Unspecified specs measure the state view at its natural size, and that height becomes
        // the height of every filter panel.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View stateView = CRMCustomStateAndTypeScreenView.create(activity, dataManager);
        stateView.measure(widthSpec, heightSpec);
        views.add(stateView);
        // The view is already in the list when the height is read, so the later inserts shift it
        // to the last slot.
        return stateView.getMeasuredHeight();
    }

    /**
     * 省市区筛选布局
     *
     * @param height 筛选栏高度
     * @param views  筛选视图列表
     */
    private void addLocationFilter(int height, List<View> views) {
        provinceNames = new ArrayList<>();
        // Index 0 is the "all province" entry; sub-command 72 rebuilds the list with the same
        // first entry, so real provinces always start at position 1.
        provinceNames.add(activity.getString(R.string.all_province));
        cityNames = new ArrayList<>();
        localityNames = new ArrayList<>();

        final CustomListFilter filter = dataManager.getListFilter();

        final LinearLayout screeLayout = new LinearLayout(activity);
        screeLayout.setBackgroundColor(activity.getColorRes(R.color.white));
        screeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        //省
        ListView leftListView = new ListView(activity);
        leftListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        screeLayout.addView(leftListView);
        leftListView.setVerticalScrollBarEnabled(false);
        leftListView.setDivider(null);
        leftListView.setPadding(ScreenInfo.dpToPx(16, activity), 0, 0, 0);
        provinceAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, provinceNames);
        provinceAdapter.setSelectedPosition(0);
        leftListView.setAdapter(provinceAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                crmActivity.setTitleText(0, provinceNames.get(position));
                filterLabels.set(0, provinceNames.get(position));
                provinceAdapter.setSelectedPosition(position);
                provinceAdapter.notifyDataSetChanged();
                cityNames.clear();
                filter.setCity("");
                // Any province click clears city and locality first; position 0 empties the filter
                // province and the city column, and other positions load that province's cities.
                if (position == 0) {
                    // 全部
                    selectedProvince = null;

                    filter.setProvince("");
                    cityAdapter.setSelectedPosition(-1);
                    cityAdapter.notifyDataSetChanged();
                } else {
                    // The position is reduced by 1 because of the "all" entry at index 0 of
                    // provinceNames.
                    selectedProvince = locationData.getProvinces().get(position - 1);

                    filter.setProvince(provinceNames.get(position));

                    // City names are taken as given; the city click treats index 0 of this list as
                    // its "all" entry and offsets the City objects by one.
                    cityNames.addAll(selectedProvince.getCityName());
                    cityAdapter.setSelectedPosition(0);
                    cityAdapter.notifyDataSetChanged();
                }
                localityNames.clear();
                localityAdapter.setSelectedPosition(-1);
                localityAdapter.notifyDataSetChanged();
                filter.setLocality("");
            }
        });

        //市
        ListView centreListView = new ListView(activity);
        centreListView.setVerticalScrollBarEnabled(false);
        centreListView.setDivider(null);
        centreListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        screeLayout.addView(centreListView);
        cityAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, cityNames);
        centreListView.setAdapter(cityAdapter);
        centreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.setSelectedPosition(position);
                cityAdapter.notifyDataSetChanged();
                localityNames.clear();
                filter.setLocality("");
                // Position 0 keeps only the province, so the title falls back to the filter's
                // province name and the locality column is emptied.
                if (position == 0) {
                    // 全部
                    filter.setCity("");
                    crmActivity.setTitleText(0, filter.getProvince());
                    filterLabels.set(0, filter.getProvince());

                    localityAdapter.setSelectedPosition(-1);
                    localityAdapter.notifyDataSetChanged();

                    selectedCity = null;
                } else {
                    // Uses selectedProvince, which is set by the province click that filled this
                    // column; for position 2 the City at index 1 is used while the title shows
                    // cityNames at index 2.
                    selectedCity = selectedProvince.getCities().get(position - 1);

                    crmActivity.setTitleText(0, filter.getProvince() + "/" + cityNames.get(position));
                    filterLabels.set(0, filter.getProvince() + "/" + cityNames.get(position));
                    filter.setCity(cityNames.get(position));

                    localityNames.addAll(selectedCity.getLocalityName());
                    localityAdapter.setSelectedPosition(0);
                    localityAdapter.notifyDataSetChanged();
                }
            }
        });

        //区
        ListView rightListView = new ListView(activity);
        rightListView.setVerticalScrollBarEnabled(false);
        rightListView.setDivider(null);
        rightListView.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
        screeLayout.addView(rightListView);
        localityAdapter = new SelectableStringAdapter(activity, R.layout.item_screen_option, localityNames);
        rightListView.setAdapter(localityAdapter);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                localityAdapter.setSelectedPosition(position);
                localityAdapter.notifyDataSetChanged();

                // Position 0 keeps the province/city title and clears the filter locality; other
                // positions append the chosen locality to the title and store it in the filter.
                if (position == 0) {
                    // 全部
                    crmActivity.setTitleText(0, filter.getProvince() + "/" + filter.getCity());
                    filter.setLocality("");
                } else {
                    crmActivity.setTitleText(0,
                            filter.getProvince() + "/" + filter.getCity() + "/" + localityNames.get(position));
                    filter.setLocality(localityNames.get(position));
                }
            }
        });

        // Index 0 puts the location panel first, matching filterLabels index 0.
        views.add(0, screeLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCustomList);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.slCustomList);
        nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rlNullHint);

        selectionMap = new HashList<>();
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        customListAdapter = new CRMCustomListAdapter(activity, dataManager.getEnterpriseId(), dataManager.getListMap());
        // The customer adapter is wrapped by the load-more adapter, and notifications for the main
        // list go to the wrapper.
        listAdapter = new LoadMoreAdapter(activity, customListAdapter);
        typeAdapter = new CRMCustomDataAdapter(activity, dataManager);
        recyclerView.setAdapter(listAdapter);

        // The label map must be read before initFilterBar, because addLabelFilter copies names
        // from it; the list request then refreshes the labels, with sub-command 25 rebuilding the
        // panel.
        labelCache = activity.getMainApp().getCrmMainState().getLabelMap(1);
        activity.getMainApp().getCrmMainState().requestLabelList(activity, 1);

        bindListeners();
        // Runs after bindListeners so that screenListener exists, and after the adapters are made,
        // since the state view is built from the data manager.
        initFilterBar();

        return rootView;
    }

    private void bindListeners() {

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Listener for the main list: the empty hint shows when the manager holds no items, and
        // any deferred refresh is absorbed by the full notify here.
        dataManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isFirstTime) {
                nullHintLayout.setVisibility(dataManager.getListCount() > 0 ? View.GONE : View.VISIBLE);

                pendingRefresh = false;
                listAdapter.notifyDataSetChanged();
                // On a first-time change the load-more footer is switched to its no-more state.
                if (isFirstTime) {
                    listAdapter.showNoMore();
                }
            }

            @Override
            public void onItemChanged(int field, int position, String value) {
                // While the list is scrolling only a flag is set; the scroll listener does one
                // full notify when the list becomes idle.
                if (scrolling) {
                    pendingRefresh = true;
                } else {
                    pendingRefresh = false;
                    listAdapter.notifyItemChanged(position);
                }
            }
        });

        // Listener for search results: updates the search adapter and hides the activity's
        // results.
        dataManager.setListener("2/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isFirstTime) {
                AppLogger.logFatal("crm~", "CRMCustomMainView,notifyDataSetChanged, ");
                typeAdapter.notifyDataSetChanged();
                crmActivity.hideResults();
            }

            @Override
            public void onItemChanged(int field, int position, String value) {
                typeAdapter.notifyItemChanged(position);
            }
        });

        customListAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up in the manager's main list; a null entry ends the
                // click without opening details.
                CRMCustomViewData customViewData = dataManager.getCustom(position);
                if (customViewData == null) {
                    return;
                }
                ActivitySwitcher.switchToCRMCustomDetail(activity, customViewData.getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        typeAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Search clicks look up the search results instead of the main list, then open the
                // same detail screen.
                CRMCustomViewData customViewData = dataManager.getSearchResult(position);
                if (customViewData == null) {
                    return;
                }
                ActivitySwitcher.switchToCRMCustomDetail(activity, customViewData.getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLogger.logFatal("crm~", "CRMCustomMainView,onRefresh, 上拉刷新");
                // A swipe refresh asks for the list with the true flag; the spinner is stopped
                // when sub-command 0 arrives.
                dataManager.requestList(activity, true);
            }
        });

        listAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                // A retry repeats the request with the false flag.
                dataManager.requestList(activity, false);
            }

            @Override
            public void onLoadMore() {
                AppLogger.logFatal("crm~", "CRMCustomMainView,onLoadMore, 下拉刷新");
                if (dataManager.isHasMore()) {
                    listAdapter.showNoMore();
                } else {
                    dataManager.requestList(activity, false);
                }
            }
        });


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLogger.logFatal("crm~", "CRMCustomMainView,onScrollStateChanged, " + newState);
                // Any state other than idle counts as scrolling; on return to idle a pending item
                // change is applied with one full notify.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (!scrolling && pendingRefresh) {
                    pendingRefresh = false;
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        searchListener = new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before,
                                            int count) {
                // An empty search text clears the results instead of sending a search request.
                if (TextUtils.isEmpty(s.toString())) {
                    clearSearch();
                    return;
                }

                dataManager.searchList(activity, s.toString());
            }

            @Override
            public void onSearchCleared() {
                clearSearch();
            }
        };

        screenListener = new BaseActivityWithScreen.DismissListener() {
            @Override
            public void onDismiss() {
                // Reloads only if a filter click marked the filter as changed, and resets the flag
                // first so the next dismiss without changes sends nothing.
                if (dataManager.getListFilter().isChange()) {
                    dataManager.getListFilter().setChange(false);
                    // 调用数据加载接口
                    dataManager.requestList(activity, true);
                }
            }
        };
    }

    /**
     * 按时间排序
     *
     * @param isAsc 是否为升序排列
     */
    private void sortByTime(boolean isAsc) {
        AppLogger.logFatal("crm~","CRMCustomMainView,setTimeSort, "+isAsc);
        // Stores the sort order in the shared filter and reloads with the true flag; sub-command
        // 32 calls this with false when its flag is set.
        dataManager.getListFilter().setAscending(isAsc);
        dataManager.requestList(activity, true);
    }

    private void clearSearch() {
        dataManager.clearSearch();
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * True removes the search listener and adapter from the activity after clearing results; false
     * installs this view's listener and search adapter. onHide passes true and onResumeView passes
     * false.
     */
    private void setSearchActive(boolean isActive) {
        if (isActive) {
            clearSearch();
            crmActivity.setSearchTextListener(null);
            crmActivity.setAdapter(null);
        } else {
            crmActivity.setSearchTextListener(searchListener);
            crmActivity.setAdapter(typeAdapter);
        }
    }


    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // The menu is released only if one was set, and the field is nulled either way.
        if (expandMenu != null) {
            expandMenu.release();
        }
        expandMenu = null;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        setSearchActive(false);
        activity.getMainApp().getCrmMainState().requestLabelList(activity, 1);
        // Requests more data only while the manager holds fewer than 20 items, and also asks again
        // for the label list each time the view resumes.
        if (dataManager.getListCount() < 20) {
            dataManager.requestList(activity, false);
        }
    }

    @Override
    public void onHide() {
        // Removes the dismiss listener from the agreement dialog and detaches search, so filter
        // dismisses and search typing do not reach this view while it is hidden.
        crmActivity.showAgreementDialog(null);
        setSearchActive(true);
    }

    @Override
    protected void registerCallbacks() {
        // Handler 47 carries CrmProcessMessage replies; the sub-command selects the case, and
        // unknown sub-commands are ignored.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());

                boolean isOK;
                // Sub-command 32 sorts with false only when flag6 is set; 25 rebuilds labels when
                // value32 is 1; 0 stops the refresh spinner; 72 and 73 answer requestFilterData.
                switch (pm.getSubCMD()) {
                    case 32:
                        isOK = pm.isFlag6();
                        if (isOK) {
                            sortByTime(false);
                        }
                        break;
                    case 25:
                        if (pm.getValue32() == 1) {
                            // The rebuild waits 500 ms on the current thread's Handler before
                            // copying names from labelCache again, then selects the first label if
                            // any exist, which sets the filter label to 0.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    labelNames.clear();
                                    for (int i = 0; i < labelCache.size(); i++) {
                                        labelNames.add(labelCache.getAt(i).getName());
                                    }
                                    if (labelNames.size() > 0) {
                                        getHeadLoader(0);
                                    }
                                }
                            }, 500);
                        }
                        break;
                    case 0:
                        // The spinner is stopped only if a swipe refresh started it.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    case 72://获取省份
                        // Rebuilds the province list with the "all" entry first, keeping the
                        // position-1 offset used by the province click.
                        locationData = pm.getLocation();
                        provinceNames.clear();
                        provinceNames.add(activity.getString(R.string.all_province));
                        provinceNames.addAll(locationData.getProvinceName());
                        provinceAdapter.notifyDataSetChanged();
                        break;
                    case 73://获取年份列表
                        yearNames.clear();
                        // value12 gives the count of year texts; with 3 years the list becomes
                        // "all time" plus three entries, so the year click still treats position 0
                        // as the reset.
                        int size = pm.getValue12();
                        yearNames.add(activity.getString(R.string.all_time));
                        for (int i = 0; i < size; i++) {
                            yearNames.add(pm.getIndexedText40(i));
                        }
                        yearAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }
}
