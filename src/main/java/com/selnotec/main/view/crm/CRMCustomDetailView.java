/*
 * Shows one CRM customer's detail screen: a header with name, contact, owner, state, location and
 * remark, and a tabbed pager whose tabs depend on the user's permissions. All header and tab data
 * comes from one CRMCustomViewData that getHeadLoader must set before onResumeView runs, since
 * onResumeView dereferences it to queue a load request (subcommand 32) and redraw. Replies arrive
 * through the handler registered for 47, which switches on the subcommand to refresh the header,
 * notify single tabs, mark the customer deleted or close the screen. Tab positions are found by
 * indexing into tabTypes, which is built in the same order as tabTitles.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMLabelData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.crm.CRMLabelView;
import com.selnotec.main.widget.menu.expandmenu.CrmCustomExpandMenu;

import java.util.ArrayList;
import java.util.List;

@ViewLayoutId(R.layout.act_crm_custom_detail)
public class CRMCustomDetailView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
	/**
	 * Tab type codes are used as the pager item tags, and createView maps each one back to its
	 * page class.
	 */
	public static int visitTabType = 3;
	private static int statisticsTabType = 2; // 统计
	private static int orderTabType = 5; // 订单
	private static int dynamicTabType = 4; // 动态
	/**
	 * Parallel lists where index i of each describes pager page i; initTabs fills both together,
	 * once.
	 */
	List<Integer> tabTypes;
	List<String> tabTitles;
	private boolean detailExpanded = false;
	private TabViewPager detailPager = null; // 详情页（最多4个tab）
	private ViewPagerAdapter pagerAdapter = null;
	/**
	 * -1 means no jump is pending; onOrderOptChanged sets it and the next onResumeView consumes it
	 * and resets it.
	 */
	private int pendingPageIndex = -1; // 要跳转的Page
	private CRMCustomViewData customData;

	private LinearLayout titleContent; // 显示客户信息部分
	private LinearLayout closeView; // 已关闭
	private TextView closeCustomNameView;
	private TextView customNameView;
	private TextView contactNameView; // 联系人
	private TextView contactPhoneView; // 联系电话
	private TextView chargeNameView; // 负责人
	private TextView customStateView; // 客户状态
	private TextView customLocationView; // 客户位置
	private TextView customDepictView; // 客户描述
	private LinearLayout customStateLayout;
	private LinearLayout customLocationLayout;
	private LinearLayout customDepictLayout;
	private ImageView openOrCloseButton; // 展开关闭按钮
	private CRMLabelView stateLabelView;
	/**
	 * Set only by markDeleted and never cleared here; it blocks the operations menu and makes
	 * newly created tabs reload.
	 */
	private boolean customDeleted; // 客户被删除

	public static CRMCustomDetailView create(BaseActivity activity)
	{
		CRMCustomDetailView view = new CRMCustomDetailView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity returns early, so the base attach logic runs only when
		// the activity changes.
		if (this.activity == activity) {
			return;
		}
		super.attachActivity(activity);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		stateLabelView = (CRMLabelView) rootView.findViewById(R.id.lvState);
		customNameView = (TextView) rootView.findViewById(R.id.tvCustomName);
		contactNameView = (TextView) rootView.findViewById(R.id.tvContactName);
		contactPhoneView = (TextView) rootView.findViewById(R.id.tvContactPhone);

		detailPager = (TabViewPager) rootView.findViewById(R.id.tpDetail);
		titleContent = (LinearLayout) rootView.findViewById(R.id.llTitleContent);
		closeCustomNameView = (TextView) rootView.findViewById(R.id.tvCloseCustomName);
		closeView = (LinearLayout) rootView.findViewById(R.id.llCloseView);
		chargeNameView = (TextView) rootView.findViewById(R.id.tvChargeName);
		customStateView = (TextView) rootView.findViewById(R.id.tvCustomState);
		customLocationView = (TextView) rootView.findViewById(R.id.tvCustomLocation);
		customDepictView = (TextView) rootView.findViewById(R.id.tvCustomDepict);
		customStateLayout = (LinearLayout) rootView.findViewById(R.id.llCustomState);
		customLocationLayout = (LinearLayout) rootView.findViewById(R.id.llCustomLocation);
		customDepictLayout = (LinearLayout) rootView.findViewById(R.id.llCustomDepict);
		openOrCloseButton = (ImageView) rootView.findViewById(R.id.ivOpenOrClose);
		bindListeners();

		// With no permitted tab the pager is hidden and pagerAdapter stays null, which every later
		// pager access checks for.
		List<String> tabTitles = getTabTitles();
		if (tabTitles.size() <= 0) {
			detailPager.setVisibility(View.GONE);
		} else {
			pagerAdapter = new ViewPagerAdapter();
			// Tab types become the item tags and this view is the factory, so each page is built
			// by createView.
			pagerAdapter.setData(getTabTypes(), this);
			detailPager.setAdapter(pagerAdapter);
			detailPager.updateTabs(tabTitles);
		}
		return rootView;
	}

	/**
	 * Keeps the existing data object when the id matches, so calling with 7 twice reuses it, while
	 * calling with 8 replaces it with a fresh object for that id. The enterprise id always comes
	 * from the CRM state's follow id.
	 */
	public void getHeadLoader(int customId)
	{
		if (customData == null || customData.getId() != customId) {
			customData = new CRMCustomViewData(customId);
			CrmMainState state = activity.getMainApp().getCrmMainState();
			customData.setEnterpriseId(state.getFollowId());
		}
	}

	private void bindListeners()
	{
		detailPager.setOnPageSelectedInterface(new TabViewPager.OnPageSelectedListener()
		{
			@Override
			public void onPageSelected(int index)
			{
				if (pagerAdapter != null) {
					// Resumes the page the user switched to so it can refresh its content.
					BaseView childView = pagerAdapter.getViewAt(index);
					AppLogger.logFatal("crm~", "CRMCustomDetailView,onPageSelected, 2");
					childView.onResume();
				}
			}
		});
		openOrCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Expanded shows the state, location and remark rows and swaps the icon; the flag
				// flips after each click.
				if (detailExpanded == false) {
					customStateLayout.setVisibility(View.VISIBLE);
					customLocationLayout.setVisibility(View.VISIBLE);
					customDepictLayout.setVisibility(View.VISIBLE);
					openOrCloseButton.setImageResource(R.drawable.ic_close_depict); // 关闭icon
				} else {
					customStateLayout.setVisibility(View.GONE);
					customLocationLayout.setVisibility(View.GONE);
					customDepictLayout.setVisibility(View.GONE);
					openOrCloseButton.setImageResource(R.drawable.ic_open_depict);
				}
				detailExpanded = !detailExpanded;
			}
		});
	}

	private List<Integer> getTabTypes()
	{
		initTabs();
		return tabTypes;
	}

	private void initTabs()
	{
		// Built only on first use, so later permission changes are not picked up by this instance.
		// Order is statistics, visit, order, dynamic; with only permissions 101 and 103 the types
		// are [2, 5] and the titles follow the same order.
		if (tabTitles == null || tabTypes == null) {
			tabTitles = new ArrayList<>();
			tabTypes = new ArrayList<>();
			CrmMainState currentState = activity.getMainApp().getCrmMainState();
			if (currentState.hasPerm101()) { // 有统计权限
				tabTitles.add(activity.getStringRes(R.string.statistics)); // 统计
				tabTypes.add(statisticsTabType);
			}
			if (currentState.hasPerm102()) { // 有跟进权限
				tabTitles.add(activity.getStringRes(R.string.visit));
				tabTypes.add(visitTabType);
			}
			if (currentState.hasPerm103()) { // 有订单权限
				tabTitles.add(activity.getStringRes(R.string.order));
				tabTypes.add(orderTabType);
			}
			if (currentState.hasPerm104()) { // 有动态权限
				tabTitles.add(activity.getStringRes(R.string.dynamic));
				tabTypes.add(dynamicTabType);
			}
		}
	}

	private List<String> getTabTitles()
	{
		initTabs(); // 初始化tabs 用户的权限
		return tabTitles;
	}

	@Override public boolean handleKey(int appId)
	{
		// Matches incoming keys against the customer's enterprise id; false before any customer is
		// loaded.
		return customData != null && customData.getEnterpriseId() == appId;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home: { // 点击返回箭头
				activity.closeActivity();
			}
			break;
			case R.id.item_first: {
				// A deleted customer gets a message instead of the operations menu.
				if (customDeleted) {
					activity.showMessageRes(R.string.this_custom_deleted);
					break;
				}
				if (customData != null) { // 客户操作菜单
					// The cast requires the host activity to be a BaseActivityWithToolBar; the
					// menu is anchored to its toolbar.
					BaseActivityWithToolBar act = (BaseActivityWithToolBar) this.activity;
					CrmCustomExpandMenu.create(this.activity, this.customData, act.getToolbar());
				}
			}
			break;
		}
		return true;
	}

	@Override public BaseView createView(int pagePos, Object tag)
	{
		// 各tab对应的view: 统计、跟进、订单、动态
		int tabType = (int) tag;
		// Each tab page shares this view's customData object.
		CustomSubBaseView view = null;
		if (tabType == statisticsTabType) {
			view = CustomStatisticsInfoView.create(this.activity, this.customData);
		} else if (tabType == visitTabType) {
			view = CustomSubVisitView.create(this.activity, this.customData);
		} else if (tabType == orderTabType) {
			view = CustomSubOrderView.create(this.activity, this.customData);
		} else if (tabType == dynamicTabType) {
			view = CustomSubDynamicView.create(this.activity, this.customData);
		} else {
			// An unknown tag gets a blank placeholder page, which skips the deleted check below.
			return create(activity, R.layout.act_transparent);
		}
		// markDeleted only reloads pages that already exist, so pages created later reload here.
		if (customDeleted) {
			view.reload();
		}
		return view;
	}

	@Override public void onResumeView()
	{
		super.onResumeView();
		// Queues load request 32 with the enterprise id, the customer id at index 0 and flag 14
		// set; the reply comes back as subcommand 32 in the handler. refreshView meanwhile draws
		// whatever is already cached.
		CrmProcessMessage pm = CrmProcessMessage.create(32);
		pm.setValue1(customData.getEnterpriseId());
		pm.setIndexedValue8(0, customData.getId());
		pm.setFlag14(true);
		activity.addTask(pm);
		refreshView();
		// A pending jump switches page without animation; otherwise the current page is resumed so
		// it refreshes along with the header.
		if (pendingPageIndex >= 0) { // 需要切换到指定页
			if (detailPager != null) {
				detailPager.setCurrentItemSmooth(pendingPageIndex, false);
			}
			pendingPageIndex = -1;
		} else if (pagerAdapter != null) {
			BaseView currentPage = pagerAdapter.getViewAt(pagerAdapter.getCurrentPosition());
			if (currentPage != null) {
				AppLogger.logFatal("crm~", "CRMCustomDetailView,onResume,1 ");
				currentPage.onResume();
			}
		}
	}

	private void refreshView()
	{
		String customName;
		// A may-loss value of 1 appends a bracketed suffix to the header name only; the closed
		// banner shows the plain name.
		if (customData.getMayLoss() == 1) {
			customName = customData.getCustomNameForShow(false) + activity.getStringRes(R.string.may_loss_bracket);
		} else {
			customName = customData.getCustomNameForShow(false);
		}
		customNameView.setText(customName);
		closeCustomNameView.setText(customData.getCustomNameForShow(false));
		contactNameView.setText(customData.getContactName());
		contactPhoneView.setText(customData.getContactPhone());
		chargeNameView.setText(customData.getChargeName());
		customLocationView.setText(customData.getAddress().toString());
		// An empty or null remark shows the "no_have" text instead.
		String depict = TextUtils.isEmpty(customData.getCustomRemark()) ? activity.getStringRes(R.string.no_have) :
				customData.getCustomRemark();
		customDepictView.setText(depict);
		customStateView.setText(customData.getCustomStateShow());

		CrmMainState currentState = activity.getMainApp().getCrmMainState();
		CRMLabelData bean = currentState.getLabel(customData.getCustomLabel());
		// An unknown label hides the badge with INVISIBLE, so it still holds its space in the
		// layout.
		if (bean != null) {
			stateLabelView.setVisibility(View.VISIBLE);
			stateLabelView.setHexColorAndText(bean.getColor(), bean.getName());
		} else {
			stateLabelView.setVisibility(View.INVISIBLE);
		}

		// State -100 swaps the header for the closed banner and hides the expand button.
		if (customData.getCustomState() == -100) { // 关闭状态(-100)
			closeView.setVisibility(View.VISIBLE);
			titleContent.setVisibility(View.GONE);
			openOrCloseButton.setVisibility(View.GONE);
		} else {
			closeView.setVisibility(View.GONE);
			titleContent.setVisibility(View.VISIBLE);
			openOrCloseButton.setVisibility(View.VISIBLE);
		}
		// Pushes the refreshed data to every tab page that is a CustomSubBaseView.
		refreshSubViews();
	}

	private void refreshSubViews()
	{
		if (pagerAdapter != null) {
			int pageCount = pagerAdapter.getCount();
			for (int i = 0; i < pageCount; i++) {
				BaseView view = pagerAdapter.getViewAt(i);
				if (view instanceof CustomSubBaseView) {
					((CustomSubBaseView) view).setData(customData);
				}
			}
		}
	}

	/**
	 * Only the name and contact name are changed; other header fields keep their last values.
	 */
	private void markDeleted()
	{
		customDeleted = true;
		customNameView.setText(String.format(activity.getStringRes(R.string.this_s_custom_deleted),
		                                     customData.getCustomName()));
		contactNameView.setText("");
		// The null check on pagerAdapter inside the loop condition ends the loop at once when
		// there are no tabs.
		for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
			BaseView view = pagerAdapter.getViewAt(i);
			if (view == null || !(view instanceof CustomSubBaseView)) {
				continue;
			}
			((CustomSubBaseView) view).reload();
		}
	}

	private void notifySubView(int tabType)
	{
		// Does nothing when there are no tabs or the user cannot see that tab. With types [2, 5],
		// notifying type 5 reaches page 1.
		if (pagerAdapter == null || !tabTypes.contains(tabType)) {
			return;
		}
		int position = tabTypes.indexOf(tabType);
		BaseView view = pagerAdapter.getViewAt(position);
		if (view != null && view instanceof CustomSubBaseView) {
			((CustomSubBaseView) view).onDataChanged();
		}
	}

	@Override protected void registerCallbacks()
	{
		registerHandler(47, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Snapshot of the current data; every message is ignored until getHeadLoader has
				// run.
				final CRMCustomViewData view = customData;
				if (view == null) {
					return;
				}
				CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					case 2: {
						if (pm.isFlag5()) {
							notifySubView(dynamicTabType);
						}
					}
					break;
					case 28: {
						if (pm.isFlag5()) {
							notifySubView(orderTabType);
							notifySubView(dynamicTabType);
						}
					}
					break;
					case 29: {
						if (pm.isFlag5()) {
							notifySubView(orderTabType);
							notifySubView(dynamicTabType);
						}
					}
					break;
					case 51: {
						if (pm.isFlag5()) {
							onOrderOptChanged(pm.getInt("order_opt"));
						}
					}
					break;
					case 30: {
						int id = pm.getInt("custom_id");
						// Marks deleted only when the id matches and this screen is the current
						// activity.
						if (view.getId() == id && activity.isCurrentActivity()) {
							markDeleted();
						}
					}
					break;
					case 31: {
						int id = pm.getInt("custom_id");
						// Replies for other customers are logged and ignored.
						if (view.getId() != id) {
							AppLogger.logInfo("crm~", "CRMCustomDetailView,SUB_DELETE_CUSTOM, " + id);
							break;
						}
						if (activity.isCurrentActivity()) {
							String text = pm.getText4();
							if (!TextUtils.isEmpty(text)) {
								activity.showMessage(text);
							}
							if (pm.isFlag5()) {
								activity.closeActivity();
							}
						}
					}
					break;
					// Copies the loaded fields into the existing object, then refreshView redraws
					// the header and hands it to the tabs.
					case 32: { // 刷新客户数据
						view.setData(pm.getViewData());
						refreshView();
					}
					break;
					case 27: {
						String text = pm.getText4();
						if (!TextUtils.isEmpty(text)) {
							activity.showMessage(text);
						}
						if (pm.isFlag5()) {
							notifySubView(dynamicTabType);
						}
					}
					break;
					case 17: {
						// Re-sends the same load request that onResumeView sends.
						if (pm.isFlag5()) { // 重新加载客户数据
							CrmProcessMessage pmTask = CrmProcessMessage.create(32);
							pmTask.setValue1(view.getEnterpriseId());
							pmTask.setIndexedValue8(0, view.getId());
							pmTask.setFlag14(true);
							activity.addTask(pmTask);
						}
					}
					break;
					case 74: {
						int customId = pm.getIndexedValue8(0);
						boolean res = pm.isFlag5();
						// For this customer, success re-runs onResumeView, which also queues a
						// fresh load; failure shows a retry message.
						if (customId == customData.getId()) {
							if (res) {
								onResumeView();
							} else {
								activity.showMessageRes(R.string.deal_fail_please_try_letter);
							}
						}
					}
					break;
				} // for switch
			}
		});  // 监听多种
	}

	/**
	 * Cases fall through: 0 records the order tab as the pending page and then notifies it twice,
	 * 4 notifies it twice, 1 to 3 notify it once, and any other value does nothing. With types [2,
	 * 3, 5], value 0 sets the pending index to 2.
	 */
	private void onOrderOptChanged(int orderOpt)
	{
		switch (orderOpt) {
			case 0: {
				pendingPageIndex = getTabTypes().indexOf(CRMCustomDetailView.orderTabType);
			} // fall
			case 4: {
				notifySubView(CRMCustomDetailView.orderTabType);
			} // fall
			case 1:
			case 2:
			case 3: {
				notifySubView(CRMCustomDetailView.orderTabType);
			}
			break;
		}
	}

	public void selectTab(final int tabType)
	{
		// Maps the tab type to its pager position through tabTypes, building the tab lists first
		// if needed.
		detailPager.setCurrentItem(getTabTypes().indexOf(tabType));
	}
}
