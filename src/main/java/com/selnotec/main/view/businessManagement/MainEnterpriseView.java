/*
 * Hosts two tab pages, one for enterprises already joined and one for pending applications, in a
 * TabViewPager whose pages are built on demand by createView. Which page to show is kept in
 * currentPage: onPause saves the pager's position, message 41 replies can redirect it, and
 * onResume moves the pager there. onResume also decides whether to show the enterprise-status
 * guide bubble, after a short delay. Toolbar menu items open the search or create-enterprise
 * screens, and the home item goes back.
 */
package com.selnotec.main.view.businessManagement;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.MainEnterpriseActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.bubble.BubblePopup;

import java.util.LinkedList;
import java.util.List;

public class MainEnterpriseView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
	private MainEnterpriseActivity enterpriseActivity;
	private TabViewPager pager = null;
	private ViewPagerAdapter pagerAdapter = null;

	/**
	 * Index of the page to show on the next onResume: 0 for the joined list, 1 for applications.
	 */
	private int currentPage = 0;

	{
		setLayoutRes(R.layout.act_main_enterprise);
	}

	@Override
	public void attachActivity(BaseActivity ownerActivity) {
		super.attachActivity(ownerActivity);

		this.enterpriseActivity = (MainEnterpriseActivity) ownerActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		pager = rootView.findViewById(R.id.tab_viewpager);
		pagerAdapter = new ViewPagerAdapter();
		// buildTabs supplies the extras "0" and "1", and createView turns each into its page. The
		// labels passed to updateTabs must follow that same order.
		pagerAdapter.setData(buildTabs(), this);
		pager.setAdapter(pagerAdapter);
		pager.updateTabs(CollectionUtils.toList(enterpriseActivity.getStringRes(R.string.has_been_in_enterprise),
				enterpriseActivity.getStringRes(R.string.apply_ing)));
		return rootView;
	}

	@Override
	public void onResumeView() {
		if (pagerAdapter == null) {
			return;
		}
		// Forwards the resume only to the page currently selected, so hidden pages do not refresh.
		int position = pagerAdapter.getCurrentPosition();
		BaseView baseView = pagerAdapter.getViewAt(position);
		if (baseView != null) {
			baseView.onResumeView();
		}
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	private void showGuide() {
		final MainEnterpriseActivity activity = this.enterpriseActivity;
		if (activity == null) {
			return;
		}
		Toolbar toolbar = activity.getToolbar();
		if (toolbar == null) {
			return;
		}
		// The guide is marked as shown before the bubble appears, so it is not offered again even
		// if the bubble is dismissed at once.
		activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, "guide_enterprise_status");
		BubblePopup.createFromResource(activity, R.string.enter_or_create_enterprise, toolbar, new BubblePopup.ArrowPointProvider() {
			@Override
			public void computeArrowPoint(Rect v, Point arrowPoint) {
				// Places the arrow 24 dp left of the toolbar's right edge and 16 dp above its
				// bottom.
				arrowPoint.x = v.right - ScreenInfo.dpToPx(24f, enterpriseActivity);
				arrowPoint.y = v.bottom - ScreenInfo.dpToPx(16f, enterpriseActivity);
			}
		}).setArrowDirection(0).setArrowMarginRight(ScreenInfo.dpToPx(8f, activity)).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on onCreateView having created pagerAdapter and pager, because neither is
		// null-checked here.
		if (currentPage != pagerAdapter.getCurrentPosition()) {
			pager.setCurrentItem(currentPage);
		}

		//如果有管理权限，则有过管理团队指引，或者没有管理权限就以此为依据
		if (enterpriseActivity.getMainApp().getUserViewData().hasAnyPermission()
				&& enterpriseActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(enterpriseActivity, "guide_manage_member")) {
			// A user with any permission who has not yet seen the manage-member guide gets no
			// guide from this screen. Everyone else falls through to the enterprise-status guide
			// check.
			return;
		}
		if (enterpriseActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(enterpriseActivity, "guide_enterprise_status")) {
			final View fragmentView = getView();
			if (fragmentView != null) {
				// The 50 ms delay lets the toolbar lay out before the bubble measures its bounds.
				fragmentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						showGuide();
					}
				}, 50L);
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();

		// Saves the tab position so that onResume restores it unless a message 41 reply changed
		// currentPage in the meantime.
		currentPage = pagerAdapter.getCurrentPosition();
	}

	public static MainEnterpriseView create(BaseActivity ownerActivity) {
		MainEnterpriseView view = new MainEnterpriseView();
		view.attachActivity(ownerActivity);
		return view;
	}

	private static List<String> buildTabs() {
		List<String> tabs = new LinkedList<>();
		tabs.add(String.valueOf(0));
		tabs.add(String.valueOf(1));
		return tabs;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_first:
				StatisticsHelper.reportCount(10023, 0);

				ActivitySwitcher.switchToSearchEnterprise(enterpriseActivity, 1);
				break;
			case R.id.item_second:
				StatisticsHelper.reportCount(10022, 0);
				ActivitySwitcher.switchToCreateCompany(enterpriseActivity);
				break;
			case android.R.id.home:
				enterpriseActivity.onBackClicked();
				break;
		}

		// Returning true for every item marks all menu events as handled here, including ids not
		// listed above.
		return true;
	}
	@Override
	public BaseView createView(int position, Object extra) {
		// The extra must be a numeric string such as the "0" or "1" from buildTabs. Any other
		// number yields a page with a transparent layout.
		switch (Integer.valueOf(((String)extra))) {
		case 0:
			return EnterpriseStatusView.create(enterpriseActivity);
		case 1:
			return ApplyingEnterpriseView.newInstance(enterpriseActivity);
		}
		return create(enterpriseActivity, R.layout.act_transparent);
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(41, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseProcess enterpriseProcess = EnterpriseProcess.fromBundle(msg.getData());
				int subCmd = enterpriseProcess.getSubCMD();
				switch (subCmd) {
					// Sub-command 1 with rank 0 switches to the applications page, and sub-command
					// 5 with isVisible switches to the joined page. Both only set currentPage,
					// which takes effect on the next onResume.
					case 1: {
						int rank = enterpriseProcess.getRank();
						if (rank == 0) {
							currentPage = 1;
						}
						break;
					}
					case 5: {
						if (enterpriseProcess.isVisible()) {
							currentPage = 0;
						}
						break;
					}
				}
			}
		});
	}
}
