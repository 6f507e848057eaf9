/*
 * Lets the user pick people from an enterprise member list, grouped under non-selectable role
 * headers, and hands the result to the selection config on confirm. Attaching the activity creates
 * the shared `allMen` and `selectedMen` lists, and `setSelectData` must supply `selectConfig`
 * before resume, taps or confirm, because all of them read it. On resume a request is queued, and
 * the sub-command 26 answer rebuilds `allMen`. Taps add or remove entries in `selectedMen`
 * according to the config's type and maximum. Confirm copies uid→name pairs into a CRM text map
 * and passes that map to `selectConfig.done`.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.crm.CRMSelectChargeManActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.ChargeAdapter;
import com.selnotec.main.adapter.crm.ChargeMenAdapter;
import com.selnotec.main.adapter.crm.FlowLayoutManager;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.ChargeMenBean;
import com.selnotec.main.objects.crm.TempIdGenerator;
import com.selnotec.main.objects.crm.selectChargeMan.SelectChargeManBase;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;

import java.util.List;

/**
 * 选择负责人视图。
 * 
 */
@ViewLayoutId(R.layout.act_select_charge_man)
public class CRMSelectChargeManView extends BaseView {
	/** 所有成员列表框 */
	private	RecyclerView		manListView;
	
	/** 成员列表适配器 */
	private	ChargeMenAdapter	manAdapter;
	
	/** 已选成员适配器 */
	private	ChargeAdapter		selectedAdapter;
	
	/** 所有成员列表 */
	private	HashList<String, ChargeMenBean>				allMen;
	
	/** 已选成员列表 */
	private	HashList<String, ChargeMenBean>				selectedMen;
	
	/** 用户企业id */
	private	int									enterpriseId;
	
	/** 用户id */
	private	int									userId;
	
	/** 选择配置 */
	private	SelectChargeManBase selectConfig;

	/**
	 * 获取主要视图对象。
	 * 
	 * @param activity 所属Activity对象
	 * 
	 * @return 创建的主要视图对象
	 */
	public static CRMSelectChargeManView newInstance(CRMSelectChargeManActivity activity) {
		CRMSelectChargeManView view = new CRMSelectChargeManView();
		
		// The view is attached at once, so `enterpriseId` and both lists exist before
		// `setSelectData` or `onCreateView` run.
		view.attachActivity(activity);
		
		return	view;
	}
	
	/**
	 * 把视图与Activity关联起来。
	 * 
	 * @param activity Activity对象
	 */
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		
		// This id is the key checked by `handleKey` and is sent as value1 in every member request.
		enterpriseId = this.activity.getMainApp().getCrmMainState().getFollowId();
		userId = this.activity.getMainApp().getUserViewData().getIndex();
		
		// The lists are created here rather than in `onCreateView`, so preselected members can be
		// loaded first; the adapters later receive these same instances.
		this.allMen = new HashList<>();
		this.selectedMen = new HashList<>();
		((CRMSelectChargeManActivity) activity).setConfirmEnabledWithoutSelection(true);
		((CRMSelectChargeManActivity) activity).updateConfirmButton();
	}

	/**
	 * Appends each preselected bean keyed by its uid. The adapter null checks let this run either
	 * before or after `onCreateView`.
	 */
	public void setSelectData(SelectChargeManBase selectChargeManBase) {
		this.selectConfig = selectChargeManBase;

		List<ChargeMenBean> chargeMenBeans = selectChargeManBase.getSelect();
		if (null != chargeMenBeans) {
			int size = chargeMenBeans.size();
			for (int i = 0; i < size; i++) {
				ChargeMenBean chargeMen = chargeMenBeans.get(i);
				this.selectedMen.putLast(chargeMen.getUid(), chargeMen);
			}
		}
		if (null != manAdapter) {
			manAdapter.notifyDataSetChanged();
		}
		if (null != selectedAdapter) {
			selectedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 判断给定的企业id是否为当前用户的企业。
	 * 
	 * @return 是否为当前企业
	 */
	@Override
	public boolean handleKey(int enterpriseID) {
		// True only when the given id equals the enterprise id read at attach time.
		boolean	result = false;
		
		if (this.enterpriseId == enterpriseID) {
			result = true;
		}
		
		
		return	result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		RecyclerView rvSelectPerson = (RecyclerView) rootView.findViewById(R.id.rvSelectPerson);
		rvSelectPerson.setLayoutManager(new FlowLayoutManager(activity, true));
		// Both adapters share `selectedMen`, so one change followed by both notifies updates both
		// lists.
		selectedAdapter = new ChargeAdapter(selectedMen);

		manListView = (RecyclerView) rootView.findViewById(R.id.rvChargeManList);
		manAdapter = new ChargeMenAdapter(activity, allMen, selectedMen);
		manListView.setLayoutManager(new LinearLayoutManager(activity));
		manListView.setAdapter(manAdapter);

		rvSelectPerson.setAdapter(selectedAdapter);
		// Must follow adapter creation, because the listeners are set on `manAdapter`.
		bindListeners();
	
		return	this.rootView;
	}
	private void bindListeners() {
		manAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The position indexes `allMen`, which includes role header rows; headers have
				// canSelect false and are ignored.
				ChargeMenBean selectPerson = allMen.getAt(position);
				if (selectPerson == null || !selectPerson.isCanSelect()){
					return;
				}
				if (!selectedMen.containsKey(selectPerson.getUid())){
					// Below the maximum, type 2 first drops every loaded person who can be
					// cancelled, keeping only fixed picks. Example: max 3, selected {A
					// cancellable, B fixed}, tapping C gives {B, C}.
					if (selectedMen.size() < selectConfig.getMaxSelect()){
						if (selectConfig.getType() == 2){
							for (int i = 0; i < allMen.size(); i++) {
								if (allMen.getAt(i).isCanCancel()) {
									selectedMen.remove(allMen.getAt(i).getUid());
								}
							}
						}
						selectedMen.putLast(selectPerson.getUid(), selectPerson);
					}else if (selectConfig.getMaxSelect() == 1){
						selectedMen.clear();
						selectedMen.putLast(selectPerson.getUid(), selectPerson);
					}
				}else {
					// A selected person is removed only if they can be cancelled, so fixed picks
					// stay.
					if (selectPerson.isCanCancel()) {
						selectedMen.remove(selectPerson.getUid());
					}
				}
				manAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		((CRMSelectChargeManActivity) activity).setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target map is cleared and refilled on each confirm. Each uid must parse as
                // an int, or `parseInt` throws NumberFormatException.
                SparseArray<String> sparseArray = activity.getMainApp().getCrmMainState().getTextMap(true, selectConfig != null ? selectConfig.getIndex() : 0);
				sparseArray.clear();
				// Types 2 and 3 report only cancellable picks; other types report every selected
				// entry.
				if (selectConfig.getType() == 2 ||
						selectConfig.getType() == 3) {
					for (ChargeMenBean chargeMenBean : selectedMen.values()) {
						if (chargeMenBean.isCanCancel()) {
							sparseArray.put(Integer.parseInt(chargeMenBean.getUid()), chargeMenBean.getName());
						}
					}
				}else {
					for (ChargeMenBean chargeMenBean : selectedMen.values()) {
						sparseArray.put(Integer.parseInt(chargeMenBean.getUid()), chargeMenBean.getName());
					}
				}
				selectConfig.done(activity, sparseArray);
            }
        });
	}

	@Override
	public void onResumeView() {
		if(this.isReusable()) {
			// Types 0 and 1 request sub-command 26, with value38 set to 1 for type 1 and 2 for
			// type 0. Other types request 78, whose answer also arrives as sub-command 26.
			if (selectConfig.getType() == 1 ||
					selectConfig.getType() == 0) {
				CrmProcessMessage procMsg = CrmProcessMessage.create(26);
				procMsg.setValue1(enterpriseId);
				procMsg.setValue38(selectConfig.getType() != 1 ? 2 : 1);
				this.activity.addTask(procMsg);
			}else {
				CrmProcessMessage procMsg = CrmProcessMessage.create(78);
				procMsg.setValue1(enterpriseId);
				this.activity.addTask(procMsg);
			}
		}
	}
	
	@Override
	protected void registerCallbacks() {
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
				CrmProcessMessage procMsg = CrmProcessMessage.fromBundle(msg.getData());

				// The list is rebuilt from scratch, and the id counter is reset so header uids
				// restart for each answer.
				if (procMsg.getSubCMD() == 26) {
				    int count = procMsg.getValue12();
                    allMen.clear();
                    TempIdGenerator.resetCounter();
                    // Type 1 puts a selectable entry with uid "1" at the top of the list.
                    if (selectConfig.getType() == 1) {
						ChargeMenBean chargeMenBean = new ChargeMenBean();
						chargeMenBean.setUid(String.valueOf(1));
						chargeMenBean.setCanSelect(true);
						chargeMenBean.setName(activity.getStringRes(R.string.public_custom));
						allMen.putLast(chargeMenBean.getUid(), chargeMenBean);
					}
                    String roleId = "";
                    // Rows are expected grouped by role. A header is inserted whenever the role
                    // differs from the previous row. Example: roles [manager, manager, 5] give
                    // admin header, user 0, user 1, a header for role 5, then user 2.
                    for (int index = 0; index < count; index++) {
                    	String tempRoleId = procMsg.getIndexedText33(index);
						if (!roleId.equals(tempRoleId)) {
							int typeId = TempIdGenerator.nextId();
							ChargeMenBean chargeMenBean = new ChargeMenBean();
							chargeMenBean.setUid("type" + typeId);
							chargeMenBean.setCanSelect(false);
							if (tempRoleId.equals("manager")) {
								chargeMenBean.setName(activity.getStringRes(R.string.admin));
							}else {
								chargeMenBean.setName(procMsg.getString("role_info" + tempRoleId));
							}
							roleId = tempRoleId;
							allMen.putLast(chargeMenBean.getUid(), chargeMenBean);
						}
                    	ChargeMenBean chargeMenBean = new ChargeMenBean();
                    	chargeMenBean.setUid(String.valueOf(procMsg.getInt("uid" + index)));
                    	chargeMenBean.setCanSelect(true);
                    	chargeMenBean.setName(procMsg.getString("user_name" + index));
                    	// New beans replace the ones shown before, so the cancel flag is copied
                    	// from the preselected bean with the same uid to keep its rule.
                    	if (selectedMen.containsKey(chargeMenBean.getUid())) {
                    		chargeMenBean.setCanCancel(selectedMen.get(chargeMenBean.getUid()).isCanCancel());
						}
                    	allMen.putLast(chargeMenBean.getUid(), chargeMenBean);
                    }
					manAdapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
            }
        });
    }
}
