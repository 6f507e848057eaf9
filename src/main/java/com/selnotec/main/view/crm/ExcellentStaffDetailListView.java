/*
 * Shows a ranking of staff for the current enterprise, filtered by a metric type and a time range
 * chosen from two popup lists. Each filter combination has its own cached staff list in
 * staffsByFilterKey; switching filters swaps the adapter onto that cache, and a request
 * (sub-command 18) is sent only when the cache is new. Responses on message 47 refill the matching
 * cache, attach staff details, and redraw only if they belong to the filter on screen, while
 * message 2 fills in names and avatars for head images requested on demand. A second adapter,
 * owned by the activity, shows name-search results drawn from the current cache.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.activity.crm.ExcellentStaffDetailListActivity;
import com.selnotec.main.adapter.crm.CRMExcellentStaffAdapter;
import com.selnotec.main.adapter.crm.SelectableStringAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.ExcellentStaffFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMExcellentStaff;
import com.selnotec.main.objects.crm.CRMExcellentStaffDetail;
import com.selnotec.main.objmgr.ObjectCache2;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.ArrayList;
import java.util.List;

@ViewLayoutId(R.layout.act_excellent_staff_detail_list)
public class ExcellentStaffDetailListView extends BaseView implements CRMExcellentStaffAdapter.StaffHeadLoaderProvider
{
	private RecyclerView recyclerView;

	private CRMExcellentStaffAdapter searchAdapter;
	/**
	 * Staff objects keyed by staff id and time range, so one object is shared by every type filter
	 * with the same time range and keeps its detail across them.
	 */
	private HashList<String, CRMExcellentStaff> staffByKey;
	/**
	 * A cache exists for a filter key once that filter has been selected; responses for keys
	 * without a cache are dropped.
	 */
	private SparseArray<HashList<Integer, CRMExcellentStaff>> staffsByFilterKey;
	//缓存人员信息，用于搜索
	private HashList<Integer, CRMExcellentStaff> searchResults;
	private ObjectCache2 staffSearchHelper;
	private CRMExcellentStaffAdapter adapter;
	private ArrayList<String> titles;
	private ArrayList<View> popupViews;
	private ArrayList<Integer> popupHeights;
	private SelectableStringAdapter typeAdapter;
	private SelectableStringAdapter timeAdapter;
	/**
	 * -1 until the current user's index is known; getCachedId retries the lookup while it is not
	 * positive.
	 */
	private int cachedId = -1;
	/**
	 * One head record per user id, created on first request and later filled by the message 2
	 * handler.
	 */
	private SparseArray<HeadViewData> humanDataCache;
	private ExcellentStaffDetailListActivity staffListActivity;

	public static ExcellentStaffDetailListView create(BaseActivity activity)
	{
		ExcellentStaffDetailListView view = new ExcellentStaffDetailListView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The titles, popups and heights come from initTitles in onCreateView, so they are in
		// place before this runs.
		staffListActivity.setupScreen(this.titles, this.popupViews, this.popupHeights);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		// The host must be an ExcellentStaffDetailListActivity; other activities fail this cast.
		this.staffListActivity = (ExcellentStaffDetailListActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvStaffList);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		this.staffsByFilterKey = new SparseArray<>();
		this.humanDataCache = new SparseArray<>();
		this.staffSearchHelper = new ObjectCache2();
		int enterpriseId = this.activity.getMainApp().getCrmMainState().getFollowId();
		ExcellentStaffFilter filter = new ExcellentStaffFilter();
		filter.setEnterpriseId(enterpriseId);
		this.adapter = new CRMExcellentStaffAdapter(this.activity, filter);
		this.getCachedId();
		// Registering the first filter's cache here lets the response to its first request be
		// accepted by the handler.
		HashList<Integer, CRMExcellentStaff> cache = this.staffsByFilterKey.get(filter.getKey());
		if (cache == null)
		{
			cache = new HashList<>();
			this.staffsByFilterKey.put(filter.getKey(), cache);
		}
		this.adapter.setStaffCache(cache);
		this.recyclerView.setAdapter(this.adapter);
		//搜索部分
		this.searchResults = new HashList<>();
		// The search adapter shares the filter object but reads only searchResults, with the
		// detail view turned off.
		this.searchAdapter = new CRMExcellentStaffAdapter(this.activity, filter);
		this.searchAdapter.setStaffCache(this.searchResults);
		this.searchAdapter.setEnableDetail(false);
		((ExcellentStaffDetailListActivity) this.activity).setAdapter(this.searchAdapter);
		this.initTitles();
		this.registerListeners();
		return this.rootView;
	}

	private int getCachedId()
	{
		if (this.cachedId > 0)
		{
			return this.cachedId;
		}
		UserViewData viewData = this.activity.getMainApp().getUserViewData();
		if (viewData != null)
		{
			this.cachedId = viewData.getIndex();
		}
		return this.cachedId;
	}

	private void initTitles()
	{
		this.staffByKey = new HashList<>();
		//初始化选项
		this.titles = new ArrayList<>(2);
		this.titles.add(this.activity.getStringRes(R.string.target_money));
		this.titles.add(this.activity.getStringRes(R.string.this_month));
		this.popupViews = new ArrayList<>(2);
		this.popupHeights = new ArrayList<>(2);
		//第一个选项
		int popHeight = this.createTypePopup();
		this.popupHeights.add(popHeight);
		//第二个
		popHeight = this.createTimePopup();
		this.popupHeights.add(popHeight);
	}

	private int createTimePopup()
	{
		List<String> temp = new ArrayList<>(3);
		temp.add(this.activity.getStringRes(R.string.this_month));
		temp.add(this.activity.getStringRes(R.string.this_season));
		temp.add(this.activity.getStringRes(R.string.this_year));
		ListView listView = new ListView(this.activity);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(this.activity.getColorRes(R.color.white));
		listView.setPadding(ScreenInfo.dpToPx(16.0F, this.activity), 0, 0, 0);
		this.timeAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, temp);
		listView.setAdapter(this.timeAdapter);
		listView.setDivider(null);
		this.timeAdapter.setSelectedPosition(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				timeAdapter.setSelectedPosition(position);
				timeAdapter.notifyDataSetChanged();
				//更新筛选信息
				ExcellentStaffFilter filter = adapter.getFilter();
				// Positions map in reverse to the time value: 0 gives 3, 1 gives 2, 2 gives 1, so
				// picking the second entry sets time 2.
				if (filter.setSelectTime(3 - position))
				{
					boolean update = false;
					HashList<Integer, CRMExcellentStaff> cache = staffsByFilterKey.get(filter.getKey());
					// A filter seen before reuses its cached list with no network call; a new one
					// gets an empty cache shown right away and a request.
					if (cache == null)
					{
						update = true;
						cache = new HashList<>();
						staffsByFilterKey.put(filter.getKey(), cache);
					}
					adapter.setStaffCache(cache);
					adapter.notifyDataSetChanged();
					if (update)
					{
						sendFilterRequest();
					}
				}
				// The title updates even when setSelectTime returns false.
				titles.set(1, temp.get(position));
				staffListActivity.updateTitle(1, temp.get(position));
			}
		});
		listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The list is measured with an unspecified height, and that height is multiplied by the
		// option count, e.g. three options give three times the measured value.
		int height = listView.getMeasuredHeight() * temp.size();
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		this.popupViews.add(listView);
		return height;
	}

	private int createTypePopup()
	{
		List<String> typeNames = new ArrayList<>(5);
		typeNames.add(this.activity.getStringRes(R.string.target_money));
		typeNames.add(this.activity.getStringRes(R.string.payback_amount));
		typeNames.add(this.activity.getStringRes(R.string.order_money));
		typeNames.add(this.activity.getStringRes(R.string.visit_size));
		typeNames.add(this.activity.getStringRes(R.string.new_add_custom_num));
		ListView listView = new ListView(this.activity);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(this.activity.getColorRes(R.color.white));
		listView.setPadding(ScreenInfo.dpToPx(16.0F, this.activity), 0, 0, 0);
		this.typeAdapter = new SelectableStringAdapter(this.activity, R.layout.item_screen_option, typeNames);
		listView.setAdapter(this.typeAdapter);
		listView.setDivider(null);
		this.typeAdapter.setSelectedPosition(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				typeAdapter.setSelectedPosition(position);
				typeAdapter.notifyDataSetChanged();
				//更新筛选信息
				ExcellentStaffFilter filter = adapter.getFilter();
				// Positions 0 to 4 map to types 1 to 5; cache handling then matches the time
				// popup.
				if (filter.setSelectType(position + 1))
				{
					boolean update = false;
					HashList<Integer, CRMExcellentStaff> cache = staffsByFilterKey.get(filter.getKey());
					if (cache == null)
					{
						update = true;
						cache = new HashList<>();
						staffsByFilterKey.put(filter.getKey(), cache);
					}
					adapter.setStaffCache(cache);
					adapter.notifyDataSetChanged();
					if (update)
					{
						sendFilterRequest();
					}
				}
				titles.set(0, typeNames.get(position));
				staffListActivity.updateTitle(0, typeNames.get(position));
			}
		});
		listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = listView.getMeasuredHeight() * typeNames.size();
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		this.popupViews.add(listView);
		return height;
	}

	@Override
	public boolean handleKey(int key)
	{
		// Matches only messages keyed by the enterprise id held in the adapter's filter.
		return this.adapter.getEnterpriseId() == key;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				activity.closeActivity();
				break;
			case R.id.item_first:
				((ExcellentStaffDetailListActivity) this.activity).enterSearch();
				break;
		}
		// Returns true for every item, including ones neither case handles.
		return true;
	}

	private void registerListeners()
	{
		this.adapter.setItemClickListener(this);
		this.searchAdapter.setItemClickListener(this);
		this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// The adapter is told it is expanded whenever the list is dragging or settling,
				// and not when idle.
				adapter.setExpanded(newState != RecyclerView.SCROLL_STATE_IDLE);
			}
		});
		((ExcellentStaffDetailListActivity) activity)
				.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener()
				{
					@Override
					public void onSearchTextChanged(CharSequence text, int start, int before, int count)
					{
						search(text.toString());
					}

					@Override
					public void onSearchCleared()
					{
						// Clearing passes null, which empties the results through the empty-text
						// branch of search.
						search((String) null);
					}
				});
	}

	@Override
	public HeadViewData getHeadLoader(int id)
	{
		HeadViewData humanData = this.humanDataCache.get(id);
		if (humanData != null)
		{
			AppLogger.logFatal("crm~", "ExcellentStaffDetailListView,getHumanData, " + humanData.getKey());
			return humanData;
		}
		// The current user's own id gets type 99; every other id gets type 0.
		int type = 0;
		if (this.getCachedId() == id)
		{
			type = 99;
		}
		humanData = new HeadViewData(type, id);
		// The record is cached before the request is queued, so later calls for the same id return
		// it without sending another request.
		this.humanDataCache.put(id, humanData);
		AppLogger.logFatal("crm~", "ExcellentStaffDetailListView,getHumanData新建一个, " + humanData.getKey());
		this.activity.addTask(ObjectInfoMessage.createWithText(0, humanData.getKey()));
		return humanData;
	}

	private void search(String text)
	{
		// Results are cleared first so each search starts empty; empty or null text leaves them
		// empty.
		this.searchResults.clear();
		if (TextUtils.isEmpty(text))
		{
			this.searchAdapter.notifyDataSetChanged();
			return;
		}
		// Only the query is lowercased here; name matching is left to the object returned by the
		// search helper for each name.
		text = text.toLowerCase();
		HashList<Integer, CRMExcellentStaff> staffCache = this.adapter.getStaffCache();
		if (staffCache == null)
		{
			this.searchAdapter.notifyDataSetChanged();
			((ExcellentStaffDetailListActivity) this.activity).hideResults();
			return;
		}
		for (CRMExcellentStaff staff : staffCache.values())
		{
			String name = staff.getName();
			if (TextUtils.isEmpty(name))
			{
				continue;
			}
			// Results are keyed by staff id, so a staff entry appears at most once.
			if (this.staffSearchHelper.getOrCreate(name).matches(text))
			{
				this.searchResults.putLast(staff.getId(), staff);
			}
		}
		this.searchAdapter.notifyDataSetChanged();
		((ExcellentStaffDetailListActivity) this.activity).hideResults();
	}

	@Override
	public void onResumeView()
	{
		if (this.isReusable())
		{
			// Re-sends the current filter request each time the view is resumed while reusable.
			this.sendFilterRequest();
		}
	}

	private void sendFilterRequest()
	{
		// Sub-command 18 carries the current filter under its simple class name; the answer is
		// handled in case 18 of the message 47 handler.
		CrmProcessMessage crmMsg = CrmProcessMessage.create(18);
		crmMsg.setSerializable(ExcellentStaffFilter.class.getSimpleName(), this.adapter.getFilter());
		this.activity.addTask(crmMsg);
	}

	private CRMExcellentStaff getStaff(int staffId, int selectTime)
	{
		// The key combines staff id and time range, the same form a detail's getKey produces for
		// case 19.
		String key = CRMExcellentStaffDetail.getKey(staffId, selectTime);
		CRMExcellentStaff staff = this.staffByKey.get(key);
		if (staff == null)
		{
			staff = new CRMExcellentStaff(staffId, selectTime);
			this.staffByKey.putLast(key, staff);
		}
		this.staffByKey.putLast(key, staff);
		return staff;
	}

	private void updateItem(int staffId)
	{
		AppLogger.logFatal("crm~", "ExcellentStaffDetailListView,updateItem, " + staffId);
		// Finds the row by staff id in the list currently shown; staff not shown are ignored.
		HashList<Integer, CRMExcellentStaff> staffCache = this.adapter.getStaffCache();
		if (staffCache == null)
		{
			return;
		}
		int index = staffCache.indexOfKey(staffId);
		if (index >= 0)
		{
			this.adapter.updateSelected(index);
		}
	}

	@Override
	protected void registerCallbacks()
	{
		// 排行榜CMD
		this.registerHandler(47, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				CrmProcessMessage crmMsg = CrmProcessMessage.fromBundle(msg.getData());
				int subCMD = crmMsg.getSubCMD();
				switch (subCMD)
				{
					//优秀员工列表
					case 18:
					{
						// The filter key is rebuilt from the response's own time and type, not the
						// current selection, so a late reply still fills the right cache.
						int selectTime = crmMsg.getInt("select_time");
						int selectType = crmMsg.getInt("select_type");
						//判断响应结果是否需要不处理
						int key = ExcellentStaffFilter.getKey(selectTime, selectType);
						HashList<Integer, CRMExcellentStaff> staffCache = staffsByFilterKey.get(key);
						if (staffCache == null)
						{
							return;
						}
						// Ranking is chained. Each new staff entry is ranked against the one
						// before it. The cache is refilled from the response, so ranking starts
						// fresh with the first entry.
						staffCache.clear();
						CRMExcellentStaff lastStaff = null;
						//应该用这个优秀员工去更新后面的
						//更新
						int targetSize = crmMsg.getValue12();
						for (int ii = 0; ii < targetSize; ii++)
						{
							// Each entry uses indexed fields, e.g. entry 0 is read from id0, name0
							// and data0.
							int staffId = crmMsg.getInt("id" + ii);
							String staffName = crmMsg.getString("name" + ii);
							int staffData = crmMsg.getInt("data" + ii);
							CRMExcellentStaff staff = getStaff(staffId, selectTime);
							staff.setName(staffName);
							staff.setCurrentTypeData(staffData, selectType);
							//更新排名
							staff.updateExcellentStaffRank(lastStaff);
							staffCache.putLast(staff.getId(), staff);
							lastStaff = staff;
						}
						// Responses for filters not on screen only fill their cache; that cache is
						// shown later without a new request.
						boolean selected = (key == adapter.getFilter().getKey());
						//判断是否需要更新
						if (selected)
						{
							adapter.notifyDataSetChanged();
						}
						break;
					}
					//优秀员工详情
					case 19:
					{
						CRMExcellentStaffDetail staffDetail = (CRMExcellentStaffDetail) crmMsg
								.getSerializable(CRMExcellentStaffDetail.class.getSimpleName());
						String key = staffDetail.getKey();
						CRMExcellentStaff staff = staffByKey.get(key);
						AppLogger
								.logFatal("crm~", "ExcellentStaffDetailListView,onBackGroundMsg, " + key + " , " + (
										staff == null) + " , " + adapter.getSelectTime() + " , " + staffDetail
										.getTimeType());
						if (staff == null)
						{
							return;
						}
						// The detail is stored even when its time range differs from the one on
						// screen; only the row redraw is skipped.
						staff.setStaffDetail(staffDetail);
						if (adapter.getSelectTime() != staffDetail.getTimeType())
						{
							return;
						}
						updateItem(staffDetail.getId());
						break;
					}
				}
			}
		});
		// 普通信息
		this.registerHandler(2, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ObjectInfoMessage objMsg = ObjectInfoMessage.fromBundle(msg.getData());
				int subCMD = objMsg.getSubCMD();
				// Only sub-command 3 carries user names and avatars; other sub-commands are
				// ignored.
				if (subCMD != 3)
				{
					return;
				}
				int size = objMsg.getLevel();
				for (int ii = 0; ii < size; ii++)
				{
					int userId = objMsg.getHeight(ii);
					// Ids with no cached head record were never requested by getHeadLoader and are
					// skipped.
					HeadViewData headViewData = humanDataCache.get(userId);
					if (headViewData != null)
					{
						headViewData.setLabel(objMsg.getName(ii));
						headViewData.setHeadUrl(objMsg.getAvatar(ii));
						// Redraws the row whose staff id equals the head record's index, if that
						// staff is in the list on screen.
						updateItem(headViewData.getIndex());
					}
				}
			}
		});
	}
}
