/*
 * Lists the enterprises the user has applied to that are still pending verification, backed by the
 * setting map in the app's UserViewData. The factory attaches the activity, which builds the
 * adapter, and then inflates the view, and onCreateView wires the RecyclerView and the empty-data
 * page. Replies on handler 41 change the shared map and refresh the adapter: subcommand 4 adds
 * ids, 7 fills in one entry's detail, and 2 and 14 remove an entry. onResumeView recomputes
 * whether the empty page shows, based on the current map.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.MainEnterpriseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.enterprise.EnterpriseAdapter;
import com.selnotec.main.adapter.enterprise.OnItemClickListener;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;

public class ApplyingEnterpriseView extends BaseView {
	
	private MainEnterpriseActivity enterpriseActivity = null;
	
	private RecyclerView enterpriseList = null;
	
	private RelativeLayout noDataLayout = null;
	
	private EnterpriseAdapter adapter = null;
	public ApplyingEnterpriseView() {
		setLayoutRes(R.layout.act_applying_enterprise);
	}
	
	/**
	 * attachActivity runs first so that the activity reference and adapter exist before
	 * onCreateView sets the adapter on the list and adds its listeners.
	 */
	public static ApplyingEnterpriseView newInstance(BaseActivity activity) {

		ApplyingEnterpriseView view = new ApplyingEnterpriseView();
		view.attachActivity(activity);
		view.inflateView();
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		enterpriseActivity = (MainEnterpriseActivity) activity;
		// A new adapter is built on every attach, and onCreateView installs whichever adapter is
		// current at that time.
		adapter = new EnterpriseAdapter(enterpriseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		enterpriseList = (RecyclerView) rootView.findViewById(R.id.rv_enterprise);
		
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
		ImageView noDataView = (ImageView) rootView.findViewById(R.id.noDataIv);
		noDataView.setImageResource(R.drawable.ic_no_enterprise_apply);
		TextView noDataText = (TextView) rootView.findViewById(R.id.noDataTextTv);
		noDataText.setText(R.string.no_apply_data);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		// 1 is LinearLayoutManager's vertical orientation constant.
		layoutManager.setOrientation(1);
		enterpriseList.setLayoutManager(layoutManager);
		enterpriseList.setAdapter(adapter);
		
		// Both listeners go on the adapter created in attachActivity, so this step needs an
		// attached activity.
		setListeners();
		
		return rootView;
	}

	private void setListeners() {
		
		adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			
			@Override
			public void onItemLongClick(View v, int pos) {
				
			}
			
			@Override
			public void onItemClick(View v, int pos) {
				
				// The click is counted first. The entry at pos in the setting map, if present,
				// then opens its detail by day number; null user data or a missing entry does
				// nothing more.
				StatisticsHelper.reportCount(10024, 0);
				UserViewData userViewData = enterpriseActivity.getMainApp().getUserViewData();
				if (userViewData != null && userViewData.getSettingMap().get(pos) != null) {
					ActivitySwitcher.switchToEnterpriseDetail(enterpriseActivity, userViewData.getSettingMap().get(pos).getDayNumber(), 1);
				}
			}
		});
		
		adapter.setListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int enterpriseID) {
				
				// This second listener reports an enterprise id and opens the apply-verify screen
				// for that id.
				ActivitySwitcher.switchToApplyEnterpriseVerify(enterpriseActivity, enterpriseID);
			}
		});
	}
	
	@Override
	public void onResumeView() {
		super.onResumeView();

		UserViewData userViewData = enterpriseActivity.getMainApp().getUserViewData();
		
		if (userViewData != null) {
			// notifyIfNeeded is given the activity on every resume; the subcommand 4 handler below
			// sets the notify flag to true after a list reply.
			userViewData.notifyIfNeeded(enterpriseActivity);
		}

		HashList<Integer, DayViewData> settingMap = userViewData != null ? userViewData.getSettingMap() : null;
		// A missing or empty map shows the no-data page, and any entry hides it.
		noDataLayout.setVisibility(settingMap != null && settingMap.size() > 0 ? View.GONE : View.VISIBLE);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void registerCallbacks() {
		
		registerHandler(41, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {

				final Bundle bundle = msg.getData();
				
				EnterpriseProcess process = EnterpriseProcess.fromBundle(bundle);
				
				UserViewData userViewData = enterpriseActivity.getMainApp().getUserViewData();
				
				// Each case writes into the user data's map, so without user data the reply is
				// logged and dropped.
				if (userViewData == null) {
					
					AppLogger.logError("debugTest", "ApplyingEnterpriseView,EnterprisePM,userViewData is null ");
					return;
				}
				
				final int sub_cmd = process.getSubCMD();

				switch (sub_cmd) {
				case 4://请求未审核企业调阅列表
					
					final int pageSize = process.getPageSize();
					
					// With a positive page size, each id in the int array under key "20" is added
					// and the empty page is hidden; a page size of zero or less only shows the
					// empty page. The notify flag is set in both cases.
					if (pageSize > 0) {
						final int regionIds[] = process.getIntArray("20");
						for (int regionId: regionIds) {
							
							userViewData.addSetting(regionId);
						}
						
						noDataLayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						
						noDataLayout.setVisibility(View.VISIBLE);
					}
					
					userViewData.setNotifyFlag(true);
					
					break;
					
				case 7://返回未审核企业详细信息
					
					final int enterpriseId = process.getRegion();
					DayViewData dayViewData = userViewData.getSetting(enterpriseId);
					
					// A detail reply for an id that is not in the map is ignored.
					if (dayViewData == null) {
						break;
					}
					
					// The entry is marked selected before its detail is filled.
					dayViewData.setSelected(true);
					
					// Fields are not mapped by name: the reply's description becomes the note, its
					// note the subtitle, its address the tip and its phone the description, so
					// whatever reads DayDetail must follow this table.
					DayDetail dayDetail = dayViewData.getDetail();
					dayDetail.setNote(process.getDescription());
					dayDetail.setTitle(process.getTitle());
					dayDetail.setSubtitle(process.getNote());
					dayDetail.setStatus(process.getCode());
					dayDetail.setTip(process.getAddress());
					dayDetail.setLabel(process.getName());
					dayDetail.setDescription(process.getPhone());
					
					adapter.notifyDataSetChanged();
					break;
					
				case 2://撤销调阅请求
					
					// The entry is removed by the id in the reply's region field, then a success
					// message is shown; subcommand 14 removes an entry the same way but shows no
					// message.
					final int cr_id = process.getRegion();
					userViewData.removeSetting(cr_id);
					enterpriseActivity.showMessage(enterpriseActivity.getStringRes(R.string.cancel_apply_enterprise_succeed));
					adapter.notifyDataSetChanged();
					break;
					
				case 14://删除未审核企业
					
					final int delEnterpriseId = process.getRegion();
					userViewData.removeSetting(delEnterpriseId);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
	}
}
